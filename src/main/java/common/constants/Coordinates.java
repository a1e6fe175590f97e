package common.constants;

import java.io.Serializable;

/**
 * An eruv's centre point; travels inside EruvItem, so it is Serializable too.
 */
public class Coordinates implements Serializable {

    private double lattitude;
    private double longitude;

    public Coordinates(double lattitude, double longitude) {
        this.lattitude = lattitude;
        this.longitude = longitude;
    }

    public double getLattitude() {
        return lattitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

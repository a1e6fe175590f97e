/*
 * Lists a set of sources separate from the enum nested in EruvCheckItem, each with display text.
 * It resolves strings back to constants ignoring case and returns null on null input or no match.
 */
package common.constants;

public enum EruvSources {

    KML("kml"),
    MANCHESTER("Manchester"),
    VIENNA("Vienna");
    String text;

    EruvSources(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public static EruvSources fromString(String text) {
        if (text != null) {
            for (EruvSources b : EruvSources.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        return null;
    }

    public static EruvSources fromSource(String text) {
        if (text != null) {
            for (EruvSources b : EruvSources.values()) {
                // Matches the constant name, so "vienna" and "KML" both resolve here.
                if (text.equalsIgnoreCase(b.toString())) {
                    return b;
                }
            }
        }
        return null;
    }
}

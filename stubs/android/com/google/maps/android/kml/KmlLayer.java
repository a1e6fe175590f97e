// Stand-in for the Maps utility library's KmlLayer, for running the app under Robolectric without
// Google Play services / Pushwoosh. It reads the Placemarks of a KML document (Point, LineString,
// Polygon outer boundary, also inside MultiGeometry and Folders); styles and overlays are not read.
package com.google.maps.android.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the whole KML eagerly in the constructor into Placemark records, where each coordinates
 * element is tagged with the geometry element open around it, and addLayerToMap later draws each
 * shape by the kind stored at the same index. Unlike the library, a Polygon's innerBoundaryIs is
 * skipped, so polygon holes are never drawn.
 */
public class KmlLayer {
    private static final class Placemark {
        String name, description;
        final List<String> kinds = new ArrayList<>();
        final List<List<LatLng>> shapes = new ArrayList<>();
    }

    private final GoogleMap map;
    private final List<Placemark> placemarks = new ArrayList<>();

    /** Parses the whole stream and closes it; malformed or cut-short XML, a document that is not KML or bad coordinates throw. */
    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
        this.map = map;
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(stream, null);
            int event = p.next();
            while (event != XmlPullParser.START_TAG) {
                if (event == XmlPullParser.END_DOCUMENT)
                    throw new XmlPullParserException("empty document", p, null);
                event = p.next();
            }
            if (!"kml".equals(local(p.getName())))
                throw new XmlPullParserException("not a KML document: <" + p.getName() + ">", p, null);
            Placemark placemark = null;
            String geometry = null;
            boolean inner = false, closed = false;
            for (event = p.next(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
                String tag = local(p.getName());
                if (event == XmlPullParser.START_TAG) {
                    if (tag.equals("Placemark")) {
                        placemark = new Placemark();
                    } else if (placemark == null) {
                        continue;
                    } else if (tag.equals("name") && placemark.name == null) {
                        placemark.name = p.nextText().trim();
                    } else if (tag.equals("description") && placemark.description == null) {
                        placemark.description = p.nextText().trim();
                    } else if (tag.equals("Point") || tag.equals("LineString") || tag.equals("Polygon")) {
                        geometry = tag;
                    } else if (tag.equals("innerBoundaryIs")) {
                        inner = true;
                    } else if (tag.equals("coordinates") && geometry != null && !inner) {
                        List<LatLng> points = parseCoordinates(p.nextText(), p);
                        if (!points.isEmpty()) {
                            placemark.kinds.add(geometry);
                            placemark.shapes.add(points);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (tag.equals("kml")) {
                        closed = true;
                    } else if (tag.equals("innerBoundaryIs")) {
                        inner = false;
                    } else if (tag.equals(geometry)) {
                        geometry = null;
                    } else if (tag.equals("Placemark") && placemark != null) {
                        placemarks.add(placemark);
                        placemark = null;
                    }
                }
            }
            if (!closed)
                throw new XmlPullParserException("KML document ends early", p, null);
        } finally {
            stream.close();
        }
    }

    /** Puts the placemarks on the map: points as markers (title the name, snippet the description), lines and polygons as shapes. */
    public void addLayerToMap() {
        for (Placemark placemark : placemarks) {
            for (int i = 0; i < placemark.shapes.size(); i++) {
                List<LatLng> points = placemark.shapes.get(i);
                String kind = placemark.kinds.get(i);
                if (kind.equals("Point"))
                    map.addMarker(new MarkerOptions().position(points.get(0)).title(placemark.name).snippet(placemark.description));
                else if (kind.equals("LineString"))
                    map.addPolyline(points);
                else
                    map.addPolygon(points);
            }
        }
    }

    private static String local(String name) {
        return name == null ? "" : name.substring(name.indexOf(':') + 1);
    }

    /** KML tuples "lng,lat[,alt]" separated by white space. */
    private static List<LatLng> parseCoordinates(String text, XmlPullParser p) throws XmlPullParserException {
        List<LatLng> points = new ArrayList<>();
        for (String tuple : text.trim().split("\\s+")) {
            if (tuple.isEmpty())
                continue;
            String[] parts = tuple.split(",");
            try {
                points.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
            } catch (RuntimeException e) {
                throw new XmlPullParserException("bad coordinates: " + tuple, p, e);
            }
        }
        return points;
    }
}

// Stand-in for org.json.XML of the JSON-java library: its jar's XML needs JSONTokener(Reader) and
// JSONArray.isEmpty, which Android's own org.json (the one loaded on the device and in Robolectric) lacks.
// Converts XML to a JSONObject the JSON-java way: an element becomes a key, repeated elements an array,
// attributes keys, text the value (under "content" beside attributes or children); numbers, booleans and
// null become such values, other text (and numbers with leading zeros) stays a string.
package org.json;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public final class XML {
    private XML() {}

    public static JSONObject toJSONObject(String xml) throws JSONException {
        JSONObject root = new JSONObject();
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(xml));
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next())
                if (e == XmlPullParser.START_TAG) root.accumulate(p.getName(), element(p));
        } catch (XmlPullParserException | IOException ex) {
            throw new JSONException("bad XML: " + ex.getMessage());
        }
        return root;
    }

    private static Object element(XmlPullParser p) throws XmlPullParserException, IOException, JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < p.getAttributeCount(); i++) o.accumulate(p.getAttributeName(i), value(p.getAttributeValue(i)));
        StringBuilder text = new StringBuilder();
        for (int e = p.next(); e != XmlPullParser.END_TAG; e = p.next()) {
            if (e == XmlPullParser.START_TAG) o.accumulate(p.getName(), element(p));
            else if (e == XmlPullParser.TEXT) text.append(p.getText());
            else if (e == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unclosed element");
        }
        String t = text.toString().trim();
        if (o.length() == 0) return t.isEmpty() ? "" : value(t);
        if (!t.isEmpty()) o.accumulate("content", value(t));
        return o;
    }

    private static Object value(String s) {
        if (s.equalsIgnoreCase("true")) return Boolean.TRUE;
        if (s.equalsIgnoreCase("false")) return Boolean.FALSE;
        if (s.equalsIgnoreCase("null")) return JSONObject.NULL;
        if (s.matches("-?(0|[1-9]\\d*)")) {
            try {
                long l = Long.parseLong(s);
                return l == (int) l ? (Object) (int) l : (Object) l;
            } catch (NumberFormatException tooLong) {
                return s;
            }
        }
        if (s.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) return Double.valueOf(s);
        return s;
    }
}

package com.sybenex.android.mop.cligate.parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

/**
 * Turns a packet body into JSON as json.org's XML.toJSONObject does: each element becomes a key;
 * an element that repeats becomes an array; attributes become keys of the element's object, and
 * its text then goes under "content"; an element with text only takes that text, as a boolean or
 * integer when it reads as one; an empty element gives "".
 */
public class XML {

    public static JSONObject toJSONObject(String string) {
        JSONObject result = new JSONObject();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // A body may hold several top elements, so it is read inside one of its own.
            parser.setInput(new StringReader("<xml>" + string + "</xml>"));
            parser.nextTag();
            parseChildren(parser, result);
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    /** Reads the parser's current element's children into target, up to its end tag. */
    private static String parseChildren(XmlPullParser parser, JSONObject target) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                JSONObject element = new JSONObject();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    element.put(parser.getAttributeName(i), stringToValue(parser.getAttributeValue(i)));
                }
                String content = parseChildren(parser, element).trim();
                if (element.length() == 0) {
                    accumulate(target, name, stringToValue(content));
                } else {
                    if (!content.isEmpty()) {
                        accumulate(element, "content", stringToValue(content));
                    }
                    accumulate(target, name, element);
                }
            }
        }
        return text.toString();
    }

    private static void accumulate(JSONObject target, String key, Object value) {
        Object existing = target.opt(key);
        if (existing == null) {
            target.put(key, value);
        } else if (existing instanceof JSONArray) {
            ((JSONArray) existing).put(value);
        } else {
            JSONArray array = new JSONArray();
            array.put(existing);
            array.put(value);
            target.put(key, array);
        }
    }

    private static Object stringToValue(String string) {
        if ("true".equalsIgnoreCase(string)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(string)) {
            return Boolean.FALSE;
        }
        if (string.matches("-?(0|[1-9][0-9]{0,17})")) {
            long number = Long.parseLong(string);
            return number == (int) number ? (Object) (int) number : (Object) number;
        }
        return string;
    }
}

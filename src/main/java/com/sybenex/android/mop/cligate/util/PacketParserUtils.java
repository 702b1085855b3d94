/*
 * Turns incoming packet text into header, IQ, notification and error objects, and reshapes parsed
 * JSON. parseHeader reads CRLF-separated header lines into a Packet.Header. parseIQ matches the
 * header's transaction id to a pending IQ held by IQManager and hands the unwrapped body to the
 * IQProvider registered in ProviderManager under that IQ's name. parseNotification picks its
 * NotificationProvider by the header URI instead. Replies with a non-200 status go through
 * parserError, which reuses the caller's XmlPullParser, so that parser's input is replaced on each
 * such call.
 */
package com.sybenex.android.mop.cligate.util;

import com.sybenex.android.mop.cligate.packet.CliGateError;
import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.packet.IQManager;
import com.sybenex.android.mop.cligate.packet.Notification;
import com.sybenex.android.mop.cligate.packet.Packet;
import com.sybenex.android.mop.cligate.parser.JSONArray;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.provider.NotificationProvider;
import com.sybenex.android.mop.cligate.provider.ProviderManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility 클래스. 요청에 대한 xml 파싱과 관련한 함수를 가지고 있다.
 */


public class PacketParserUtils {

    /**
     * Matches a sender line such as "f: 12$user-1;alias": group 1 is the digits before "$", group
     * 2 is the word-and-hyphen id, and group 3 is whatever follows the optional semicolons.
     */
    private static final Pattern PATTERN_HEADER_F = Pattern.compile("f:\\s*([\\d]+)\\$([\\w\\-]+);*(.+)*");
    private static final Pattern PATTERN_REPLY = Pattern.compile("<Reply[.]*>(.*?)<\\/Reply>");
    private static final Pattern PATTERN_MESSAGE = Pattern.compile("<Message[.]*>(.*?)<\\/Message>");


    /**
     * 패킷 헤더를 파싱하는 함수
     * @param text
     * @return
     */
    public static Packet.Header parseHeader(String text) {

        Packet.Header header = new Packet.Header();

        // Header lines are CRLF-separated and each is recognised by its prefix. Lines matching no
        // prefix are ignored, so any field never seen keeps the value a new Header starts with.
        String[] lines = text.split("\r\n");

        for (String line : lines) {

            // The status is the second space-separated token, so "STS/1.0 200 OK" gives 200. A
            // non-numeric token throws NumberFormatException out of this method, since nothing
            // here catches it.
            if (line.startsWith("STS/1.0")) {
                String parsedLine = line.split(" ")[1];
                int status = Integer.parseInt(parsedLine);
                header.setStatus(status);

            } else if (line.startsWith("POST")) {
                // The URI is the second token of the POST line; parseNotification later uses it as
                // the key for choosing a provider.
                String parsedLine = line.split(" ")[1];
                header.setUri(parsedLine.trim());

            } else if (line.startsWith("s")) {
                // Only the text between the first and second colon is used, and the transaction id
                // is the digits before "R", so "s: 42R7" sets 42. A value without "R" leaves the
                // id unset.
                String parsedLine = line.split(":")[1].trim();

                if (parsedLine.contains("R")) {
                    long tranId = Long.parseLong(parsedLine.split("R")[0]);
                    header.setTransactionId(tranId);
                }

            } else if (line.startsWith("f")) {

                Matcher fMatcher = PATTERN_HEADER_F.matcher(line);

                if (fMatcher.matches()) {

                    header.setFromUserCenter(Integer.parseInt(fMatcher.group(1)));

                    // groupCount reports the pattern's three groups rather than how many of them
                    // matched, so both setters run. With no alias, as in "f: 12$user-1", group 3
                    // is null and the alias is set to null.
                    if (fMatcher.groupCount() > 1) {
                        header.setFromUserId(fMatcher.group(2));
                    }

                    if(fMatcher.groupCount() > 2){
                        header.setFromUserAlias(fMatcher.group(3));
                    }
                }

            } else if (line.startsWith("l")) {
                // The content length comes from the text after the colon, so "l: 128" gives 128.
                String parsedLine = line.split(":")[1].trim();
                header.setContentLength(Integer.parseInt(parsedLine));
            }
        }
        return header;
    }


    /**
     * Packet을 IQ로 파싱하는 함수
     *
     * @param header
     * @param parser
     * @param body
     * @return
     */
    public static IQ parseIQ(Packet.Header header, XmlPullParser parser, String body) {

        IQProvider iqProvider;

        IQ parsedIQ = null;
        // The pending IQ is removed before any parsing, so the transaction is consumed even if
        // parsing below fails. An unknown transaction id returns null.
        IQ pendingIQ = IQManager.getInstance().removePendingIQ(header.getTransactionId());
        if (pendingIQ != null) {

            // Providers are looked up by the name of the request that was sent, not by anything in
            // the reply.
            iqProvider = (IQProvider) ProviderManager.getInstance().getIQProvider(pendingIQ.getName());

            CliGateError error = null;

            try {

                // Only status 200 counts as success. Any other status returns the original request
                // IQ, carrying the error parsed from the body.
                if (header.getStatus() == 200) {
                    String parsedBody = body.trim();
                    // XML인 경우 Reply, Value 태그를 제외하고 처리한다.
                    if (parsedBody.startsWith("<Reply>") && parsedBody.endsWith("</Reply>")) {
                        // Strips the 7-character "<Reply>" and the 8-character "</Reply>", so
                        // "<Reply><Item/></Reply>" becomes "<Item/>". The "<Value>" case below
                        // uses the same lengths.
                        parsedBody = parsedBody.substring(7, parsedBody.length() - 8);

                    } else if (parsedBody.startsWith("<Reply/>")) {
                        parsedBody = ""; // 빈 문자열로 대체한다.

                    } else if (parsedBody.startsWith("<Value>") && parsedBody.endsWith("</Value>")) {
                        parsedBody = parsedBody.substring(7, parsedBody.length() - 8);

                    } else if (parsedBody.startsWith("<Value/>")) {
                        parsedBody = "";    // 빈 문자열로 대체한다.

                    }

                    parsedIQ = iqProvider.parseIQ(parser, parsedBody);

                } else {
                    parsedIQ = pendingIQ;
                    error = parserError(parser, body);
                }

                // The result takes the request's transaction id, the new header and the error,
                // which is null on success.
                parsedIQ.setTransactionId(pendingIQ.getTransactionId());
                parsedIQ.setHeader(header);
                parsedIQ.setError(error);

            } catch (Exception e) {
                // Any exception, from the provider or from the error parser, is only printed. The
                // result is then null or the IQ as far as it was filled in.
                e.printStackTrace();
            }
        }

        return parsedIQ;
    }


    /**
     * Packet을 Notification으로 생성하는 함수
     *
     * @param header
     * @param parser
     * @param body
     * @return
     */
    public static Notification parseNotification(Packet.Header header, XmlPullParser parser, String body) {

        // Notifications are routed by the URI from the POST line. With no provider registered for
        // that URI, null is returned.
        NotificationProvider notificationProvider = (NotificationProvider) ProviderManager.getInstance().getNotificationProvider(header.getUri());

        if (notificationProvider == null)
            return null;

        Notification parsedNofication = null;

        try {
            String parsedBody = body.trim();

            if (parsedBody.startsWith("<Message>") && parsedBody.endsWith("</Message>")) {
                // The Message and Request wrappers are 9 characters opening and 10 closing, so
                // "<Message>x</Message>" yields "x". Value uses 7 and 8, as in parseIQ.
                parsedBody = parsedBody.substring(9, parsedBody.length() - 10);

            } else if (parsedBody.startsWith("<Message/>")) {
                parsedBody = "";

            } else if (parsedBody.startsWith("<Request>") && parsedBody.endsWith("</Request>")) {
                parsedBody = parsedBody.substring(9, parsedBody.length() - 10);

            } else if (parsedBody.startsWith("<Request/>")) {
                parsedBody = "";

            } else if (parsedBody.startsWith("<Value>") && parsedBody.endsWith("</Value>")) {
                parsedBody = parsedBody.substring(7, parsedBody.length() - 8);

            } else if (parsedBody.startsWith("<Value/>")) {
                parsedBody = "";

            }

            parsedNofication = notificationProvider.parseNotification(parser, parsedBody);
            parsedNofication.setHeader(header);

        } catch (Exception e) {
            // Failures are printed, and null is returned unless the provider had already produced
            // a notification.
            e.printStackTrace();
        }

        return parsedNofication;
    }

    /**
     * 유저 권한을 파싱하는 함수
     *
     * @param object
     */
    public static void parsePermissions(JSONObject object) {

        // Normalises "Permissions" into a JSONArray in place. An array under "Permission" is kept,
        // a single string becomes a one-element array, and any other value gives an empty array.
        // Objects without "Permissions" are left unchanged.
        if (object.has("Permissions")) {

            JSONArray permissionArray;

            Object permissions = object.optJSONObject("Permissions").opt("Permission");

            if (permissions instanceof JSONArray) {
                permissionArray = (JSONArray) permissions;

            } else if (permissions instanceof String) {
                permissionArray = new JSONArray();
                permissionArray.put(permissions);
                object.put("Permissions", permissionArray);
                return;

            } else {
                permissionArray = new JSONArray();
            }

            object.put("Permissions", permissionArray);
        }
    }


    /**
     * 파싱한 결과가 에러 인경우 처리하는 함수
     *
     * @param parser
     * @param xmlString
     * @return 에러 객체
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static CliGateError parserError(XmlPullParser parser, String xmlString) throws IOException, XmlPullParserException {

        CliGateError error = null;

        // The caller's parser is reset onto the error text, so its previous input is lost.
        parser.setInput(new StringReader(xmlString));

        int eventType = parser.getEventType();

        // Every Error start tag builds a fresh error, so when there are several the last one is
        // returned. With none, the result is null.
        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_TAG && "Error".equals(parser.getName())) {
                // The code attribute is required: if it is missing or non-numeric, parseInt throws
                // and the exception reaches the caller.
                int code = Integer.parseInt(parser.getAttributeValue("", "code"));
                error = new CliGateError(code);

                String attValue;

                attValue = parser.getAttributeValue("", "server");

                // The server, module and line attributes are optional numbers, each set only when
                // present and non-empty.
                if (!StringUtils.isEmpty(attValue)) {
                    int server = Integer.parseInt(attValue);
                    error.setServer(server);
                }

                attValue = parser.getAttributeValue("", "module");

                if (!StringUtils.isEmpty(attValue)) {
                    int module = Integer.parseInt(attValue);
                    error.setModule(module);
                }

                attValue = parser.getAttributeValue("", "line");

                if (!StringUtils.isEmpty(attValue)) {
                    int line = Integer.parseInt(attValue);
                    error.setLine(line);
                }

                attValue = parser.getAttributeValue("", "text");

                if (!StringUtils.isEmpty(attValue)) {
                    error.setText(attValue);
                }


            }

            eventType = parser.next();
        }

        return error;
    }



    /*
        UserId로 들어온 패킷을 GameAccountId 로 교체하는 함수
    */
    public static void userIdToGameAccountId(JSONObject object, boolean isFromRequestMessage){
        Object userId;

        // Request messages carry the id as TargetUserId and other packets carry it as UserId. The
        // value is moved unchanged to the matching GameAccountId key, and the old key is dropped.
        if(isFromRequestMessage)
        {
            userId = object.remove("TargetUserId");
            object.put("TargetGameAccountId", userId);
        }
        else
        {
            userId = object.remove("UserId");
            object.put("GameAccountId", userId);
        }
    }
}

/*
 * Uploads image files as multipart POSTs, turns the server's reply into per-file records, and
 * requests the tokens used for profile-image and board uploads. uploadImageFile makes one part per
 * path, typed from its file extension. Its parser keeps the raw reply in a FileUploadResult, reads
 * XML item elements into FileUploadResultDetail entries, and records each local image's dimensions
 * in sizeMap by file name. convertThumbnailUrl rewrites a download URL into a ThumbnailSize
 * variant, which toJsonParameter uses for its thumbnail link.
 */
package com.sybenex.sdk.community.board.api;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApiWork;
import com.sybenex.sdk.community.board.api.ne.Nc2NeFileFormData;
import com.sybenex.sdk.community.board.api.ne.Nc2NeProgressListener;
import com.sybenex.sdk.community.board.api.ne.Nc2NeRequest;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.utils.CLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Nc2FileServer extends Nc2Api {

    private static final String TAG = "Nc2FileServer";

    /**
     * One uploaded file as read from an item element of the reply; parsing never fills _width and
     * _height, so they stay 0 unless the setters are called before toJsonParameter.
     */
    public static class FileUploadResultDetail {
        public String id;
        public String name;
        public String url;
        public String tempUploadUrl;
        public long size;
        public boolean successed;
        public int type;

        public int _width;
        public int _height;

        public void setHeight(int height) {
            _height = height;
        }

        public void setWidth(int width) {
            _width = width;
        }

        /**
         * Returns JSON with width, height, and the UTF-8 URL-encoded download and LARGE thumbnail
         * URLs, or null when JSON building or encoding fails; url must be set, as both encode and
         * replaceFirst need a non-null string.
         */
        public String toJsonParameter() {
            JSONObject object;
            try {
                object = new JSONObject();
                object.put("width", _width);
                object.put("height", _height);
                object.put("downloadurl", URLEncoder.encode(url, "UTF-8"));
                object.put("thumbnailurl", URLEncoder.encode(convertThumbnailUrl(ThumbnailSize.LARGE, url), "UTF-8"));
            } catch (JSONException e) {
                return null;
            } catch (UnsupportedEncodingException e) {
                CLog.e(TAG, e);
                return null;
            }

            return object.toString();
        }

        @Override
        public String toString() {
            return "FileUploadResultDetail{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    ", tempUploadUrl='" + tempUploadUrl + '\'' +
                    ", size=" + size +
                    ", successed=" + successed +
                    ", type=" + type +
                    '}';
        }
    }

    /* 업로드 결과 반환 클래스, xml로 업로드 결과를 받는 경우 리스트를 Parsing 할 수 있다. */
    public static class FileUploadResult {

        /**
         * Raw reply body; parseResult reads it and needs it non-null.
         */
        public String uploadResult;
        /**
         * Filled by the upload parser, keyed by file name without directory, so two paths ending
         * in the same name share one entry and the later one wins; each Options holds only the
         * decoded bounds in outWidth and outHeight.
         */
        public Map<String, BitmapFactory.Options> sizeMap = new HashMap<>();
        private List<FileUploadResultDetail> brief;

        /**
         * Re-parses uploadResult on every call, replacing the list; on a parse error it logs and
         * returns the list built so far, which may be empty or partial.
         */
        public List<FileUploadResultDetail> getDetails() {
            try {
                parseResult();
            } catch (ParserConfigurationException | SAXException | IOException e) {
                CLog.e(TAG, e);
            }
            return brief;
        }

        void parseResult() throws IOException, ParserConfigurationException, SAXException {
            brief = new ArrayList<>();
            InputStream is = new ByteArrayInputStream(uploadResult.getBytes("utf-8"));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep external entities of the server response from being resolved
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // If the parser factory rejects a feature, the error is only logged and parsing
                // goes on with the factory's defaults.
                CLog.e(TAG, e);
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(is);

            // Every item element at any depth becomes one detail, in document order; an item with
            // none of the known children still adds a detail with null and zero fields.
            NodeList nodeList = doc.getElementsByTagName("item");

            for (int i = 0 ; i < nodeList.getLength() ; i++) {
                Node node = nodeList.item(i);
                NodeList childNodes = node.getChildNodes();

                FileUploadResultDetail detail = new FileUploadResultDetail();

                // Only direct children are matched, by case-sensitive node name; text nodes and
                // unknown names are ignored, and a repeated name overwrites the earlier value.
                for (int k = 0 ; k < childNodes.getLength() ; k++) {
                    Node n = childNodes.item(k);
                    if (n.getNodeName().equals("id")) {
                        detail.id = n.getTextContent();
                    } else if (n.getNodeName().equals("name")) {
                        detail.name = n.getTextContent();
                    } else if (n.getNodeName().equals("url")) {
                        detail.url = n.getTextContent();
                    } else if (n.getNodeName().equals("tempuploadurl")) {
                        detail.tempUploadUrl = n.getTextContent();
                    } else if (n.getNodeName().equals("size")) {
                        // Empty text gives 0; non-numeric text throws NumberFormatException, which
                        // is not among the declared exceptions and so propagates to the caller.
                        detail.size = TextUtils.isEmpty(n.getTextContent()) ? 0L : Long.parseLong(n.getTextContent());
                    } else if (n.getNodeName().equals("successed")) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so
                        // "1" or "yes" read as false.
                        detail.successed = TextUtils.isEmpty(n.getTextContent()) ? false : Boolean.parseBoolean(n.getTextContent());
                    } else if (n.getNodeName().equals("type")) {
                        detail.type = TextUtils.isEmpty(n.getTextContent()) ? 0 : Integer.parseInt(n.getTextContent());
                    }
                }

                brief.add(detail);
            }
        }
    }

    public static class Token {

        public String tokenId;
        public String uploadUrl;
        public Token(String token, String uploadUrl) {
            this.tokenId = token;
            this.uploadUrl = uploadUrl;
        }

        @Override
        public String toString() {
            return "Token{" +
                    "tokenId='" + tokenId + '\'' +
                    ", uploadUrl='" + uploadUrl + '\'' +
                    '}';
        }

        public static class ProfileImage {
            public static Nc2ApiResponse<Token> get() {
                return get(null);
            }
            public static Nc2ApiResponse<Token> get(Nc2ApiCallback<Token> callback) {
                return execute(makeWork(Api.FileServerTokenProfileImage, callback), callback != null);
            }
        }

        public static class Board {
            public static Nc2ApiResponse<Token> get(String boardAlias) {
                return get(boardAlias, null);
            }

            public static Nc2ApiResponse<Token> get(String boardAlias, Nc2ApiCallback<Token> callback) {
                // A null gameKey makes the next overload fall back to the app's own service alias.
                return get(null, boardAlias, callback);
            }

            /**
             * 파일 업로드를 위한 토큰
             */
            public static Nc2ApiResponse<Token> get(String gameKey, String boardAlias, Nc2ApiCallback<Token> callback) {
                // service_alias is gameKey when it is non-empty, otherwise
                // CommunityBoard.getAppIdOrServiceAlias(); board_alias is passed as given.
                return execute(makeWork(Api.FileServerTokenBoard, callback,
                        "service_alias", TextUtils.isEmpty(gameKey) ? CommunityBoard.getAppIdOrServiceAlias() : gameKey,
                                              "board_alias", boardAlias), callback != null);
            }
        }
    }

    /**
     * Replaces the first run of letters and digits containing "download" with the size's value, so
     * /files/download/a.jpg with LARGE becomes /files/download_thumblarge/a.jpg; a URL without
     * "download" comes back unchanged.
     */
    public static String convertThumbnailUrl(ThumbnailSize size, String original) {
        return original.replaceFirst("[0-9a-zA-Z]*download[0-9a-zA-Z]*", size.value);
    }

    public static FileUploadResult uploadImageFile(String url, boolean isJsonForm, Nc2NeProgressListener progressListener,
                                                   String... paths) {
        // A null or empty path list returns null without any request.
        if (paths == null || paths.length == 0) {
            return null;
        }

        List<Nc2NeFileFormData> files = new ArrayList<>(paths.length);

        for (String path: paths) {
            String type = "jpg";
            try {
                // The MIME subtype is the text after the last dot of the file name, so
                // "photo.png" gives "image/png". A name with no dot keeps "jpg".
                String[] nameParts = new File(path).getName().split("\\.");
                // Trailing empty pieces are dropped by split, so "photo." keeps jpg, and letter
                // case is kept, so "a.PNG" gives image/PNG.
                type = nameParts.length > 1 ? nameParts[nameParts.length - 1] : type;
            } catch (Exception e) {
                CLog.e(TAG, "uploadImageFile() split error - %s", path);
            }
            // Every part uses the form field name attachment and carries the path as given.
            files.add(new Nc2NeFileFormData(
                    "attachment",
                    path,
                    MediaType.parse(String.format("image/%s", type))));
        }

        // Files and the optional progress listener reach the upload layer through this map; a null
        // listener is stored as null.
        Map<String, Object> extras = new HashMap<>();
        extras.put("file_form_data", files);
        extras.put("progress_listener", progressListener);

        // The query string picks the reply format: ?json=true when isJsonForm, otherwise
        // ?xml=true.
        Nc2NeRequest.JBuilder builder = new Nc2NeRequest.JBuilder<>(FileUploadResult.class)
                .baseUrl(url + (isJsonForm ? "?json=true" : "?xml=true"))
                .httpMethod("POST")
                .extras(extras);

        // The parser ignores the requested type and always builds a FileUploadResult from the
        // reply text.
        Nc2NeApiWork work = new Nc2NeApiWork<>(builder.build(), new Nc2Parser() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T parse(Class<T> type, String response) {
                FileUploadResult result = new FileUploadResult();
                result.uploadResult = response;

                /* parsing */
                try {
                    // Parse failures are only logged, so the result still carries the raw reply
                    // and whatever details were read.
                    result.parseResult();
                } catch (ParserConfigurationException | SAXException | IOException e) {
                    CLog.e(TAG, e);
                }

                /* Image Height, Width */
                for (String path: paths) {
                    File file = new File(path);
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, option);
                    result.sizeMap.put(file.getName(), option);
                }
                return (T) result;
            }
        });

        // Sends the work through the Ne file-upload path and casts its result back to
        // FileUploadResult.
        return (FileUploadResult) Ne.Companion.get().requestFileUpload(work).result;
    }

    public static FileUploadResult uploadImageFile(String url, boolean isJsonForm, String... paths) {
        return uploadImageFile(url, isJsonForm, null, paths);
    }

    /**
     * Defaults to the XML reply format and no progress listener.
     */
    public static FileUploadResult uploadImageFile(String url, String... paths) {
        return uploadImageFile (url, false, paths);
    }

    /**
     * Each value is the path token that convertThumbnailUrl puts in place of the download segment.
     */
    public enum ThumbnailSize {
        NORMAL("download_thumbnail"),
        LARGE("download_thumblarge"),
        MOBILE("download_mobile");

        String value;
        ThumbnailSize(String value) {
            this.value = value;
        }
    }
}

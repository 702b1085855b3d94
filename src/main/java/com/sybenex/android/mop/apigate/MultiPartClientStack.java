/*
 * A Volley HTTP stack over HttpURLConnection that writes multipart/form-data bodies itself.
 * executeRequest merges the headers and opens a configured connection. It writes the body for the
 * request method through setConnectionParametersForRequest and addBodyIfExists, then wraps the
 * response. For a MultiPartRequest the body is streamed in chunks: one part per string field, one
 * per file URI read through the content resolver, then the closing delimiter. Other requests write
 * their byte body unchanged. When a response has a body, the connection stays open until the
 * returned stream is closed.
 */
package com.sybenex.android.mop.apigate;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.Utils;
import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;

import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Multipart Post 방식을 위해 만들어진 Stack
 */

class MultiPartClientStack extends BaseHttpStack {
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * The part delimiter is "--" plus the boundary named in MultiPartRequest's Content-Type, so
     * the two must match.
     */
    private static final String FILE_UPLOAD_DELIMITER = "--" + MultiPartRequest.BOUNDARY;
    /**
     * Lower bound of the 1xx informational range; together with HTTP_OK it excludes codes 100 to
     * 199 from having a body.
     */
    private static final int HTTP_CONTINUE = 100;
    /**
     * Serves as both the chunked streaming size and the file copy buffer size.
     */
    private static final int FILE_UPLOAD_BUFFER_SIZE = 4096;
    /**
     * When null, HTTPS connections keep the platform's default socket factory.
     */
    private final SSLSocketFactory mSslSocketFactory;

    public MultiPartClientStack() {
        this(null);
    }

    public MultiPartClientStack(SSLSocketFactory sslSocketFactory) {
        mSslSocketFactory = sslSocketFactory;
    }

    @Override
    public com.android.volley.toolbox.HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        String url = request.getUrl();
        HashMap<String, String> map = new HashMap<>();
        // Request headers are put after the additional headers, so on a duplicate key the
        // request's value wins.
        map.putAll(additionalHeaders);
        map.putAll(request.getHeaders());
        URL parsedUrl = new URL(url);
        HttpURLConnection connection = openConnection(parsedUrl, request);
        boolean useMainStreamBody = false;
        try {
            for (String headerName : map.keySet()) {
                connection.setRequestProperty(headerName, map.get(headerName));
            }
            setConnectionParametersForRequest(connection, request);
            // getResponseCode sends the request, so every header and the whole body must already
            // be written at this point.
            int responseCode = connection.getResponseCode();
            // HttpURLConnection returns -1 when the reply is not valid HTTP.
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            // For example, a 204 reply or any HEAD request returns headers only, and finally then
            // disconnects the connection.
            if (!hasResponseBody(request.getMethod(), responseCode)) {
                return new com.android.volley.toolbox.HttpResponse(responseCode, convertHeaders(connection.getHeaderFields()));
            }

            // Set before the response is built, so finally leaves the connection open for the body
            // stream.
            useMainStreamBody = true;
            return new com.android.volley.toolbox.HttpResponse(responseCode, convertHeaders(connection.getHeaderFields()),
                    connection.getContentLength(), new UrlConnectionInputStream(connection));

        } finally {
            // The body stream disconnects the connection itself when closed.
            if (!useMainStreamBody) {
                connection.disconnect();
            }
        }
    }

    /**
     * Each header value becomes its own Header. The status-line entry, which HttpURLConnection
     * keys with null, is skipped.
     */
    private List<Header> convertHeaders(Map<String, List<String>> headerFields) {
        List<Header> headerList = new ArrayList<>(headerFields.size());
        for (Map.Entry<String, List<String>> header : headerFields.entrySet()) {
            if (header.getKey() != null) {
                for (String value : header.getValue()) {
                    headerList.add(new Header(header.getKey(), value));
                }
            }
        }
        return headerList;
    }

    /**
     * getInputStream throws for error statuses such as 404 or 500, so the error stream is read
     * instead.
     */
    private InputStream inputStreamFromConnection(HttpURLConnection connection) {
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            inputStream = connection.getErrorStream();
        }
        return inputStream;
    }

    private void addBodyIfExists(HttpURLConnection connection, Request<?> request) throws IOException, AuthFailureError {
        if (request instanceof MultiPartRequest) {
            MultiPartRequest multiPartRequest = (MultiPartRequest) request;
            Map<String, String> stringParam = multiPartRequest.getStringUploads();
            Map<String, Uri> fileUploadsWithUri = multiPartRequest.getFileUploadsWithUri();

            // One filename, taken from the string field "attachment_filename", is used for every
            // file part, and each part's MIME type is derived from that name.
            String fileName = stringParam.get("attachment_filename");
            // With no fields and no files, nothing is written and the request goes out without a
            // body.
            if (stringParam.size() <= 0 && fileUploadsWithUri.size() <= 0) {
                // Multipart 전송 데이터가 없는 경우 아무 작업도 하지 않는다.
                return;
            }

            connection.setDoOutput(true);
            // Chunked mode lets file data be streamed without knowing the total length in advance.
            connection.setChunkedStreamingMode(FILE_UPLOAD_BUFFER_SIZE);

            connection.addRequestProperty(HEADER_CONTENT_TYPE, request.getBodyContentType());
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());

            // String Params
            for (String key : stringParam.keySet()) {
                // The filename field appears only in the file part headers and is not sent as a
                // part of its own.
                if (TextUtils.equals("attachment_filename", key)) {
                    continue;
                }
                out.write(toBytes(FILE_UPLOAD_DELIMITER));
                out.write(toBytes("\r\n"));
                // Each string part is written as delimiter, CRLF, disposition line, blank line,
                // value and CRLF.
                out.write(toBytes(setValue(key, stringParam.get(key))));
            }

            // File Params
            for (String key : fileUploadsWithUri.keySet()) {
                Uri uri = fileUploadsWithUri.get(key);
                // A null URI produces no part at all.
                if (uri != null) {
                    out.write(toBytes(FILE_UPLOAD_DELIMITER));
                    out.write(toBytes("\r\n"));
                    // setFile ends with CRLF, and the extra CRLF written next forms the blank line
                    // before the file bytes.
                    out.write(toBytes(setFile(key, fileName, Utils.getMimeType(fileName))));
                    out.write(toBytes("\r\n"));

                    // openInputStream throws FileNotFoundException when the URI cannot be opened,
                    // which ends the request with that IOException.
                    InputStream is = NcPlatformSdk.getApplicationContext().getContentResolver().openInputStream(uri);

                    // When the resolver returns no stream, the part is ended with CRLF and left
                    // with no content.
                    if (is == null) {
                        out.write(toBytes("\r\n"));
                        continue;
                    }

                    try {
                        int bytesRead;
                        byte[] bytes2send = new byte[FILE_UPLOAD_BUFFER_SIZE];
                        while (true) {
                            // Copies at most 4096 bytes per pass. End of stream ends the file and
                            // ends the part with CRLF; the stream is closed afterwards.
                            bytesRead = is.read(bytes2send, 0, FILE_UPLOAD_BUFFER_SIZE);

                            if (bytesRead != -1) {
                                out.write(bytes2send, 0, bytesRead);
                            } else {
                                out.write(toBytes("\r\n"));
                                break;
                            }
                        }
                    } finally {
                        is.close();
                    }
                }
            }

            // The closing delimiter "--boundary--" followed by CRLF ends the multipart body.
            out.write(toBytes(FILE_UPLOAD_DELIMITER));
            out.write(toBytes("--"));
            out.write(toBytes("\r\n"));

            out.flush();
            // Closing the stream completes the chunked body before executeRequest reads the
            // response code.
            out.close();
        } else {
            // Requests other than MultiPartRequest send getBody unchanged; a null body means
            // nothing is written.
            byte[] body = request.getBody();
            if (body == null) {
                return;
            }

            connection.setDoOutput(true);
            connection.addRequestProperty(HEADER_CONTENT_TYPE, request.getBodyContentType());

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
            out.close();
        }
    }

    private void setConnectionParametersForRequest(HttpURLConnection connection, Request<?> request) throws IOException, AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST: {
                // This is the deprecated way that needs to be handled for
                // backwards compatibility.
                // If the request's post body is null, then the assumption is
                // that the request is
                // GET. Otherwise, it is assumed that the request is a POST.
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    // Prepare output. There is no need to set Content-Length
                    // explicitly, since this
                    // is handled by HttpURLConnection using the size of the
                    // prepared output stream.
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty(HEADER_CONTENT_TYPE, request.getPostBodyContentType());
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    out.write(postBody);
                    out.close();
                }
                break;
            }
            case Request.Method.GET:
                connection.setRequestMethod("GET");
                break;
            case Request.Method.DELETE:
                connection.setRequestMethod("DELETE");
                break;
            case Request.Method.POST:
                connection.setRequestMethod("POST");
                // Only POST and PUT write a body here; GET and DELETE send headers only.
                addBodyIfExists(connection, request);
                break;
            case Request.Method.PUT:
                connection.setRequestMethod("PUT");
                addBodyIfExists(connection, request);
                break;
            default:
                // Any other method code, such as HEAD, ends up here.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * For example, 200 and 500 replies have a body, while 204, 304, any 1xx code, or any HEAD
     * request do not.
     */
    private boolean hasResponseBody(int requestMethod, int responseCode) {
        return requestMethod != Request.Method.HEAD
                && !(HTTP_CONTINUE <= responseCode && responseCode < HttpURLConnection.HTTP_OK)
                && responseCode != HttpURLConnection.HTTP_NO_CONTENT
                && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    private HttpURLConnection openConnection(URL url, Request<?> request) throws IOException {
        HttpURLConnection connection = createConnection(url);

        // The request's timeout applies separately to connecting and to each read.
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        // use caller-provided custom SslSocketFactory, if any, for HTTPS
        if ("https".equals(url.getProtocol()) && mSslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
        }

        return connection;
    }

    /**
     * The file part header is the disposition line with field name and filename, then
     * Content-Type, each ending in CRLF.
     */
    private String setFile(String key, String fileName, String mimeType) {
        return String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\nContent-Type: %s\r\n", key, fileName, mimeType);
    }

    /**
     * A null value is concatenated as the text "null".
     */
    private String setValue(String key, String value) {
        return "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + value + "\r\n";
    }

    /**
     * A null argument yields an empty array instead of an exception. All text is encoded as UTF-8.
     */
    private byte[] toBytes(String str) throws UnsupportedEncodingException {
        if (str == null) {
            return "".getBytes("UTF-8");
        }
        return str.getBytes("UTF-8");
    }

    /**
     * Wrapper for a {@link HttpURLConnection}'s InputStream which
     * disconnects the connection on stream close.
     */
    class UrlConnectionInputStream extends FilterInputStream {
        private final HttpURLConnection mConnection;

        UrlConnectionInputStream(HttpURLConnection connection) {
            super(inputStreamFromConnection(connection));
            this.mConnection = connection;
        }

        /**
         * Closing the body stream also disconnects, which releases the connection that
         * executeRequest left open.
         */
        @Override
        public void close() throws IOException {
            super.close();
            mConnection.disconnect();
        }
    }
}

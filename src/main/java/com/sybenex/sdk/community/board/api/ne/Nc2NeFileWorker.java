/*
 * Uploads files as a multipart form POST through the file-transfer OkHttp client. doWork reads the
 * form entries and an optional progress listener from the request's extras. It wraps the multipart
 * body so that bytes written are reported as a percentage, runs the call synchronously and wraps
 * the reply in Nc2NeResponse. An IOException goes to handleException instead. Unlike Nc2NeWorker,
 * this worker adds no session headers and leaves the response's code field at 0.
 */
package com.sybenex.sdk.community.board.api.ne;

import com.sybenex.sdk.community.board.Nc2SdkError;
import com.sybenex.sdk.community.board.api.Nc2ApiHandler;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.ne.api.NeResponseWrapper;
import com.sybenex.sdk.community.board.ne.api.NeWork;
import com.sybenex.sdk.community.board.ne.api.NeWorker;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Nc2NeFileWorker extends NeWorker {

    private static final String TAG = Nc2NeFileWorker.class.getSimpleName();

    @Override
    public <T> NeNetworkResponse<T> doWork(NeWork<T> work) {
        OkHttpClient client = Nc2ApiHandler.getOkhttpClient(Nc2ApiHandler.ClientType.FILE_TRANSFER);
        // Precondition: the extras must hold a Collection of Nc2NeFileFormData under
        // "file_form_data". The "progress_listener" entry may be absent, because the progress body
        // checks the listener for null.
        Collection<Nc2NeFileFormData> requestForms = (Collection<Nc2NeFileFormData>)work.neRequest.extras.get("file_form_data");
        Nc2NeProgressListener progressListener = (Nc2NeProgressListener)work.neRequest.extras.get("progress_listener");
        MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for (Nc2NeFileFormData formData : requestForms) {
            // Only the last path segment becomes the part's filename. For example, fileName
            // /sdcard/a/pic.jpg is sent as pic.jpg under the field formData.name.
            File file = new File(formData.fileName);
            multiPartBuilder.addFormDataPart(formData.name, file.getName(), RequestBody.create(formData.mediaType, new File(formData.fileName)));
        }
        RequestBody requestBody = new Nc2NeProgressRequestBody(multiPartBuilder.build(), progressListener);

        Request okHttpRequest = new Request.Builder()
                .url(work.neRequest.url)
                .post(requestBody)
                .build();
        Response okHttpResponse = null;
        try {
            okHttpResponse = client.newCall(okHttpRequest).execute();
        } catch (IOException e) {
            // No response exists at this point, so a null wrapper is passed on and the error code
            // becomes IO_EXCEPTION.
            return handleException(work, null, e);
        }

        Nc2NeResponseWrapper responseWrapper = new Nc2NeResponseWrapper(okHttpResponse);
        Nc2NeResponse<T> networkResponse = new Nc2NeResponse<T>(work, responseWrapper);
        printLog(okHttpRequest, okHttpResponse, networkResponse.responseText);
        return networkResponse;
    }

    @Override
    public <T> NeNetworkResponse<T> handleException(NeWork<T> work, NeResponseWrapper okHttpResponse, Exception e) {
        Nc2NeResponse<T> networkResponse = new Nc2NeResponse<T>(work, (Nc2NeResponseWrapper)okHttpResponse);
        // An exception of any other type leaves errorCode as the response constructor set it; a
        // null exception is mapped to MISSING_CONFIG.
        if(e instanceof IOException) {
            networkResponse.errorCode = Nc2SdkError.Error.IO_EXCEPTION.getErrorCode();
        } else if (e == null) {
            networkResponse.errorCode = Nc2SdkError.Error.MISSING_CONFIG.getErrorCode();
        }
        return networkResponse;
    }
}

/*
 * Wraps one API call result: the raw OkHttp Response, the parsed result, an optional BaseApi
 * error, the expected result class and the raw body text. createFrom adapts the newer Ne network
 * response into this type. Nc2ApiHandler.callback reads the result class to decide whether
 * delivery is allowed. is200 checks only HTTP success, while isSuccess also needs a parsed result
 * and, for Nc2Api results, the result's own success flag.
 */
package com.sybenex.sdk.community.board.api;

import com.sybenex.sdk.community.board.api.ne.Nc2NeResponse;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;

import okhttp3.Response;

public class Nc2ApiResponse<T> implements IResponse {
    Response response;
    public T result;
    public BaseApi apiError;
    public Class<T> genericClass;
    String responseText;

    public Nc2ApiResponse(Response response, T result) {
        this.response = response;
        this.result = result;
    }

    public Nc2ApiResponse(Response response, T result, Class<T> genericClass, String responseText) {
        this.result = result;
        this.genericClass = genericClass;
        this.response = response;
        this.responseText = responseText;
    }


    public Nc2ApiResponse(Response response, T result, Class<T> genericClass) {
        this.response = response;
        this.result = result;
        this.genericClass = genericClass;
    }

    public Nc2ApiResponse(Response response, T result, BaseApi apiError, Class<T> genericClass) {
        this.response = response;
        this.result = result;
        this.apiError = apiError;
        this.genericClass = genericClass;
    }

    public Class<T> getGenericClass() {
        return genericClass;
    }

    /**
     * The request's output type becomes genericClass. The raw response is unwrapped only when
     * present; otherwise it stays null, so is200 and isSuccess return false. The cast requires an
     * Nc2NeResponse, and any error it carries is stored as a BaseApi.
     */
    public static Nc2ApiResponse createFrom(NeNetworkResponse neNetworkResponse) {
        Nc2ApiResponse nc2ApiResponse;
        if (neNetworkResponse.getResponse() == null) {
            nc2ApiResponse = new Nc2ApiResponse(null,
                    neNetworkResponse.getResult(),
                    neNetworkResponse.getNeApiWork().getNeRequest().getOutputType(),
                    neNetworkResponse.getResponseText());
        } else {
            nc2ApiResponse = new Nc2ApiResponse(
                    (Response) neNetworkResponse.getResponse().getResponse(),
                    neNetworkResponse.getResult(),
                    neNetworkResponse.getNeApiWork().getNeRequest().getOutputType(),
                    neNetworkResponse.getResponseText()
            );
        }

        Object error = ((Nc2NeResponse) neNetworkResponse).getError();

        if (error != null) {
            nc2ApiResponse.apiError = (BaseApi) error;
        }

        return nc2ApiResponse;
    }

    /**
     * True only when a response exists and OkHttp reports it as successful; the parsed result is
     * ignored.
     */
    public boolean is200() {
        return response != null && response.isSuccessful();
    }

    @Override
    public boolean isSuccess() {
        // Example: HTTP 200 with a non-null Nc2Api result whose isSuccess is false gives false;
        // the same result as any non-Nc2Api object gives true.
        if (result instanceof Nc2Api) {
            return (response != null && response.isSuccessful()) && result != null && ((Nc2Api) result).isSuccess();
        }

        return (response != null && response.isSuccessful() && result != null);
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }


    @Override
    public String toString() {
        return "Nc2ApiResponse{" +
                "result=" + result +
                ", response=" + response +
                ", responseText='" + responseText + '\'' +
                ", apiError=" + apiError +
                '}';
    }
}

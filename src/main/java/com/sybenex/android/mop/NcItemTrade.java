package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import org.json.JSONObject;

/**
 * 아이템 트레이드를 위한 API입니다.
 */
public class NcItemTrade {

    private static final String TAG = NcItemTrade.class.getSimpleName();

    /**
     * 아이템 트레이드를 위한 API를 호출합니다.
     *
     * @param httpMethod API 호출시 사용할 HTTP Method 입니다.
     * @param path API 호출에 사용할 URI Path 입니다.
     * @param body API 호출에 사용할 데이터 입니다. 필요한 경우 null을 사용합니다.
     * @param callback 호출 시작, 성공, 실패, 오류 발생시 사용할 callback 입니다.
     */
    public static void callApi(final String httpMethod,
                               final String path,
                               final JSONObject body,
                               NcCallback callback) {
        callApi(httpMethod, path, body, callback, null);
    }

    /**
     * 아이템 트레이드를 위한 API를 호출합니다.
     *
     * @param httpMethod API 호출시 사용할 HTTP Method 입니다.
     * @param path API 호출에 사용할 URI Path 입니다.
     * @param body API 호출에 사용할 데이터 입니다. 필요한 경우 null을 사용합니다.
     * @param callback 호출 시작, 성공, 실패, 오류 발생시 사용할 callback 입니다.
     * @param metaData API 호출 시 전달할 추가 정보 입니다. 필요한 경우 null을 사용합니다.
     */
    public static void callApi(final String httpMethod,
                               final String path,
                               final JSONObject body,
                               NcCallback callback,
                               MetaData metaData) {

        // The callback is wrapped before validation, so validation failures are also reported
        // through the wrapped callback with the same metadata.
        MetaData md = MetaData.get(metaData).setApiInfo(TAG, "callApi", NcDomain.NcItemTrade_CallApi);
        callback = ApiLogHelper.wrap(callback, md);

        Validate validate = new Validate(callback, md);
        validate.setLog("httpMethod=%s, path=%s, body=%s"
                , httpMethod, path, body
        );
        // Only the method and path are checked. The body may be null.
        validate.addValidator(new NotEmptyValidator("httpMethod", httpMethod));
        validate.addValidator(new NotEmptyValidator("path", path));
        // On an empty method or path, the call stops here and the manager is never reached.
        if (!validate.isValid()) {
            return;
        }

        ItemTradeManager.get().callApi(httpMethod, path, body, callback, md);
    }
}

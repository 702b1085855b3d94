/*
 * Builds a URL-encoded query string that carries a creation time, whether a non-empty adid was
 * obtained and, if so, the adid itself, and can RSA-encrypt that string with the embedded public
 * key. getQuery fetches the adid asynchronously from the bridge and formats the query.
 * getEncryptedQuery chains onto getQuery, encrypts and URL-encodes the result, and passes on a
 * null result when the inner step does not report success. Results always arrive through a
 * callback, and a null callback is skipped without stopping the work.
 */
package com.sybenex.sdk.community.board;

import android.content.Context;
import android.text.TextUtils;

import com.sybenex.sdk.community._NcMobileSdkBridge;
import com.sybenex.sdk.community.board.api.BCallback;
import com.sybenex.sdk.community.board.api.BResponse;
import com.sybenex.sdk.community.internal._InternalCallback;
import com.sybenex.sdk.community.utils.CLog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdidEncryption {

    private static final String TAG = AdidEncryption.class.getSimpleName();

    /**
     * Date pattern for the created value; the trailing z adds a time-zone name, and the formatted
     * text is URL-encoded before it goes into the query.
     */
    public static final String CRYPTO_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";

    /**
     * Used when the bridge returned an empty adid, so the adid parameter is left out and
     * adidResult is false.
     */
    public static final String QUERY = "created=%s&adidResult=%s";

    /**
     * Used when the adid is non-empty; its three values are filled in order as created, adidResult
     * and adid, each URL-encoded first.
     */
    public static final String QUERY_HAS_ADID = "created=%s&adidResult=%s&adid=%s";

    public static final String privateKeyString = "";

    public static final String publicKeyString = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDl10D5x2KYanX5UtWHIzc+GrYqv1HggMTnzQykH3d3bVOZQrzS6nKgPl2F5z0yinrQo11UziucwqTob/bvz+GX7e0PoLDXLKxsosNNR1zXf0b+FSfzEX0fvhHlDeAJHU1nINjNaxbygsHHwkhqx6562E3l/7JSVkir3zf+vDmr9wIDAQAB";

    /**
     * Runs getQuery, encrypts its plain query with RSA using the key parsed from publicKeyString,
     * then URL-encodes the ciphertext and hands it to the caller.
     */
    public static void getEncryptedQuery(Context context, final BCallback<String> callback) {
        getQuery(context, new BCallback<String>() {
            @Override
            public void onResult(BResponse<String> response) {
                if (response.isSuccess()) {
                    CLog.e(TAG, "Adid query ready for encryption");
                    if (callback != null) {
                        // The ciphertext is URL-encoded so that characters reserved in URLs are
                        // escaped before it is used as a parameter value.
                        callback.onResult(new BResponse<>(URLEncoder.encode(Crypto
                                .encryptRSA(response.result, Crypto.publicKey(publicKeyString)))));
                    }
                } else {
                    // A failed inner query still completes the caller's callback, with a null
                    // result instead of an error.
                    if (callback != null) {
                        callback.onResult(new BResponse<>(null));
                    }
                }
            }
        });
    }

    /**
     * Three outcomes: a null adid gives a null result, an empty adid gives QUERY with
     * adidResult=false, and any other adid gives QUERY_HAS_ADID; for adid "a b" the last part
     * becomes adid=a+b.
     */
    public static void getQuery(Context context, final BCallback<String> callback) {
        _NcMobileSdkBridge.getAdid(context, new _InternalCallback<String>() {
            @Override
            public void onResult(String adid) {
                if (adid != null) {
                    Date date = new Date();
                    // A new formatter is made on each callback, so no SimpleDateFormat instance is
                    // shared between calls.
                    SimpleDateFormat created = new SimpleDateFormat(CRYPTO_TIME_FORMAT);
                    // adid is known to be non-null here, so false means it is exactly the empty
                    // string.
                    boolean adidResult = !TextUtils.isEmpty(adid);
                    if (adidResult) {
                        if (callback != null) {
                            callback.onResult(new BResponse<>(String.format(QUERY_HAS_ADID,
                                    URLEncoder.encode(created.format(date)),
                                    URLEncoder.encode(String.valueOf(adidResult)),
                                    URLEncoder.encode(adid))));
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(new BResponse<>(String.format(QUERY,
                                    URLEncoder.encode(created.format(date)),
                                    URLEncoder.encode(String.valueOf(adidResult)))));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(new BResponse<>(null));
                    }
                }
            }
        });
    }
}

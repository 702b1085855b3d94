/*
 * Headless fragment that asks for runtime permissions and reports the outcome through the
 * REQUEST_PERMISSIONS callback in InternalCallbackHelper. onStart reads the permission array from
 * the arguments and requests it with request code REQUEST_PERMISSIONS. onRequestPermissionsResult
 * turns the result into a JSON NcResult with a per-permission details array and an is_granted_all
 * flag. executeCallback delivers each result and then calls finish. If the fragment is destroyed
 * while isFinished is still false, it reports USER_CANCELED instead. The static builders produce
 * the same success shape for callers that do not need to ask.
 */
package com.sybenex.android.mop.internal;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.sybenex.android.mop.BaseNcFragment;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONArray;

public class RequestPermissionFragment extends BaseNcFragment {
    private static final String TAG = RequestPermissionFragment.class.getSimpleName();

    private static final int REQUEST_PERMISSIONS = 0;

    public static final String EXTRA_KEY_PERMISSIONS = "extra_key_permissions";

    private static final int errorDomain = NcDomain.NcPlatformSdk_CheckRuntimePermissions.getCode();

    /**
     * -1 means this fragment has no layout of its own.
     */
    @Override
    protected int getLayoutResId() {
        return -1;
    }

    /**
     * Rejects null, empty or mismatched arrays with INVALID_RESPONSE_DATA. Otherwise it records
     * each permission's state. For example, with two permissions where one is denied,
     * is_granted_all is false and the denied entry's never-ask flag comes from the rationale
     * check.
     */
    private NcResult buildSuccess(String[] permissions, int[] grantResults) {
        if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0
                || permissions.length != grantResults.length) {
            return NcResultBuilder.buildError(errorDomain, NcError.Error.INVALID_RESPONSE_DATA);
        }

        JSONArray details = new JSONArray();

        boolean isGrantedAll = true;
        for (int i = 0, l = permissions.length; i < l; ++i) {

            boolean isGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);

            NcJSONObject detailObj = new NcJSONObject();
            detailObj.put("permission", permissions[i]);
            detailObj.put("is_granted", isGranted);
            // Always false for a granted permission; for a denied one, true when the system would
            // not show a rationale.
            detailObj.put("is_checked_never_ask_again", isGranted ? false : checkShowRequestPermissionRationale(permissions[i]));

            details.put(detailObj);

            isGrantedAll = isGrantedAll && isGranted;
        }

        NcJSONObject obj = new NcJSONObject();
        obj.put("is_granted_all", isGrantedAll);
        obj.put("details", details);

        return NcResultBuilder.buildSuccess(obj);
    }

    /**
     * Returns the negation of shouldShowRequestPermissionRationale for the host activity.
     */
    private boolean checkShowRequestPermissionRationale(String permission) {
        Activity activity = getActivity();
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Sends the result to the registered callback, if there is one, and then finishes this
     * fragment whether or not a callback was found.
     */
    private void executeCallback(NcResult result) {
        InternalCallback callback = InternalCallbackHelper.get()
                .getCallback(InternalCallbackHelper.CallbackId.REQUEST_PERMISSIONS);
        if (callback != null) {
            callback.callback(result);
        }

        finish();
    }

    /**
     * Marks every given permission as granted with no never-ask flag, in the same JSON shape as
     * buildSuccess.
     */
    public static NcResult buildSuccessAllGrantedPermission(String[] permissions) {
        JSONArray details = new JSONArray();

        for (String permission : permissions) {

            boolean isGranted = true;

            NcJSONObject detailObj = new NcJSONObject();
            detailObj.put("permission", permission);
            detailObj.put("is_granted", isGranted);
            detailObj.put("is_checked_never_ask_again", isGranted ? false : false);

            details.put(detailObj);
        }

        NcJSONObject obj = new NcJSONObject();
        obj.put("is_granted_all", true);
        obj.put("details", details);

        return NcResultBuilder.buildSuccess(obj);
    }

    /**
     * Returns only is_granted_all set to true, with no details array.
     */
    public static NcResult buildSuccessLowerApi23() {
        NcJSONObject obj = new NcJSONObject();
        obj.put("is_granted_all", true);
        return NcResultBuilder.buildSuccess(obj);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reports a user cancel when the fragment goes away before any result was delivered.
        if (!isFinished) {
            executeCallback(NcResultBuilder.buildError(errorDomain, NcError.Error.USER_CANCELED));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            executeCallback(buildSuccess(permissions, grantResults));
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Missing arguments or an empty permission array end the flow with INVALID_PARAMETER before
     * any request is made.
     */
    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getArguments();
        if (args == null) {
            executeCallback(NcResultBuilder.buildError(errorDomain, NcError.Error.INVALID_PARAMETER));
            return;
        }

        String[] permissions = args.getStringArray(EXTRA_KEY_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            executeCallback(NcResultBuilder.buildError(errorDomain, NcError.Error.INVALID_PARAMETER));
            return;
        }

        ActivityCompat.requestPermissions(getActivity(), permissions, REQUEST_PERMISSIONS);
    }
}

package com.sybenex.android.mop;

import com.sybenex.android.mop.external.FacebookBridge;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.Arrays;

/**
 * A class of initialization that uses Facebook.
 */
public class NcFacebookSdk {

	private static final String TAG = NcFacebookSdk.class.getSimpleName();

	/**
	 * Initialize the Facebook SDK.
	 */
	public static void initialize() {
		// When no permissions are given, "email" is the only read permission.
		initialize(new String[] { "email" });
	}

	/**
	 * Initialize the Facebook SDK.
	 *
	 * @param readPermissions Sets the initial permission for Facebook.
	 */
	public static void initialize(String[] readPermissions) {
		initialize(readPermissions, null);
	}

	/**
	 * Initialize the Facebook SDK.
	 *
	 * @param readPermissions Sets the initial permission for Facebook.
	 * @param metaData Extra data item.
	 */
	public static void initialize(String[] readPermissions, MetaData metaData) {
		metaData = MetaData.get(metaData).setApiInfo(TAG, "initialize", NcDomain.NcFacebookSdk_Initialize);

		Validate validate = new Validate(metaData);
		// Arrays.toString prints "null" for a null array, so logging works even before the null
		// check below.
		validate.setLog("readPermissions=%s", Arrays.toString(readPermissions));
		if (validate.isValid() == false) return;

		LogUtils.force(TAG, "initialize[sdkVersion=%s, readPermissions=%s]",
				FacebookBridge.get().getSdkVersion(), Arrays.toString(readPermissions));

		NcPlatformSdk.notNull(readPermissions, "readPermissions");
		// These get() calls run only for their side effect of obtaining each manager instance, and
		// their results are discarded.
		FacebookAuthManager.get();
		FacebookUserManager.get();
		FacebookAppEventLoggerManager.get();
		FacebookBridge.get().setReadPermissions(readPermissions);
		// No callback is wrapped in this method, so the API log is closed here with end(metaData).
		ApiLogManager.get().end(metaData);
	}
}

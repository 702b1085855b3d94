/*
 * Requests the runtime permissions passed in EXTRA_KEY_PERMISSIONS and reports one boolean through
 * the REQUEST_RUNTIME_PERMISSION callback in _InternalCallbackHelper. onCreate launches the system
 * request, and onRequestPermissionsResult checks whether every permission was granted. On a
 * denial, it shows a dialog for the first denied permission. If the system still allows asking,
 * confirming re-requests the whole array, which leads back into onRequestPermissionsResult.
 * Otherwise confirming opens the app's settings page and reports false. Every other outcome,
 * including cancel or back in the dialog, goes through executeCallback, which reports the result
 * and finishes the activity.
 */
package com.sybenex.sdk.community.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.sybenex.sdk.community.internal._InternalCallbackHelper;
import com.sybenex.sdk.community.utils.RFinder;

public class RequestRuntimePermissionActivity extends Activity {
	private static final String TAG = RequestRuntimePermissionActivity.class.getSimpleName();
	
	public static final String EXTRA_KEY_PERMISSIONS = "extra_key_permissions";
	/**
	 * onRequestPermissionsResult handles only this code. Any other code is passed to super.
	 */
	private static final int REQUEST_PERMISSIONS = 2938;

	
	/**
	 * Reporting and finishing are done together, so no path leaves the activity open after the
	 * caller has its result.
	 */
	private void executeCallback(boolean result) {
        _InternalCallbackHelper.get().executeCallback(_InternalCallbackHelper.CallbackId.REQUEST_RUNTIME_PERMISSION, result);

        finish();
	}
	
	/**
	 * Maps the permission to 0-3. Write and read storage share the same sdcard strings. An unknown
	 * permission falls back to the generic title resource used as content. For example, CAMERA
	 * with isRepeatRequest false yields "nc2_permission_alert_camera_permission_contents".
	 */
	private int getResourcePermissionDialogContent(String permission, boolean isRepeatRequest) {
		int id = Manifest.permission.RECORD_AUDIO.equals(permission) ? 0 
                 : (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ? 1
                 : (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) ? 2
				 : (Manifest.permission.CAMERA.equals(permission) ? 3 : -1)));
    	
        switch (id) {
		case 0:
			return RFinder.string(this, isRepeatRequest ? "nc2_permission_alert_choice_audio_permission_contents" : "nc2_permission_alert_audio_permission_contents");
		case 1:
		case 2:
			return RFinder.string(this, isRepeatRequest ? "nc2_permission_alert_choice_sdcard_permission_contents" : "nc2_permission_alert_sdcard_permission_contents");
		case 3:
			return RFinder.string(this, isRepeatRequest ? "nc2_permission_alert_choice_camera_permission_contents" : "nc2_permission_alert_camera_permission_contents");
		}

		return RFinder.string(this, "nc2_permission_alert_app_permission_title");
    }

	/**
	 * The title varies by permission only when isRepeatRequest is true. Otherwise every permission
	 * gets the generic title.
	 */
	private int getResourcePermissionDialogTitle(String permission, boolean isRepeatRequest) {
		String field = "nc2_permission_alert_app_permission_title";

    	if (isRepeatRequest) {
    		int id = Manifest.permission.RECORD_AUDIO.equals(permission) ? 0 
                     : (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ? 1
                     : (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) ? 2
					 : (Manifest.permission.CAMERA.equals(permission) ? 3 : -1)));
        	
	        switch (id) {
			case 0:
				field = "nc2_permission_alert_choice_audio_permission_title";
				break;
			case 1:
			case 2:
				field = "nc2_permission_alert_choice_sdcard_permission_title";
				break;
			case 3:
				field = "nc2_permission_alert_choice_camera_permission_title";
				break;
			}
    	}
        
        return RFinder.string(this, field);
    }

    /**
     * Null, empty or mismatched arrays count as not granted. Otherwise a single non-granted entry
     * makes the result false, for example {GRANTED, DENIED} gives false.
     */
    private boolean isGrantedPermissions(String[] permissions, int[] grantResults) {
		if (   (permissions == null) || (permissions.length == 0)
			|| (grantResults == null) || (grantResults.length == 0)
			|| (permissions.length != grantResults.length)) {
			return false;
		}

		int length = permissions.length;
		boolean result = true;
		for (int i = 0; i < length; ++i) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				result = false;
			}
		}

		return result;
	}
	
	/**
	 * isRepeatRequest is the rationale flag. When it is true, confirming re-requests every
	 * permission in the array, not just the denied one. When it is false, confirming opens the
	 * settings page and reports false at once rather than when the user returns.
	 */
	private void showPermissionAlert(final String[] permission, int index, final boolean isRepeatRequest) {
		alert(this, 
								   getResourcePermissionDialogTitle(permission[index], isRepeatRequest),
								   getResourcePermissionDialogContent(permission[index], isRepeatRequest),
								   RFinder.string(this, "nc2_confirm"), 
				       			   new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										if (isRepeatRequest) {
											ActivityCompat.requestPermissions(RequestRuntimePermissionActivity.this, permission, REQUEST_PERMISSIONS);
										} else {
											Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
													   				   Uri.parse("package:" + getPackageName()));
											startActivity(intent);

                                            executeCallback(false);
										}
									}
								   }, 
								   RFinder.string(this, isRepeatRequest ? "nc2_cancel" : "nc2_permission_alert_no_use"), 
								   new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

                                        executeCallback(false);
									}
								   });
	}
	
	/**
	 * A resource id of 0 or less leaves that title, message or button out. The cancel listener
	 * sends back-press or outside-touch dismissal to the negative listener, so those also report
	 * false.
	 */
	public AlertDialog alert(Context context, int titleResId, int messageResId, int positiveResId, 
							 DialogInterface.OnClickListener listener, int negativeResId, DialogInterface.OnClickListener negativeListener) {
		final AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(context);
		}

		if (titleResId > 0) {
			builder.setTitle(titleResId);
		}
		if (messageResId > 0) {
			builder.setMessage(messageResId);
		}

		if (positiveResId > 0) {
			builder.setPositiveButton(positiveResId, listener);
		}

		if (negativeResId > 0) {
			builder.setNegativeButton(negativeResId, negativeListener);
		}

		if (negativeListener != null) {
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
		}

		return builder.show();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent == null) {
			executeCallback(false);
			return;
		}
		
		// A missing or empty extra reports false without showing any system prompt.
		String[] permissions = intent.getStringArrayExtra(EXTRA_KEY_PERMISSIONS);
		if ((permissions == null) || (permissions.length == 0)) {
			executeCallback(false);
		} else {
			ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_PERMISSIONS) {
			final boolean grantedPermissions = isGrantedPermissions(permissions, grantResults);
			
			if (!grantedPermissions) {
				// Only the first denied permission gets a dialog, after which the method returns.
				// Later denials are covered by the re-request or by the settings page.
				for (int index = 0, length = permissions.length; index < length; ++index) {
					if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
						continue;
					}
					
					// After a denial this returns true while the user can still be asked. It
					// returns false once the system will no longer show the prompt.
					boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index]);
					
					showPermissionAlert(permissions, index, showRequestPermissionRationale);
					
					return;
				}
				
				// Interrupted request (empty results): treat as cancellation
				executeCallback(false);
				return;
			}
			
			// Only reached when grantedPermissions is true.
			executeCallback(grantedPermissions);
			
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}

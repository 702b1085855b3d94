package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.Map;

/**
 * Every public method follows one order: tag MetaData with the API name and domain, wrap the
 * callback for API logging, validate, and only then delegate to ExtraManager.
 */
public class NcExtra {

	private static final String TAG = NcExtra.class.getSimpleName();

	public static void getGeoLocation(NcCallback ncCallback) {
		getGeoLocation(ncCallback, null);
	}

	public static void getGeoLocation(NcCallback ncCallback, MetaData metaData) {
		// The short overloads pass null for metaData, so MetaData.get must accept null here.
		metaData = MetaData.get(metaData).setApiInfo(TAG, "getGeoLocation", NcDomain.NcExtra_GetGeoLocation);
		// Wrapping happens first so that every later path, including the manager call, uses the
		// logging callback.
		ncCallback = ApiLogHelper.wrap(ncCallback, metaData);

		Validate validate = new Validate(ncCallback, metaData);
		// When validation fails the callback gets the error and ExtraManager is never reached.
		if (validate.isValid() == false) return;

		ExtraManager.get().getGeoLocation(ncCallback, metaData);
	}

	public static void getReportingState(int categoryType, int actorType, int channelType,
										 Map<String, Object> reporter, Map<String, Object> abuser, Map<String, Object> extra,
										 NcCallback ncCallback) {
		getReportingState(categoryType, actorType, channelType, reporter, abuser, extra, ncCallback, null);
	}

	public static void getReportingState(int categoryType, int actorType, int channelType,
										 Map<String, Object> reporter, Map<String, Object> abuser, Map<String, Object> extra,
										 NcCallback ncCallback, MetaData metaData) {
		metaData = MetaData.get(metaData).setApiInfo(TAG, "getReportingState", NcDomain.NcExtra_GetReportingState);
		ncCallback = ApiLogHelper.wrap(ncCallback, metaData);

		Validate validate = new Validate(ncCallback, metaData);
		// A minimum of 1 rejects 0 and negative values for each of the three type arguments.
		validate.addValidator(new RangeValidator("categoryType", categoryType).setMin(1));
		validate.addValidator(new RangeValidator("actorType", actorType).setMin(1));
		validate.addValidator(new RangeValidator("channelId", channelType).setMin(1));
		validate.addValidator(new NotEmptyValidator("reporterInfo", reporter));
		validate.addValidator(new NotEmptyValidator("abuserInfo", abuser));
		// extra is not checked here, so an empty or null extra still reaches
		// ExtraManager.getReportingState.
		if (validate.isValid() == false) return;

		ExtraManager.get().getReportingState(categoryType, actorType, channelType, reporter, abuser, extra, ncCallback, metaData);
	}

	public static void report(int categoryType, int actorType, int channelType,
							  Map<String, Object> reporter, Map<String, Object> abuser, Map<String, Object> extra,
							  NcCallback ncCallback) {
		report(categoryType, actorType, channelType, reporter, abuser, extra, ncCallback, null);
	}

	public static void report(int categoryType, int actorType, int channelType,
							  Map<String, Object> reporter, Map<String, Object> abuser, Map<String, Object> extra,
							  NcCallback ncCallback, MetaData metaData) {
		metaData = MetaData.get(metaData).setApiInfo(TAG, "report", NcDomain.NcExtra_Report);
		ncCallback = ApiLogHelper.wrap(ncCallback, metaData);

		Validate validate = new Validate(ncCallback, metaData);
		validate.addValidator(new RangeValidator("categoryType", categoryType).setMin(1));
		validate.addValidator(new RangeValidator("actorType", actorType).setMin(1));
		validate.addValidator(new RangeValidator("channelId", channelType).setMin(1));
		validate.addValidator(new NotEmptyValidator("reporterInfo", reporter));
		validate.addValidator(new NotEmptyValidator("abuserInfo", abuser));
		// Unlike getReportingState, report also requires extra to be non-empty.
		validate.addValidator(new NotEmptyValidator("extraData", extra));
		if (validate.isValid() == false) return;

		ExtraManager.get().report(categoryType, actorType, channelType, reporter, abuser, extra, ncCallback, metaData);
	}

	public static void sendDeviceFactor(NcCallback ncCallback) {
		sendDeviceFactor(ncCallback, null);
	}

	public static void sendDeviceFactor(NcCallback ncCallback, MetaData metaData) {
		metaData = MetaData.get(metaData).setApiInfo(TAG, "sendDeviceFactor", NcDomain.NcExtra_SendDeviceFactor);
		ncCallback = ApiLogHelper.wrap(ncCallback, metaData);

		Validate validate = new Validate(ncCallback, metaData);
		if (validate.isValid() == false) return;

		ExtraManager.get().sendDeviceFactor(ncCallback, metaData);
	}

	/**
	 * Recommend the game to people on Google review on Google Play and go to Google play screen.
	 *
	 * @param activity The activity you want to set to display the Google Play Marketing screen.
	 * @param ncCallback The callback to be called when the listing app in Google Play is complete.
	 */
	public static void showGoodReviews(Activity activity, NcCallback ncCallback) {
		showGoodReviews(activity, ncCallback, null);
	}

	/**
	 * Recommend the game to people on Google review on Google Play and go to Google play screen.
	 *
	 * @param activity The activity you want to set to display the Google Play Marketing screen.
	 * @param ncCallback The callback to be called when the listing app in Google Play is complete.
	 * @param metaData Extra data item.
	 */
	public static void showGoodReviews(Activity activity, NcCallback ncCallback, MetaData metaData) {
		metaData = MetaData.get(metaData).setApiInfo(TAG, "showGoodReviews", NcDomain.NcExtra_ShowGoodReviews);
		ncCallback = ApiLogHelper.wrap(ncCallback, metaData);

		Validate validate = new Validate(ncCallback, metaData);
		// activity is the only argument checked; the callback is passed on as wrapped.
		validate.addValidator(new NotNullValidator("activity", activity));
		if (validate.isValid() == false) return;

		ExtraManager.get().showGoodReviews(activity, ncCallback, metaData);
	}
}

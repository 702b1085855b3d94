/*
 * Formats post creation times for display, either as absolute dates through SimpleDateFormat
 * patterns or as localized relative phrases built from string resources. The two timeline methods
 * compute the gap between now and the given time, pick the largest unit that fits, and fall back
 * to the absolute date formatters once the gap passes their limit. A separate helper parses a
 * millisecond ISO-style timestamp string into epoch milliseconds.
 */
package com.sybenex.sdk.community.ui.board;

import android.content.Context;
import android.text.format.DateUtils;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.utils.CLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BDateUtil {

	private static final String TAG = BDateUtil.class.getSimpleName();

	/**
	 * 글 작성시간 표시
	 * 예 ) 2017. 04. 15.
	 */
	public static String getDisplayCreatedTimeNoTimeType(long createdTime) {
		// A new SimpleDateFormat is built on each call, so nothing is shared between threads; it
		// uses the device's default locale and time zone.
		Date date = new Date(createdTime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy. MM. dd.");
		return format.format(date);
	}

	/**
	 * 글 작성시간 표시
	 * 예 ) 2017. 04. 15. 13:42
	 */
	public static String getDisplayCreatedTimeNormalType(long createdTime) {
		Date date = new Date(createdTime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy. MM. dd. HH:mm");
		return format.format(date);
	}

	/**
	 * 주어진 시간과 현재 시간과의 시간 간격을 구한후, 30일 이내면 상대 시간으로, 그 외에는 (yyyy. MM. dd.) 형식으로 만들어서 return 합니다.
	 */
	public static String getDisplayCreatedTimeTimeLineType(Context context, long createdTime) {
		// Any gap up to one second is shown as "under 1 sec", and that includes a negative gap
		// from a creation time that lies in the future.
		long currentTime = Calendar.getInstance().getTimeInMillis();

		long gap = currentTime - createdTime;

		if (gap <= DateUtils.SECOND_IN_MILLIS) {
			return context.getString(R.string.nc2_before, context.getString(R.string.nc2_under_1sec));
		} else if (gap <= DateUtils.MINUTE_IN_MILLIS) {
			// Integer division truncates, so a gap of 59,999 ms is shown as 59 seconds.
			return context.getString(R.string.nc2_before, context.getString(R.string.nc2_second, gap / DateUtils.SECOND_IN_MILLIS));
		} else if (gap <= DateUtils.HOUR_IN_MILLIS) {
			return context.getString(R.string.nc2_before, context.getString(R.string.nc2_minute, gap / DateUtils.MINUTE_IN_MILLIS));
		} else if (gap <= DateUtils.DAY_IN_MILLIS) {
			return context.getString(R.string.nc2_before, context.getString(R.string.nc2_hour, gap / DateUtils.HOUR_IN_MILLIS));
		} else if (gap <= 30 * DateUtils.DAY_IN_MILLIS) {
			return context.getString(R.string.nc2_before, context.getString(R.string.nc2_day, gap / DateUtils.DAY_IN_MILLIS));
		}

		return getDisplayCreatedTimeNoTimeType(createdTime);
	}

	/**
	 * 주어진 시간과 현재 시간과의 시간 간격을 구한후, 하루 이내면 상대 시간으로, 그 외에는 지정한 형식(yyyy. MM. dd. 또는 yyyy. MM. dd. HH:mm)으로 만들어서 return 합니다.
	 */
	public static String getDisplayCreatedTimeTimeLineType(Context context, long createdTime, boolean isShownDetailTime) {
		long currentTime = Calendar.getInstance().getTimeInMillis();

		long gap = currentTime - createdTime;

		// A future creation time skips the relative phrases and goes straight to the absolute
		// format.
		if (gap >= 0) {
			if (gap <= DateUtils.SECOND_IN_MILLIS) {
				return context.getString(R.string.nc2_before, context.getString(R.string.nc2_under_1sec));
			} else if (gap <= DateUtils.MINUTE_IN_MILLIS) {
				return context.getString(R.string.nc2_before, context.getString(R.string.nc2_second, gap / DateUtils.SECOND_IN_MILLIS));
			} else if (gap <= DateUtils.HOUR_IN_MILLIS) {
				return context.getString(R.string.nc2_before, context.getString(R.string.nc2_minute, gap / DateUtils.MINUTE_IN_MILLIS));
			} else if (gap <= DateUtils.DAY_IN_MILLIS) {
				return context.getString(R.string.nc2_before, context.getString(R.string.nc2_hour, gap / DateUtils.HOUR_IN_MILLIS));
			}
		}

		// Gaps over one day reach this point, and so do negative ones; the flag then decides
		// whether the time of day is shown.
		if (isShownDetailTime) {
			return getDisplayCreatedTimeNormalType(createdTime);
		} else {
			return getDisplayCreatedTimeNoTimeType(createdTime);
		}
	}

	/**
	 * Returns 0 when the string does not match the pattern; the parse error is only logged.
	 */
	public static long timestampToMillisec(String timestamp) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		try {
			inputFormat.setTimeZone(TimeZone.getTimeZone(Locale.getDefault().toString()));
			Date date = inputFormat.parse(timestamp);
			return date.getTime();
		} catch (ParseException e) {
			CLog.e(TAG, e);
		}

		return 0;
	}
}

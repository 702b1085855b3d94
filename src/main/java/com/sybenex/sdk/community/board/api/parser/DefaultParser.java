/*
 * Maps the whole response to cls with gson(); on any exception it logs the class name and source
 * and returns null.
 */
package com.sybenex.sdk.community.board.api.parser;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.utils.CLog;

public class DefaultParser extends Nc2Parser {

	private static final String TAG = DefaultParser.class.getSimpleName();

	@Override
	public <T> T parse(Class<T> cls, String data) {
		try {
			return gson().fromJson(data, cls);
		} catch (Exception e) {
			CLog.e(TAG, "Exception - class : %s , source : %s", cls.getName(), data);
			return null;
		}
	}
}

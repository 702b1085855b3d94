/*
 * Describes one API call as data and turns it into request work on each call. The constructor
 * loads the parser class once and fills defaultValues. doWork then reads the caller's Nc2NeApi
 * params to fill $-prefixed placeholders in the output type, base URL and paths, and adds each
 * listed parameter found in params or in the defaults. It pairs the built request with a new
 * parser instance when one can be created.
 */
package com.sybenex.sdk.community.board.api.ne.samples;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApiWork;
import com.sybenex.sdk.community.board.api.ne.Nc2NeRequest;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * AlarmAll passes empty default arrays, so only parameters present in the caller's map are added.
 */
enum GeneratedApiSample {
	AlarmAll("com.sybenex.sdk.community.board.api.Nc2Alarm$AlarmList",
			new String[]{"mark_as_read", "filter", "language"}, new String[]{"mark_as_read", "filter", "language"},
			new String[]{"notice", "v1.0", "my", "notices"}, RuntimeEnvironment.APIGATE_URL, "GET",
			"com.sybenex.sdk.community.board.api.parser.AlarmParser", new String[]{}, new String[]{});


	String outputType;
	String baseUrl;
	String method;
	String[] params;
	String[] requiredParams;

	String[] paths;
	Map<String, String> defaultValues = new HashMap<>();

	/**
	 * Stays null when no name is given or the class is not found; doWork then builds the work
	 * without a parser.
	 */
	Class customParser = null;

	GeneratedApiSample(String outputType, String[] params, String[] requiredParams, String[] paths, String baseUrl, String method, String customParser) {
		this(outputType, params, requiredParams, paths, baseUrl, method, customParser, null, null);
	}

	GeneratedApiSample(String outputType, String[] params, String[] requiredParams, String[] paths, String baseUrl, String method, String customParser, String[] defKeys, String[] defValues) {
		this.outputType = outputType;
		this.params = params;
		this.requiredParams = requiredParams;
		this.paths = paths;
		this.baseUrl = baseUrl;
		this.method = method;
		if (customParser != null && !customParser.trim().equals("")) {
			try {
				Class cl = Class.forName(customParser);
				this.customParser = cl;
			} catch (ClassNotFoundException ignored) {
			}
		}
		// Keys and values pair by index, so defValues needs at least defKeys.length entries; a
		// repeated key keeps its last value.
		if (defValues != null && defKeys != null) {
			for (int i = 0; i < defKeys.length; i++) {
				String key = defKeys[i];
				String val = defValues[i];
				defaultValues.put(key, val);
			}
		}

	}

	/**
	 * Builds the request work for this API from the call's parameters.
	 *
	 * @param api Nc2NeApi Object
	 * @return Nc2NeApiWork
	 */
	public <T> Nc2NeApiWork<T> doWork(Nc2NeApi api) {
		String mOutputType = outputType;
		String mBaseUrl = baseUrl;
		// A $-prefixed value names a caller parameter: "$type" with params {type: X} gives X,
		// while an absent key leaves the literal "$type" in place.
		if (outputType != null && outputType.startsWith("$")) {
			String param = outputType.substring(1);
			if (api.params.containsKey(param)) {
				mOutputType = api.params.get(param).toString();
			}
		}
		if (baseUrl != null && baseUrl.startsWith("$")) {
			String param = baseUrl.substring(1);
			if (api.params.containsKey(param)) {
				mBaseUrl = api.params.get(param).toString();
			}
		}

		String[] mPaths = new String[paths.length];
		for (int i = 0; i < mPaths.length; i++) {
			String path = paths[i];
			if (path != null) {
				// Paths resolve the same way, and a null value also keeps the literal; {"notice",
				// "$id"} with id=7 becomes {"notice", "7"}.
				if (path.startsWith("$")) {
					Object pathValue = api.params.get(path.substring(1));
					String pathOverride = null;
					if (pathValue != null) {
						pathOverride = pathValue.toString();
					}
					path = pathOverride != null ? pathOverride : path;
				}
				mPaths[i] = path;
			}
		}
		Nc2NeRequest.JBuilder builder = new Nc2NeRequest.JBuilder<>(ActionUtils.classFromName(mOutputType))
				.baseUrl(mBaseUrl)
				.paths(mPaths)
				.httpMethod(method);
		NeNetworkCallBack callBack = api.callBack;
		if (callBack != null) builder.callBack(callBack);

		if (params != null) {
			for (String param : params) {
				Object pParam = null;
				// A key present with a null value is skipped, not defaulted; defaults apply only
				// when the key is absent.
				if (api.params.containsKey(param)) {
					Object pValue = api.params.get(param);
					if (pValue != null) {
						pParam = pValue;
					} else {
						continue;
					}
				} else if (defaultValues.containsKey(param)) {
					pParam = defaultValues.get(param);
				} else {
					continue;
				}
				builder.addParam(param, pParam);
			}
		}
		Nc2Parser customParser = null;
		if (this.customParser != null) {
			try {
				// A new parser is made on each call; if creating it fails, the work is built from
				// the request alone.
				customParser = (Nc2Parser) this.customParser.newInstance();
			} catch (Exception e) {

			}
		}
		if (customParser != null) {
			return new Nc2NeApiWork<>(
					builder.build(), customParser
			);
		}
		return new Nc2NeApiWork<>(
				builder.build()
		);
	}

	static class ActionUtils {
		static Class classFromName(String name) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
			}
			return null;
		}
	}

}

/*
 * Loads JSON color themes from the app's assets under "theme/", keeps them in static maps keyed by
 * file name, and paints view trees with the active one. initialize builds the ordered path list
 * (the two built-in files first, then extra ones), initializeInternal parses each file through
 * parseTheme and drops the ones that fail, then picks the current theme. apply walks a view and
 * its descendants, reads a JSON tag on each view and passes the named color keys to the theme
 * holder. Until a current theme is chosen, the getters return defaults or null.
 */
package com.sybenex.sdk.community.ui.iu.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.utils.DeviceUtils;
import com.sybenex.sdk.community.ui.board.ui.MainMenuIconStyle;
import com.sybenex.sdk.community.ui.iu.common.IUPreference;
import com.sybenex.sdk.community.utils.CLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IUTheme {
	private static final String TAG = "IUTheme";
	private static String[] internalThemes = {"common_white.json", "common_black.json"};
	/**
	 * The single shared active theme; isInitialized only tests this for null, so setting it is
	 * what marks the class as ready.
	 */
	private static IUThemeHolder currentTheme;
	private static Gson gson;
	/**
	 * Parsed themes keyed by asset file name, while themePaths keeps their order for getTheme(int)
	 * and for the fallback to index 0.
	 */
	private static Map<String, IUThemeHolder> themes = new HashMap<>();
	private static List<String> themePaths = new ArrayList<>();

	/**
	 * Adds one state entry to a named color list and creates the list on first use. If any
	 * existing entry has a key equal to the state name, nothing is added. A "checked" state also
	 * adds a "selected" entry with the same color: before the checked entry when the list already
	 * exists, after it when the list is new.
	 */
	private static void addColorSet(IUThemeHolder iuThemeInfo, String name, String state, Map<String, String> colorState) {
		if (iuThemeInfo.colorSources.containsKey(name)) {
			List<Map<String, String>> colorStateList = iuThemeInfo.colorSources.get(name);
			for (Map<String, String> hasState : colorStateList) {
				if (hasState.containsKey(state)) {
					return;
				}
			}
			if ("checked".equals(state)) {
				activeToSelected(colorStateList, colorState.get("color"));
			}
			colorStateList.add(colorState);
		} else {
			List<Map<String, String>> colorStateList = new ArrayList<>();
			colorStateList.add(colorState);
			if ("checked".equals(state)) {
				activeToSelected(colorStateList, colorState.get("color"));
			}
			iuThemeInfo.colorSources.put(name, colorStateList);
		}
	}

	private static void activeToSelected(List<Map<String, String>> colorStateList, String color) {
		Map<String, String> selectedState = new HashMap<>();
		selectedState.put("state", "selected");
		selectedState.put("color", color);
		colorStateList.add(selectedState);
	}

	public static void apply(View view) {
		apply(null, view);
	}

	/**
	 * A null view does nothing. If no theme is loaded yet, it initializes from the view's context
	 * and gives up if that still yields none. The resolved holder is passed down the recursion, so
	 * the whole subtree uses one theme.
	 */
	public static void apply(IUThemeHolder holder, View view) {
		if (view == null) {
			return;
		}

		if (!isInitialized()) {
			initialize(view.getContext());
			if (!isInitialized())
				return;
		}

		IUThemeHolder themeHolder = holder;
		if (themeHolder == null) {
			themeHolder = currentTheme;
		}

		// Only a String tag counts as theme data; a tag of any other type is skipped, but the
		// children are still visited.
		String data = view.getTag() instanceof String ? (String) view.getTag() : null;
		if (!TextUtils.isEmpty(data)) {
			Map[] entries = null;
			try {
				// Expects a JSON array of single-key objects, e.g.
				// [{"BTBackground":"shapeContents"},{"BTIcon":"iconArrow"}].
				entries = gson().fromJson(data, Map[].class);
			} catch (JsonSyntaxException e) {
				entries = null;
			}
			// A String tag that is not such an array returns before the child loop, so that view's
			// descendants are not themed either.
			if (entries == null) {
				CLog.w(TAG, String.format("%s has tag. But It is not tag of IUTheme. [%s]", view.toString(), data));
				return;
			}

			String BT_BACKGROUND = null;
			String BT_BACKGROUND_IMAGE = null;
			String BT_TEXT = null;
			String BT_TEXT_HINT = null;
			String BT_ICON = null;
			String BT_STROKE = null;
			String BT_SHAPE = null;

			// Only the first matching key in this chain is read from each object, so an object
			// with two keys gives one value. A later object with the same key overwrites an
			// earlier one. Values are lowercased to match the lowercase names built in parseTheme.
			for (Map e : entries) {
				if (e.containsKey("BTBackground")) {
					BT_BACKGROUND = ((String) e.get("BTBackground")).toLowerCase();
				} else if (e.containsKey("BTBackgroundImage")) {
					BT_BACKGROUND_IMAGE = ((String) e.get("BTBackgroundImage")).toLowerCase();
				} else if (e.containsKey("BTText")) {
					BT_TEXT = ((String) e.get("BTText")).toLowerCase();
				} else if (e.containsKey("BTTextHint")) {
					BT_TEXT_HINT = ((String) e.get("BTTextHint")).toLowerCase();
				} else if (e.containsKey("BTIcon")) {
					BT_ICON = ((String) e.get("BTIcon")).toLowerCase();
				} else if (e.containsKey("BTShape")) {
					BT_SHAPE = ((String) e.get("BTShape")).toLowerCase();
				} else if (e.containsKey("BTStroke")) {
					BT_STROKE = ((String) e.get("BTStroke")).toLowerCase();
				}
			}

			// The shape value is only used together with a background key.
			if (!TextUtils.isEmpty(BT_BACKGROUND)) {
				themeHolder.applyBackground(view, BT_BACKGROUND, BT_SHAPE);
			}
			if (!TextUtils.isEmpty(BT_BACKGROUND_IMAGE)) {
				themeHolder.applyBackgroundImage(view, BT_BACKGROUND_IMAGE);
			}
			if (!TextUtils.isEmpty(BT_TEXT)) {
				themeHolder.applyText(view, BT_TEXT);
			}
			if (!TextUtils.isEmpty(BT_TEXT_HINT)) {
				themeHolder.applyTextHint(view, BT_TEXT_HINT);
			}
			if (!TextUtils.isEmpty(BT_ICON)) {
				themeHolder.applyIcon(view, BT_ICON);
			}
		}

		// Recurses depth-first so nested layouts get the same theme.
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); ++i) {
				apply(themeHolder, vg.getChildAt(i));
			}
		}
	}

	/**
	 * Turns a colorHex "#RRGGBB" plus a 0.0–1.0 alpha into the "#AARRGGBB" form that
	 * Color.parseColor accepts. For alpha 0.5: 50 → 50*255/100 = 127 → "7f" → "#7fRRGGBB". Alpha
	 * 1.0 gives "ff". Alpha 0.05 gives 12 → "c", padded to "0c".
	 */
	private static String convertedColor(Map<String, Object> map) {
		String color = map.get("colorHex").toString();
		int alpha = (int) ((Double) map.get("alpha") * 100.0);
		int convertedAlpha = alpha*255/100;
		String hexValue = Integer.toHexString(convertedAlpha);
		// Both branches pad any value below 16 to two hex digits.
		if (convertedAlpha >= 10 && convertedAlpha <= 15) {
			hexValue = "0" + hexValue;
		} else if (convertedAlpha < 10) {
			hexValue = "0" + hexValue;
		}
		return String.format("#%s%s", hexValue, color.substring(1));
	}

	public static String getBi() {
		return (RuntimeEnvironment.env.theme != null && !TextUtils.isEmpty(RuntimeEnvironment.env.theme.getBi()))
				? RuntimeEnvironment.env.theme.getBi() : null;
	}

	public static IUThemeHolder getCurrentTheme() {
		return currentTheme;
	}

	/**
	 * Falls back to BASIC_LINE when no theme is loaded or the environment sets no icon style.
	 */
	public static MainMenuIconStyle getIconStyle() {
		if (!isInitialized()) {
			return MainMenuIconStyle.BASIC_LINE;
		}
		return (RuntimeEnvironment.env.theme != null && !TextUtils.isEmpty(RuntimeEnvironment.env.theme.iconStyle))
				? MainMenuIconStyle
				.get(RuntimeEnvironment.env.theme.iconStyle) : MainMenuIconStyle.BASIC_LINE;
	}

	public static String getName() {
		return isInitialized() ? currentTheme.getName() : null;
	}

	/**
	 * Position follows themePaths order; an out-of-range position throws
	 * IndexOutOfBoundsException.
	 */
	public static IUThemeHolder getTheme(int position) {
		return themes.get(themePaths.get(position));
	}

	public static IUThemeHolder getTheme(String fileName) {
		return themes.get(fileName);
	}

	/**
	 * Returns 0 (fully transparent) before initialization.
	 */
	public static int getThemeColor(String colorName) {
		if (!isInitialized())
			return 0x0;

		return currentTheme.getThemeColor(colorName);
	}

	public static String getThemeColorHex(String colorName) {
		// colorHex keys keep their original case, unlike the lowercased keys used for colors and
		// colorSources.
		return isInitialized() ? currentTheme.colorHex.get(colorName) : null;
	}

	public static int getThemeCount() {
		return themes == null ? 0 : themes.size();
	}

	public static String getWebName() {
		return isInitialized() ? getName() : null;
	}

	public static String getWebThemeJson(Context context) {
		if (!isInitialized()) {
			return null;
		}
		return currentTheme.getWebThemeJson(context);
	}

	private static Gson gson() {
		if (gson == null) {
			gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
		}
		return gson;
	}

	public static void initialize(Context context) {
		initialize(context, null);
	}

	public static void initialize(Context context, String initialTheme) {
		initialize(context, null, initialTheme);
	}

	/**
	 * Re-initializing clears every theme first, so holders from an earlier call stay out of the
	 * maps. An extra name equal to a built-in file is skipped, but duplicates among the extras are
	 * added twice. Any exception in the loop is swallowed.
	 */
	public static void initialize(Context context, String[] extraThemes, String initialTheme) {
		if (isInitialized()) {
			themes.clear();
			themePaths.clear();
			currentTheme = null;
		}

		Collections.addAll(themePaths, internalThemes);
		try {
			List<String> asList = Arrays.asList(internalThemes);
			if (extraThemes != null) {
				for (String p : extraThemes) {
					if (!asList.contains(p)) {
						themePaths.add(p);
					}
				}
			}
		} catch (Exception e) {
		}
		initializeInternal(context, initialTheme);
	}

	private static void initializeInternal(Context context, String initialTheme) {
		List<String> invalidFiles = new ArrayList<>();
		for (String fileName : themePaths) {
			try {
				// Any failure here moves the file to invalidFiles: a missing asset, bad JSON, or a
				// missing "name" or "color".
				IUThemeHolder theme = parseTheme(fileName, DeviceUtils.readIs(context.getAssets().open(String.format("theme/%s", fileName))));
				themes.put(fileName, theme);
			} catch (Exception e) {
				invalidFiles.add(fileName);
				CLog.e(TAG, String.format("Found invalid theme file %s", fileName));
			}
		}
		// Removal runs after the loop, because removing from themePaths while iterating it would
		// throw ConcurrentModificationException.
		for (String fileName : invalidFiles) {
			if (themePaths.contains(fileName)) {
				themePaths.remove(fileName);
			}
		}
		// The theme is chosen in this order: the saved preference, then the requested name, then
		// the first valid path. If every file failed, themePaths is empty and get(0) throws.
		String saved = IUPreference.getString(context, "KEY_SAVED_THEME");
		if (setTheme(saved)) {
			return;
		}
		if (setTheme(initialTheme)) {
			return;
		}
		setTheme(themePaths.get(0));
	}

	public static boolean isInitialized() {
		return currentTheme != null;
	}

	/**
	 * Colors are nested as domain → prefix → state objects. A prefix with one state entry becomes
	 * a plain int in colors under lowercased domain+prefix, e.g. "shape"+"Contents" →
	 * "shapecontents". A prefix with several states becomes a state list in colorSources.
	 */
	private static synchronized IUThemeHolder parseTheme(String fileName, String themeJson) throws JSONException {
		IUThemeHolder info = new IUThemeHolder();
		info.fileName = fileName;
		info.theme = new JSONObject(themeJson);
		info.name = info.theme.getString("name");
		JSONObject json = info.theme.getJSONObject("color");
		Map colors = gson().fromJson(json.toString(), Map.class);
		for (Object domain : colors.keySet()) {
			Map prefixes = (Map) colors.get(domain);
			for (Object prefix : prefixes.keySet()) {
				Map colorMap = (Map) prefixes.get(prefix);

				// The single entry is always read as "normal"; any other key gives null here,
				// which throws and rejects the whole file.
				if (colorMap.size() == 1) {
					// {"도메인":
					//	{"접두어":
					//	    { "normal" : {
					//	        "colorHex": "Hex 색상 코드",
					//	        "alpha": 알파값 (0.0 ~ 1.0)
					//	    }
					//	}
					//  }
					String name = domain + "" + prefix;
					Map colorInfo = (Map) colorMap.get("normal");
					info.colors.put(name.toLowerCase(), Color.parseColor(convertedColor(colorInfo)));
					info.colorHex.put(name, colorInfo.get("colorHex").toString());
					continue;
				}

				// "touch" and "inversion" also get their own lists under name+"touch" and
				// name+"inversion", separate from the base name's list.
				if (colorMap.containsKey("touch")) {
					// {"도메인":
					//	{"접두어":
					//	    { "touch" : {
					//	        "colorHex": "Hex 색상 코드",
					//	        "alpha": 알파값 (0.0 ~ 1.0)
					//	    }
					//	}
					//  }
					String name = domain + "" + prefix + "touch";
					Map touch = (Map) colorMap.get("touch");
					Map<String, String> data = new HashMap<>();
					data.put("state", "pressed");
					data.put("color", convertedColor(touch));
					addColorSet(info, name.toLowerCase(), "pressed", data);
					info.colorHex.put(name, touch.get("colorHex").toString());
				}
				if (colorMap.containsKey("inversion")) {
					String name = domain + "" + prefix + "inversion";
					Map inversion = (Map) colorMap.get("inversion");
					Map<String, String> data = new HashMap<>();
					data.put("state", "default");
					data.put("color", convertedColor(inversion));
					addColorSet(info, name.toLowerCase(), "default", data);
					info.colorHex.put(name, inversion.get("colorHex").toString());
				}

				// Maps each state key to a state label in the base name's list. "inversion" and
				// unknown keys fall through and add nothing here. Only "normal" writes colorHex
				// for the base name.
				for (Object stateName : colorMap.keySet()) {
					String name = domain + "" + prefix;
					Map state = (Map) colorMap.get(stateName);
					Map<String, String> data = new HashMap<>();
					
					int index = -1;
					switch (stateName.toString()) {
					case "normal":
						index = 0;
						break;

					case "active":
						index = 1;
						break;

					case "disable":
						index = 2;
						break;

					case "touch":
						index = 3;
						break;

					default:
						break;
					}
					switch (index) {
					case 0:
						data.put("state", "default");
						data.put("color", convertedColor(state));
						addColorSet(info, name.toLowerCase(), "default", data);
						info.colorHex.put(name, state.get("colorHex").toString());
						break;

					case 1:
						data.put("state", "checked");
						data.put("color", convertedColor(state));
						addColorSet(info, name.toLowerCase(), "checked", data);
						break;

					case 2:
						data.put("state", "disable");
						data.put("color", convertedColor(state));
						addColorSet(info, name.toLowerCase(), "disable", data);
						break;

					case 3:
						// For the "contents" prefix, touch is left out of the base list (continue
						// moves to the next state), though its separate "...touch" list was
						// already built above.
						if ("contents".equalsIgnoreCase(prefix.toString())) {
							continue;
						}
						data.put("state", "pressed");
						data.put("color", convertedColor(state));
						addColorSet(info, name.toLowerCase(), "pressed", data);
						break;

					default:
						break;
					}
				}

			}
		}
		// The logged count is the number of state lists plus single colors.
		CLog.d(TAG, String.format("IUTheme loaded %s color set", info.fileName + " / " + (info.colorSources.size() + info.colors.size())));
		return info;
	}

	/**
	 * The name is trimmed before lookup. On a miss the current theme stays as it was and false is
	 * returned, which lets initializeInternal try the next candidate.
	 */
	public static boolean setTheme(String fileName) {
		if (!TextUtils.isEmpty(fileName) && themes.containsKey(fileName.trim())) {
			currentTheme = themes.get(fileName.trim());
			return true;
		}
		CLog.e(TAG, String.format("MISSING THEME: %s", fileName));
		return false;
	}

	/**
	 * Before initialization both colors resolve to 0.
	 */
	public static void setThemedSwipeRefreshLayout(SwipeRefreshLayout mSwipeRefreshLayout) {
		mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(IUTheme.getThemeColor("shapeContents"));
		mSwipeRefreshLayout.setColorSchemeColors(IUTheme.getThemeColor("iconArrow"));
	}

	/**
	 * Needs a current theme, since unlike the getters it has no isInitialized check.
	 */
	public static void setTintDrawable(Drawable drawable, String colorName) {
		currentTheme.setTintDrawable(drawable, colorName);
	}
}

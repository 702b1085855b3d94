package com.sybenex.sdk.community.ui.iu.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.utils.CLog;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <pre>
 * desc   : 테마 holder
 * </pre>
 */
public class IUThemeHolder {

    /**
     * Holds one loaded theme. Single colours are kept in colors and state-based selectors in
     * colorSources, both keyed by lowercase colour name.
     */
    private static final String TAG = "IUThemeHolder";
    // 소문자 key 별 단일 color 값
    public Map<String, Integer> colors;
    // key 별 color hex 값
    public Map<String, String> colorHex;
    // state 별 color 목록을 가지는 color 속성
    public Map<String, List<Map<String, String>>> colorSources;
    // 테마 파일명
    public String fileName;
    // theme name
    public String name;
    // 테마 json 내용
    public JSONObject theme;

    /**
     * The maps start empty. Until they are filled, color() returns 0 and colors() returns a
     * transparent list.
     */
    public IUThemeHolder() {
        this.colors = new HashMap<>();
        this.colorHex = new HashMap<>();
        this.colorSources = new HashMap<>();
    }

    /**
     * 색 정보가 없을 때 사용하는 투명 ColorStateList
     */
    private ColorStateList emptyList() {
        // This is a single {0} spec, which matches every state, paired with transparent. Missing
        // keys therefore draw nothing instead of failing.
        int[][] empty = (int[][]) Array.newInstance(int.class, 1, 1);
        empty[0][0] = 0;
        int[] color = new int[1];
        color[0] = Color.TRANSPARENT;
        return new ColorStateList(empty, color);
    }

    /**
     * 1. key 가 colorSource 를 가진 color 인 경우 state 별로 다른 색을 갖는 selector 를 배경으로 적용
     * 2. value 가 있으면 ex) floating 등 view 에 따라 배경이 달라야 하는 특수 케이스 대응
     * <p>
     *
     * @param view  배경을 설정하고자 하는 View 객체
     * @param key   appBgColor (color key)
     * @param value floating           (배경 종류)
     */
    public void applyBackground(View view, String key, String value) {
        // key : view 에 설정 시키고 싶은 value string
        key = key.toLowerCase();
        // With no background kind, the colour key alone decides the background. A selector key
        // becomes a StateListDrawable, and any other key a flat colour.
        if (TextUtils.isEmpty(value)) {
            // color selector 의 경우 아래와 같은 형식을 갖는다.
            //
            // "bgColor2": [
            //      { "state": "default", "color": "#dbdae4"},
            //      { "state": "pressed", "color": "#dbd0e4"},
            //      { "state": "disable", "color": "#dbe4d3"}
            // ]
            if (colorSources.get(key) != null) {
                // makeSelector sorts this stored list in place, so "default" entries end up last
                // in colorSources.
                view.setBackground(makeSelector(colorSources.get(key)));
            } else {
                view.setBackgroundColor(color(key));
            }
            return;
        }

        // The background kind picks the base shape below. The colour for key is applied to it
        // afterwards.
        GradientDrawable drawable = null;
        if ("floating".equalsIgnoreCase(value)) {
            drawable = floatingBackground(view.getContext());
        } else if ("floatingWrite".equalsIgnoreCase(value)) {
            drawable = floatingWriteBackground(view.getContext());
        } else if ("circle".equalsIgnoreCase(value)) {
            drawable = circleBackground(view.getContext());
        } else if ("profileCircle".equalsIgnoreCase(value)) {
            drawable = profileCircleBackground(view.getContext());
        } else if ("checkbox".equalsIgnoreCase(value)) {
            drawable = checkBoxBackground(view.getContext());
        } else if ("topNotice".equalsIgnoreCase(value)) {
            drawable = topNoticeBackground(view.getContext());
        } else if ("profileSetting".equalsIgnoreCase(value)) {
            drawable = profileSetting(view.getContext());
        } else if ("themeSelected".equalsIgnoreCase(value)) {
            drawable = themeSelected(view.getContext());
        } else if ("widgetExtension".equalsIgnoreCase(value)) {
            drawable = widgetExtension(view.getContext());
        } else if ("widgetDot".equalsIgnoreCase(value)) {
            drawable = widgetDot(view.getContext());
        } else if ("widget".equalsIgnoreCase(value)) {
            drawable = widget(view.getContext());
        } else if ("circleButton".equalsIgnoreCase(value)) {
            drawable = circleButton(view.getContext());
        } else if ("calendarEvent".equalsIgnoreCase(value)) {
            drawable = calendarEvent(view.getContext());
        } else if ("invitationMember".equalsIgnoreCase(value)) {
            drawable = invitationMember(view.getContext());
        } else if ("calendarDoInvitation".equalsIgnoreCase(value)) {
            drawable = calendarDoInvitation(view.getContext());
        }

        // Below API 21 a GradientDrawable takes only one int colour. A selector is reduced to the
        // colour for state {0}, which is its "default" or catch-all colour.
        drawable.mutate();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (colorSources.containsKey(key)) {
                drawable.setColor(colors(key).getColorForState(new int[]{0}, 0));
            } else {
                drawable.setColor(color(key));
            }
        } else {
            if (colorSources.containsKey(key)) {
                drawable.setColor(colors(key));
            } else {
                drawable.setColor(color(key));
            }
        }
        view.setBackground(drawable);
    }

    /**
     * view 의 배경 drawable 에 파라미터로 넘어온 색 값에 대해 tint 를 적용한다.
     *
     * @param value       배경에 tint 를 적용시키려는 view 객체
     * @param colorSource tint 적용시킬 색 값
     */
    public void applyBackgroundImage(View value, String colorSource) {
        Drawable backgroundDrawable = value.getBackground();

        if (backgroundDrawable == null) {
            // Without an existing background there is nothing to tint, so the call only logs a
            // warning.
            CLog.w(TAG, "BTBackgroundImage required Drawable");
        } else {
            colorSource = colorSource.toLowerCase();
            // Below API 21 tinting is done with a single-colour SRC_IN filter on a mutated copy. A
            // selector key uses its default colour.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                boolean colorSelector = colorSources.containsKey(colorSource);
                backgroundDrawable.mutate().setColorFilter(
                        colorSelector ? colors(colorSource).getColorForState(new int[]{0}, 0) : color(colorSource),
                        PorterDuff.Mode.SRC_IN
                );
            } else {
                if (colorSources.containsKey(colorSource)) {
                    // From API 21 the full ColorStateList is applied, so the background follows
                    // the view's state.
                    backgroundDrawable.mutate().setTintList(colors(colorSource));
                } else {
                    backgroundDrawable.mutate().setTint(color(colorSource));
                }
            }
        }
    }

    /**
     * 이미지 뷰에 대해 아이콘 이미지에 대한 tint 색깔을 적용한다.
     *
     * @param target 색깔을 적용시키려는 image view 객체
     * @param key    tint 적용시킬 색 값
     */
    public void applyIcon(View target, String key) {
        // Lowercased because setTintDrawable and the colour maps work with lowercase keys.
        key = key.toLowerCase();

        if (target instanceof ImageView) {
            ImageView iconImageView = ((ImageView) target);
            Drawable iconDrawable = iconImageView.getDrawable();
            // An ImageView with no image gets no tint, only a warning.
            if (iconDrawable == null) {
                CLog.w(TAG, "BTIcon required Drawable");
            } else {
                // mutate 로 해당 drawable 재사용시 문제 없을 수 있게 한다.
                setTintDrawable(iconDrawable, key);
            }
        } else {
            CLog.w(TAG, String.format("[%s] is not ImageView", target.getClass().getSimpleName()));
        }
    }

    /**
     * 텍스트 뷰 객체에 대해 font color 적용
     */
    public void applyText(View target, String value) {
        // Lowercased so the colorSources check matches the stored lowercase keys.
        value = value.toLowerCase();

        if (target instanceof TextView) {
            boolean colorSelector = colorSources.containsKey(value);
            if (colorSelector) {
                ((TextView) target).setTextColor(colors(value));
            } else {
                ((TextView) target).setTextColor(color(value));
            }
        } else {
            CLog.w(TAG, String.format("[%s] is not TextView", target.getClass().getSimpleName()));
        }
    }

    /**
     * 텍스트 뷰 hint 색 변경
     */
    public void applyTextHint(View target, String key) {
        key = key.toLowerCase();
        if (target instanceof TextView) {
            boolean containsKey = colorSources.containsKey(key);
            if (containsKey) {
                ((TextView) target).setHintTextColor(colors(key));
            } else {
                ((TextView) target).setHintTextColor(color(key));
            }
        } else {
            CLog.w(TAG, String.format("[%s] is not TextView", target.getClass().getSimpleName()));
        }
    }

    public GradientDrawable calendarDoInvitation(Context context) {
        GradientDrawable box = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_view_dot_border_rect);
        // This converts 1dp to pixels with the system density, and the int cast truncates. At
        // density 2.75 the stroke is 2px. The dashes are then 4px long with 2px gaps.
        int size = (int) (1 * Resources.getSystem().getDisplayMetrics().density);
        box.setStroke(size, getThemeColor("shapeLine"), size * 2, size);
        return box;
    }

    public GradientDrawable calendarEvent(Context context) {
        GradientDrawable box = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_calendar_event);
        // A zero-width stroke leaves the shape with no visible border.
        box.setStroke(0, 0);
        return box;
    }

    public GradientDrawable checkBoxBackground(Context context) {
        return (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_checkbox_rect);
    }

    public GradientDrawable circleBackground(Context context) {
        return (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_news);
    }

    public GradientDrawable circleButton(Context context) {
        GradientDrawable box = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_circle_border);
        // This is 1dp truncated to whole pixels, using the same conversion as the other bordered
        // shapes.
        int size = (int) (1 * Resources.getSystem().getDisplayMetrics().density);
        box.setStroke(size, getThemeColor("iconArrow"));
        return box;
    }

    /**
     * key 값에 해당하는 색의 value 값을 가져온다.
     *
     * @param key 해당 색 속성의 key 값
     * @return color
     */
    protected int color(String key) {
        // An empty or unknown key gives 0, which is fully transparent.
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        // Keys in colors are looked up in lowercase, so entries must be stored with lowercase
        // keys.
        key = key.toLowerCase();
        boolean containsKey = colors.containsKey(key);
        if (!containsKey) {
            return 0;
        }
        return colors.get(key);
    }

    /**
     * color selector 타입의 경우 파라미터로 넘어온 색 이름에 해당하는 ColorStateList 객체를 반환한다.
     *
     * @param key color selector 타입의 경우 그 속성 이름
     * @return ColorStateList 객체
     */
    protected ColorStateList colors(String key) {
        if (TextUtils.isEmpty(key)) {
            return emptyList();
        }
        // Lowercased to match how colorSources keys are stored.
        key = key.toLowerCase();
        if (!colorSources.containsKey(key)) {
            return emptyList();
        }
        List<Map<String, String>> mapList = colorSources.get(key);
        return makeColorSelector(mapList);
    }

    public GradientDrawable floatingBackground(Context context) {
        GradientDrawable borderDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_round_corner_rect);
        int size = (int) (1 * Resources.getSystem().getDisplayMetrics().density);
        borderDrawable.setStroke(size, getThemeColor("shapeFloatingLine"));
        return borderDrawable;
    }

    public GradientDrawable floatingWriteBackground(Context context) {
        GradientDrawable borderDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_round_corner_rect_write);
        int size = (int) (1 * Resources.getSystem().getDisplayMetrics().density);
        borderDrawable.setStroke(size, getThemeColor("shapeFloatingKeyLine"));
        return borderDrawable;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return name;
    }

    /**
     * 단일 색 또는 color selector 의 enabled 상태 색을 반환한다. 없으면 -1.
     *
     * @param key color key
     * @return color value
     */
    public int getThemeColor(String key) {
        key = key.toLowerCase();
        if (colors.containsKey(key)) {
            return color(key);
        } else if (colorSources.containsKey(key)) {
            // -1 marks "no enabled colour found", and the default colour is used instead. Opaque
            // white (0xFFFFFFFF) is also -1, so a white enabled colour takes the same fallback.
            // The -1 returned for a missing key is likewise opaque white.
            int color = colors(key).getColorForState(new int[]{android.R.attr.state_enabled}, -1);
            if (color == -1) {
                return colors(key).getDefaultColor();
            } else {
                return color;
            }
        } else {
            return -1;
        }
    }

    public String getWebThemeJson(Context context) {
        return theme.toString();
    }

    public GradientDrawable invitationMember(Context context) {
        GradientDrawable box = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_view_border_rect);
        int size = (int) (1 * Resources.getSystem().getDisplayMetrics().density);
        box.setStroke(size, getThemeColor("shapeBasicLine"));
        return box;
    }

    /**
     * color selector 형식에 대해 checkbox, switch, selector 등
     * UI 구성을 위한 State 별 색상 지정 Color 값 파싱인데요 아래와 같은 형식으로 들어옵니다
     *
     * "bgColor2": [
     *  { "state": "default", "color": "#dbdae4"},
     *  { "state": "pressed", "color": "#dbd0e4"},
     *  { "state": "disable", "color": "#dbe4d3"}
     * ]
     *
     * @param selectorMapList colorSource 에 대한 정보를 갖는 Map 배열 객체
     * @return ColorStateList 객체 반환
     */
    public ColorStateList makeColorSelector(List<Map<String, String>> selectorMapList) {
        if (selectorMapList == null) {
            return null;
        }
        // default 상태를 뒤로 정렬
        Collections.sort(selectorMapList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> first, Map<String, String> second) {
                // Returning 1 whenever the first item is "default" moves "default" entries behind
                // every other state. A spec of {0} matches any state, and ColorStateList uses the
                // first spec that matches. A "default" spec placed earlier would hide every state
                // listed after it. The sort reorders the caller's list in place, so lists held in
                // colorSources stay reordered.
                return (first.get("state").equals("default")) ? 1 : -1;
            }
        });

        // There is one more slot than entries so that a transparent fallback can go last. With
        // three entries including "default", the array has 4 slots. The unused fourth slot stays
        // {0} with colour 0, and it is never reached because "default" matches first.
        int[][] states = (int[][]) Array.newInstance(int.class, selectorMapList.size() + 1, 1);
        int[] selectedColors = new int[selectorMapList.size() + 1];

        boolean isExistDefaultState = false;
        int idx = 0;
        for (Map<String, String> item : selectorMapList) {
            // A state name not handled below keeps 0. It then matches every state, just as
            // "default" does.
            int state = 0;
            if ("pressed".equals(item.get("state"))) { // pressed 상태
                state = android.R.attr.state_pressed;
            } else if ("selected".equals(item.get("state"))) { // selected 상태
                state = android.R.attr.state_selected;
            } else if ("checked".equals(item.get("state"))) { // checked 상태
                state = android.R.attr.state_checked;
            } else if ("focused".equals(item.get("state"))) { // focused 상태
                state = android.R.attr.state_focused;
            } else if ("disable".equals(item.get("state"))) { // disable 상태
                // A negative attribute means "not enabled", so this entry applies when the view is
                // disabled.
                state = -android.R.attr.state_enabled;
            } else if ("default".equals(item.get("state"))) {
                isExistDefaultState = true;
                state = 0;
                states[idx][0] = state;
                // Color.parseColor throws IllegalArgumentException for a value it cannot parse.
                // One malformed entry therefore fails the whole selector.
                selectedColors[idx] = Color.parseColor(item.get("color"));
                idx++;
                continue;
            }
            states[idx][0] = state;
            selectedColors[idx] = Color.parseColor(item.get("color"));
            idx++;
        }

        // default 속성 없는 경우 디폴트 적용하자
        if (!isExistDefaultState) {
            // With no "default" entry, every other state falls back to transparent. An empty list
            // gives a single transparent spec.
            states[idx][0] = 0;
            selectedColors[idx] = Color.TRANSPARENT;
        }
        return new ColorStateList(states, selectedColors);
    }

    /**
     * color selector 형식에 대해 checkbox, switch, selector 등
     * UI 구성을 위한 State 별 색상 지정 Color 값 파싱인데요 아래와 같은 형식으로 들어옵니다
     *
     * "bgColor2": [
     *  { "state": "default", "color": "#dbdae4"},
     *  { "state": "pressed", "color": "#dbd0e4"},
     *  { "state": "disable", "color": "#dbe4d3"}
     * ]
     *
     * @param selectorMapList colorSource 에 대한 정보를 갖는 Map 배열 객체
     * @return StateListDrawable 객체
     */
    public StateListDrawable makeSelector(List<Map<String, String>> selectorMapList) {
        if (selectorMapList == null) {
            return null;
        }

        StateListDrawable drawable = new StateListDrawable();

        // default 상태를 뒤로 정렬
        Collections.sort(selectorMapList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> first, Map<String, String> second) {
                // This is the same ordering as in makeColorSelector. StateListDrawable also uses
                // the first matching entry, and an empty state set matches everything, so
                // "default" must be added last.
                return (first.get("state").equals("default")) ? 1 : -1;
            }
        });

        boolean isExistDefaultState = false;
        // colorSources 객체 돌아가면서 색 속성 지정
        for (Map<String, String> item : selectorMapList) {
            if ("pressed".equals(item.get("state"))) { // pressed 상태
                drawable.addState(new int[]{android.R.attr.state_pressed},
                        new ColorDrawable(Color.parseColor(item.get("color"))));
            } else if ("selected".equals(item.get("state"))) { // selected 상태
                drawable.addState(new int[]{android.R.attr.state_selected},
                        new ColorDrawable(Color.parseColor(item.get("color"))));
            } else if ("checked".equals(item.get("state"))) { // checked 상태
                drawable.addState(new int[]{android.R.attr.state_checked},
                        new ColorDrawable(Color.parseColor(item.get("color"))));
            } else if ("focused".equals(item.get("state"))) { // focused 상태
                drawable.addState(new int[]{android.R.attr.state_focused},
                        new ColorDrawable(Color.parseColor(item.get("color"))));
            } else if ("disable".equals(item.get("state"))) { // disable 상태
                drawable.addState(new int[]{-android.R.attr.state_enabled},
                        new ColorDrawable(Color.parseColor(item.get("color"))));
            } else if ("default".equals(item.get("state"))) { // default 상태
                isExistDefaultState = true;
                drawable.addState(new int[]{}, new ColorDrawable(Color.parseColor(item.get("color"))));
            } else { // 알 수 없는 상태
                // A state set of {0} matches every state, so an unknown state works as a
                // catch-all. Any entry added after it is hidden.
                drawable.addState(new int[]{0}, new ColorDrawable(Color.parseColor(item.get("color"))));
            }
        }
        // default 속성 없는 경우 디폴트 적용하자
        if (!isExistDefaultState) { // default.
            drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        }

        return drawable;

    }


    public GradientDrawable profileCircleBackground(Context context) {
        GradientDrawable borderDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_stroke_circle);
        int size = (int) (1 * Resources.getSystem().getDisplayMetrics().density);
        borderDrawable.setStroke(size, getThemeColor("shapeBasicLine"));
        return borderDrawable;
    }

    public GradientDrawable profileSetting(Context context) {
        GradientDrawable borderDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_profile_setting);
        int size = (int) (1 * Resources.getSystem().getDisplayMetrics().density);
        borderDrawable.setStroke(size, getThemeColor("shapeFloatingKeyLine"));
        return borderDrawable;
    }

    /**
     * drawable 에 대해 파라미터로 넘어온 색 값에 대해 tint 를 적용한다.
     *
     * @param value       tint 를 적용시키려는 drawable 객체
     * @param colorSource tint 적용시킬 색 값
     */
    public void setTintDrawable(Drawable value, String colorSource) {
        // Lowercased so the containsKey check matches the stored lowercase keys.
        colorSource = colorSource.toLowerCase();
        // 공유되는 drawable 상태에 tint 가 번지지 않도록 mutate
        try {
            value.mutate();
        } catch (Exception e) {
            // A failed mutate is only logged. The tint below is still attempted.
            CLog.e(TAG, "NullPointException - drawable");
        }

        // From API 21 a selector key is tinted with its whole state list, and any other key with a
        // single colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // color selector 로 이루어진 ColorStateList 일 경우 다르게 처리
            if (colorSources.containsKey(colorSource)) {
                // ColorStateList 로 tint 적용
                androidx.core.graphics.drawable.DrawableCompat.setTintList(value, colors(colorSource));
            } else { // 단일 색인 경우
                androidx.core.graphics.drawable.DrawableCompat.setTint(value, color(colorSource));
            }
        } else {
            // pre-lollipop 에서는 단일 색 color filter 로만 처리한다.
            value.mutate().setColorFilter(
                    colorSources.containsKey(colorSource) ? colors(colorSource).getColorForState(new int[]{0}, 0) : color(colorSource),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    public GradientDrawable themeSelected(Context context) {
        return (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_theme_selected);
    }

    public GradientDrawable topNoticeBackground(Context context) {
        return (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_top_notice_background);
    }

    public GradientDrawable widget(Context context) {
        return (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_widget_background_normal);
    }

    public GradientDrawable widgetDot(Context context) {
        return (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_widget_badge);
    }

    public GradientDrawable widgetExtension(Context context) {
        return (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.b_widget_extension_background);
    }
}

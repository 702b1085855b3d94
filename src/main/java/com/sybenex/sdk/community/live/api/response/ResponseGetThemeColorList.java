package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.ThemeColorInfo;
import java.util.List;

/**
 * The chat colours to pick from.
 */
public class ResponseGetThemeColorList extends LimeResponse {
    public List<ThemeColorInfo> themeColorInfoList;
}

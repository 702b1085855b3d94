package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import java.util.List;

/**
 * The rooms that are on air or have a published recording.
 */
public class ResponseGetRoomList extends LimeResponse {
    public List<StreamRoomInfo> streamRoomInfo;
}

/*
 * Adds one room's StreamRoomInfo to the result code and messages inherited from LimeResponse.
 */
package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;

/**
 * A room.
 */
public class ResponseGetRoomInfo extends LimeResponse {
    public StreamRoomInfo streamRoomInfo;
}

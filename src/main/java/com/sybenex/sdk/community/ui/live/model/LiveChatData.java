/*
 * Holds one live chat message for display, copied from a NotificationSendMessage in the
 * constructor and then read or replaced through accessors. The constructor never sets the styled
 * text, so getSpannableStringBuilder returns null until setSpannableStringBuilder is called, and
 * callers must handle that.
 */
package com.sybenex.sdk.community.ui.live.model;

import android.text.SpannableStringBuilder;

import com.google.gson.annotations.SerializedName;
import com.sybenex.sdk.community.live.api.response.model.GameUserInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.NotificationSendMessage;

public class LiveChatData {

	private StreamRoomInfo roomInfo;
	private String type;
	private String subType;
	private String content;
	private GameUserInfo gameUserInfo;
	/**
	 * Gson maps the JSON key targetGameUserInfo to this field, which is public and so can also be
	 * read or replaced without the getter.
	 */
	@SerializedName("targetGameUserInfo")
	public GameUserInfo targetGameUserInfo;
	private String attribute;
	private Object optional;

	/**
	 * Gson reads this from the JSON key mine; the constructor copies it from the notification's
	 * mine flag.
	 */
	@SerializedName("mine")
	private boolean mine;

	/**
	 * Styled text built outside this class for display; it stays null until set.
	 */
	private SpannableStringBuilder spannableStringBuilder;

	/**
	 * Copies references only, so room and user objects are shared with the notification; a null
	 * notification throws NullPointerException.
	 */
	public LiveChatData(NotificationSendMessage notificationSendMessage) {
		this.roomInfo = notificationSendMessage.streamRoomInfo;
		this.gameUserInfo = notificationSendMessage.gameUserInfo;
		this.targetGameUserInfo = notificationSendMessage.targetGameUserInfo;
		this.type = notificationSendMessage.type;
		this.subType = notificationSendMessage.subType;
		this.content = notificationSendMessage.content;
		this.attribute = notificationSendMessage.attribute;
		this.optional = notificationSendMessage.optional;
		this.mine = notificationSendMessage.mine;
	}

	public final String getAttribute() {
		return attribute;
	}

	public final String getContent() {
		return content;
	}

	public GameUserInfo getGameUserInfo() {
		return gameUserInfo;
	}

	public final Object getOptional() {
		return optional;
	}

	public final StreamRoomInfo getRoomInfo() {
		return roomInfo;
	}

	public SpannableStringBuilder getSpannableStringBuilder() {
		return spannableStringBuilder;
	}

	public final String getSubType() {
		return subType;
	}

	public GameUserInfo getTargetGameUserInfo() {
		return targetGameUserInfo;
	}


	public final String getType() {
		return type;
	}

	public boolean isMine() {
		return mine;
	}

	public final void setAttribute(String str) {
		attribute = str;
	}

	public final void setContent(String str) {
		content = str;
	}

	public void setGameUserInfo(GameUserInfo gameUserInfo) {
		this.gameUserInfo = gameUserInfo;
	}

	public final void setOptional(String obs) {
		optional = obs;
	}

	/**
	 * Replaces the whole room info object, not only its id.
	 */
	public final void setRoomId(StreamRoomInfo streamRoomInfo) {
		roomInfo = streamRoomInfo;
	}

	public void setSpannableStringBuilder(SpannableStringBuilder spannableStringBuilder) {
		this.spannableStringBuilder = spannableStringBuilder;
	}

	public final void setSubType(String str) {
		subType = str;
	}

	public final void setType(String str) {
		type = str;
	}
}

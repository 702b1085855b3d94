package com.sybenex.android.mop.cligate.api.packet.signaling;

import android.text.TextUtils;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * CS Command for send request message.
 *
 */
public class SendMessageIQ extends IQ {

	/** Name of command. */
	public final static String NAME = "/MplayerSignaling/SendMessage";
	
	private boolean mIsTxn = false;
	private String mCommand;
	private String mRoomId;
	private int mUserType;
	
	private Map<String, Object> mOptions;
	
	/**
	 * Constructor of command packet.
	 */
	public SendMessageIQ() {
		super(NAME);
	}
	
	/**
	 * Tags are written in this order: Command, RoomId (omitted when null), UserType, IsTxn, then a
	 * Messages array only if a message was built.
	 */
	@Override
	protected String getContent() {
		StringBuilder msg = new StringBuilder();
		
		// Command, RoomId, UserType, IsTxn, Messages
		StringUtils.hugToTag(msg, "Command", mCommand);
		if(mRoomId != null) StringUtils.hugToTag(msg, "RoomId", mRoomId);
		StringUtils.hugToTag(msg, "UserType", mUserType);
		StringUtils.hugToTag(msg, "IsTxn", String.valueOf(mIsTxn));
		
		// Only the "Value" key of the options is used, and entries with null values are skipped.
		// Map keys are unique, so Messages holds at most one Value tag.
		if(mOptions != null) {
			StringBuilder messageTags = null;
			for(String key : mOptions.keySet()) {
				Object value = (mOptions.get(key) == null) ? null : mOptions.get(key);
				if(value != null) {
					if(TextUtils.equals(key, "Value")) {
						if(messageTags == null) {
							messageTags = new StringBuilder();
						}
						
						String message = "";
						// A String is used as-is. A Map becomes one tag per entry, and a null
						// entry value there throws on toString(). Any other type is skipped.
						if(value instanceof String) {
							message = value.toString();
						} else {
							if(value instanceof Map<?, ?>) {
								StringBuilder messageTag = new StringBuilder();
								Map<String, Object> mapMessage = (Map<String, Object>) value;
								for(String mapKey : mapMessage.keySet()) {
									StringUtils.hugToTag(messageTag, mapKey, mapMessage.get(mapKey).toString());
								}
								
								message = messageTag.toString();
							} else {
								continue;
							}
						}
						
						StringUtils.hugToTag(messageTags, "Value", message);
					}
				}
			}
			
			if(messageTags != null) StringUtils.hugToArrayTag(msg, "Messages", messageTags.toString());
		}

		return msg.toString();
	}
	
	/**
	 * Set sendMessage API required params
	 * 
	 * @param command send message command
	 * @param roomId send message target room id
	 * @param userType send message target user type
	 * @param isTxn this message need TXN or not
	 * @param options should send message objects
	 */
	public void setParams(String command, String roomId, int userType, boolean isTxn, Map<String, Object> options) {
		mCommand = command;
		mRoomId = roomId;
		mUserType = userType;
		mIsTxn = isTxn;
		mOptions = options;
	}
	
	/**
	 * Parser for send request message IQ packet.
	 *
	 */
	public static class Provider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser, String fullName) {
			SendMessageIQ iq = new SendMessageIQ();
			iq.setResponseData(XML.toJSONObject(fullName).toString());
			return iq;
		}
	}
}

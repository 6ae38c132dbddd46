package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;

/**
 * A stored chat message. Placeholder until issue 12.
 */
public class CMMessage {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(canBeNull = false, foreign = true)
	public CMChat chat;

	@DatabaseField
	public String msgId;

	/**
	 * 1 being sent, 0 failed, 2 sent or received.
	 */
	@DatabaseField
	public int isSend;

	@DatabaseField
	public Date timestamp;

	@DatabaseField
	public String body;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public ShareCourse share;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public ShareQuestion shareQA;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public SendPhoto send;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public AdminMessage admin;

	public CMMessage() {
	}

	static CMMessage createToDBWith(Message message, int isSend) {
		throw new UnsupportedOperationException("issue 12");
	}
}

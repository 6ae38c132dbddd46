/*
 * Maps one chat message to an ORMLite row linked to its CMChat, its sender CMUser and optional
 * attachment rows, and createToDBWith builds or refreshes that row from a Smack Message. Identity
 * for equals and hashCode is the generated row id alone, so two objects loaded from the same row
 * compare equal.
 */
package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.soldenor.mlplayer.hudong.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

/**
 * A stored chat message.
 */
public class CMMessage {
	/**
	 * Set by the database when the row is first created.
	 */
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(canBeNull = false, foreign = true)
	public CMChat chat;

	/**
	 * The packet id; together with the chat it finds the row to update when the same packet is
	 * stored again.
	 */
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

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public CMUser from; // 发送者

	public CMMessage() {
	}

	/**
	 * Stores the message in the chat with its partner (the room, or the other person), or updates
	 * the stored one with the same packet id: sender (with the name and icon of its CMUser
	 * extension), state, text, share, question, photo or admin notice; the time is the delay stamp
	 * of room history, else now. Null when there is nothing to show (a room's subject) or on a
	 * database error.
	 */
	static CMMessage createToDBWith(Message message, int isSend) {
		String me = XmppConnection.getInstance().getMe();
		String from = StringUtils.parseBareAddress(message.getFrom());
		String partner = from.equalsIgnoreCase(me) ? StringUtils.parseBareAddress(message.getTo()) : from;
		// 群聊里发送者是其昵称, 即其 jid
		String sender = from;
		// Only others' room messages that carry a resource take the resource as the sender; one's
		// own messages and messages without a resource keep the bare address.
		if (message.getType() == Message.Type.groupchat && !from.equalsIgnoreCase(me)
				&& StringUtils.parseResource(message.getFrom()).length() > 0) {
			sender = StringUtils.parseResource(message.getFrom());
		}
		CMUser user = message.getExtension("user", XmppConnection.NAMESPACE);
		ShareCourse share = message.getExtension("course", XmppConnection.NAMESPACE);
		ShareQuestion shareQA = message.getExtension("question", XmppConnection.NAMESPACE);
		SendPhoto send = message.getExtension("photo", XmppConnection.NAMESPACE);
		AdminMessage admin = message.getExtension("admin", XmppConnection.NAMESPACE);
		// With no body and no extension there is nothing to show, as with a room's subject, so
		// nothing is stored.
		if (message.getBody() == null && share == null && shareQA == null && send == null && admin == null) {
			return null;
		}
		try {
			DatabaseHelper helper = XmppConnection.getInstance().getHelper();
			CMChat chat = CMChat.getOrCreateFromDB(partner);
			if (chat == null) {
				return null;
			}
			Dao<CMMessage, Integer> dao = helper.getMsgDao();
			// A row with the same chat and packet id is updated in place instead of being
			// duplicated.
			CMMessage msg = dao.queryForFirst(dao.queryBuilder().where().eq("chat_id", chat).and()
					.eq("msgId", message.getPacketID()).prepare());
			if (msg == null) {
				msg = new CMMessage();
				msg.chat = chat;
				msg.msgId = message.getPacketID();
				// Only a new row gets the current time; a delay stamp then overrides the time for
				// new and existing rows alike, so room history keeps its original times.
				msg.timestamp = new Date();
			}
			DelayInformation delay = message.getExtension("delay", "urn:xmpp:delay");
			if (delay != null) {
				msg.timestamp = delay.getStamp();
			}
			msg.from = CMUser.getOrCreateFromDB(sender);
			// A user extension that carries a name refreshes the stored sender's name and icon;
			// without a name the stored sender is left as it is.
			if (user != null && user.name != null) {
				msg.from.name = user.name;
				msg.from.icon = user.icon;
				helper.getUserDao().update(msg.from);
			}
			msg.isSend = isSend;
			msg.body = message.getBody();
			if (share != null) {
				// Reuses the id of the attachment already stored on this message, so
				// createOrUpdate rewrites that row instead of adding a new one; the same holds for
				// the three blocks below.
				share.id = msg.share != null ? msg.share.id : share.id;
				helper.getShareCourseDao().createOrUpdate(share);
				msg.share = share;
			}
			if (shareQA != null) {
				shareQA.id = msg.shareQA != null ? msg.shareQA.id : shareQA.id;
				helper.getShareQuestionDao().createOrUpdate(shareQA);
				msg.shareQA = shareQA;
			}
			if (send != null) {
				send.id = msg.send != null ? msg.send.id : send.id;
				helper.getSendPhotoDao().createOrUpdate(send);
				msg.send = send;
			}
			if (admin != null) {
				admin.id = msg.admin != null ? msg.admin.id : admin.id;
				helper.getAdminMsgDao().createOrUpdate(admin);
				msg.admin = admin;
			}
			// Saves the message last, after its sender and attachment rows exist, so its foreign
			// keys point to stored rows.
			dao.createOrUpdate(msg);
			return msg;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The same stored row (remove and resend find messages this way).
	 */
	@Override
	public boolean equals(Object o) {
		// Compares by row id only, so a message found again in the database matches the one held
		// in a chat's list.
		return o instanceof CMMessage && ((CMMessage) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}

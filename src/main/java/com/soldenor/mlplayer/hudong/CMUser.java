/*
 * Stores chat partners in the user table by jid and sends the sender's annotated fields along with
 * a message. getOrCreateFromDB fills a new row from the contacts, the profile and the settings.
 * The XmppConnection helpers write and read the annotated fields as attributes of one element.
 * Equality and hashing ignore the case of the jid, in line with the case-insensitive lookups in
 * CMUserList.
 */
package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMSettings;

import java.sql.SQLException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A chat partner (person, group room or admin) stored by jid; travels as a message extension
 * (the sender's jid, name and icon).
 */
public class CMUser implements PacketExtension {
	/**
	 * The primary key, and like every annotated field that is not a generated id, it also goes on
	 * the wire as an attribute.
	 */
	@DatabaseField(id = true)
	public String jid;

	@DatabaseField
	public String id;

	@DatabaseField
	public String name;

	/**
	 * 0 a person, 1 a group room, 2 the admin.
	 */
	@DatabaseField(canBeNull = false, defaultValue = "0")
	public int type;

	@DatabaseField
	public String icon; // 头像

	// 通讯录 (CMUserList) 的字段, 不保存
	public String phone;
	public String org;
	public String dep;

	public CMUser() {
	}

	/**
	 * A jid not stored yet is stored with the name and icon the contacts know (the user's own
	 * from the profile; else the jid's name part); the manager's jid is the admin (type 2).
	 */
	static CMUser getOrCreateFromDB(String jid) throws SQLException {
		Dao<CMUser, String> dao = XmppConnection.getInstance().getHelper().getUserDao();
		CMUser user = dao.queryForId(jid);
		if (user == null) {
			user = new CMUser();
			user.jid = jid;
			CMUser contact = CMUserList.getInstance().getItem(jid);
			user.name = contact != null ? contact.name : StringUtils.parseName(jid);
			// The profile name replaces the contact name only for the user's own jid, and only
			// when it is not empty.
			if (jid.equalsIgnoreCase(XmppConnection.getInstance().getMe()) && CMMyInfo.GetInstance().GetFullName().length() > 0) {
				user.name = CMMyInfo.GetInstance().GetFullName();
			}
			user.icon = contact != null ? contact.icon : null;
			user.type = jid.equalsIgnoreCase(CMSettings.GetInstance().GetXMPPManager()) ? 2 : 0;
			// createIfNotExists hands back the stored row if the jid was inserted in the meantime,
			// so callers always get the row that is in the table.
			user = dao.createIfNotExists(user);
		}
		return user;
	}

	@Override
	public boolean equals(Object o) {
		// Case-insensitive, so "A@x" and "a@x" are the same partner; hashCode lowercases the jid
		// to stay consistent with this.
		return o instanceof CMUser && jid != null && jid.equalsIgnoreCase(((CMUser) o).jid);
	}

	@Override
	public int hashCode() {
		return jid == null ? 0 : jid.toLowerCase().hashCode();
	}

	@Override
	public String getElementName() {
		return "user";
	}

	@Override
	public String getNamespace() {
		return XmppConnection.NAMESPACE;
	}

	@Override
	public CharSequence toXML() {
		return XmppConnection.toXML(this);
	}
}

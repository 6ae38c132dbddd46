package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.field.DatabaseField;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A chat partner (person, group room or admin) stored by jid; travels as a message extension.
 * Placeholder until issue 12.
 */
public class CMUser implements PacketExtension {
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

	public CMUser() {
	}

	static CMUser getOrCreateFromDB(String jid) {
		throw new UnsupportedOperationException("issue 12");
	}

	@Override
	public String getElementName() {
		throw new UnsupportedOperationException("issue 12");
	}

	@Override
	public String getNamespace() {
		throw new UnsupportedOperationException("issue 12");
	}

	@Override
	public CharSequence toXML() {
		throw new UnsupportedOperationException("issue 12");
	}
}

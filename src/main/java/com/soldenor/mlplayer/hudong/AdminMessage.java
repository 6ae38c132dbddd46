package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.field.DatabaseField;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A notice from the admin account about a group event. Placeholder until issue 12.
 */
public class AdminMessage implements PacketExtension {
	@DatabaseField(generatedId = true)
	public int id;

	public AdminMessage() {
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

/*
 * Carries a picture's address, thumbnail address and vertical flag both as a stored row and as the
 * "photo" element of a message. The generated id stays local, since the shared XML helpers skip
 * generated fields.
 */
package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.field.DatabaseField;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A sent picture, as a message extension; url starts with "file://" until it is uploaded.
 */
public class SendPhoto implements PacketExtension {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String url;

	@DatabaseField
	public String thumbUrl;

	@DatabaseField
	public int vertical;

	public SendPhoto() {
	}

	public SendPhoto(String url, String thumbUrl, int vertical) {
		this.url = url;
		this.thumbUrl = thumbUrl;
		this.vertical = vertical;
	}

	@Override
	public String getElementName() {
		return "photo";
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

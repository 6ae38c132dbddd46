package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.field.DatabaseField;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A sent picture, as a message extension; url starts with "file://" until it is uploaded.
 * Placeholder until issue 12.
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

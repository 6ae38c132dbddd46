package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.field.DatabaseField;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A shared question, as a message extension. Placeholder until issue 12.
 */
public class ShareQuestion implements PacketExtension {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String questioner;

	@DatabaseField
	public String question;

	@DatabaseField
	public String qaid;

	@DatabaseField
	public String qaimage;

	public ShareQuestion() {
	}

	public ShareQuestion(String questioner, String question, String qaid, String qaimage) {
		this.questioner = questioner;
		this.question = question;
		this.qaid = qaid;
		this.qaimage = qaimage;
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

/*
 * Carries a shared question's asker, text, Q&A id and image both as a stored row and as the
 * "question" message element. Only the string fields travel, as attributes written and read by
 * XmppConnection, while the generated id stays in the local database.
 */
package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.field.DatabaseField;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A shared question, as a message extension.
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
		return "question";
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

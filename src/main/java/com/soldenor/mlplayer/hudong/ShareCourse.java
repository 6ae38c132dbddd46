/*
 * Carries a shared course's flag, title, description, image, model and sid both as a stored row
 * and as the "course" message element. XmppConnection writes every annotated field except the
 * generated id as an attribute, and its provider parses them back, turning model from text into an
 * int.
 */
package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.field.DatabaseField;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A shared course, as a message extension.
 */
public class ShareCourse implements PacketExtension {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String flag;

	@DatabaseField
	public String title;

	@DatabaseField
	public String desc;

	@DatabaseField
	public String image;

	@DatabaseField
	public int model;

	@DatabaseField
	public String sid;

	public ShareCourse() {
	}

	public ShareCourse(String flag, String title, String desc, String image, int model, String sid) {
		this.flag = flag;
		this.title = title;
		this.desc = desc;
		this.image = image;
		this.model = model;
		this.sid = sid;
	}

	@Override
	public String getElementName() {
		return "course";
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

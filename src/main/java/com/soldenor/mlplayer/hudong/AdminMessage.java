/*
 * Carries one admin notice in two roles. As a Smack packet extension it is an "admin" element in
 * XmppConnection's namespace, and XmppConnection builds its XML. As an ORMLite row it has a
 * generated id, the notice type and the room's jid and name.
 */
package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.field.DatabaseField;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A notice from the admin account about a group event.
 */
public class AdminMessage implements PacketExtension {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String type; // apply, invite, created, dissolve, join, exit, kickgroup, setadmin, canceladmin

	@DatabaseField
	public String roomjid;

	@DatabaseField
	public String roomname;

	public AdminMessage() {
	}

	@Override
	public String getElementName() {
		return "admin";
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

package com.soldenor.mlplayer.hudong;

/**
 * The room of a group chat. Placeholder until issue 12.
 */
public class RoomInfoWrap {
	public String getRoom() {
		throw new UnsupportedOperationException("issue 12");
	}

	public String getRoomID() {
		throw new UnsupportedOperationException("issue 12");
	}

	public String getRoomName() {
		throw new UnsupportedOperationException("issue 12");
	}

	public String getPassword() {
		throw new UnsupportedOperationException("issue 12");
	}
}

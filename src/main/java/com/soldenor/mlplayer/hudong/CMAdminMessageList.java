/*
 * Reloads the group list through CMMyGroup for each admin notice that arrives while a session id
 * is set. A null notice, or an empty session id, does nothing.
 */
package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.business.CMSettings;

/**
 * The notices of the admin account (group applications, invitations, joins, exits, dissolutions):
 * the admin chat lists them, and each one reloads the user's groups, so a group the user entered
 * gets its chat.
 */
public class CMAdminMessageList {
	static void callbackAdminMsg(AdminMessage msg) {
		if (msg != null && CMSettings.GetInstance().GetSID().length() > 0) {
			CMMyGroup.getInstance().requestGroupList();
		}
	}
}

// Stand-in for the JPush push-service client: records the alias, the tags and whether push is
// stopped, answers setAliasAndTags at once with success, and keeps the intent action and extra
// names that the notification receiver reads.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static String sAlias = null;
	private static Set<String> sTags = null;
	private static boolean sStopped = false;

	/**
	 * A null alias or tags leaves that value as it is; "" or an empty set clears it.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (alias != null) {
			sAlias = alias;
		}
		if (tags != null) {
			sTags = new HashSet<String>(tags);
		}
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	public static void resumePush(Context context) {
		sStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return sStopped;
	}

	/**
	 * The alias last set, or null if none was ever set.
	 */
	public static String getAlias() {
		return sAlias;
	}

	/**
	 * The tags last set, or null if none were ever set.
	 */
	public static Set<String> getTags() {
		return sTags;
	}
}

/*
 * Opens the SQLite database "hudong.db" through ORMLite at schema version 5 and hands out one DAO
 * per chat entity. Each DAO getter creates its DAO on the first call and returns the cached
 * instance after that. When the file is first created, all seven entity tables are built. When
 * ORMLite reports an upgrade, every table is dropped and rebuilt, whatever the old and new version
 * numbers are.
 */
package com.soldenor.mlplayer.hudong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.soldenor.mlplayer.hudong.AdminMessage;
import com.soldenor.mlplayer.hudong.CMChat;
import com.soldenor.mlplayer.hudong.CMMessage;
import com.soldenor.mlplayer.hudong.CMUser;
import com.soldenor.mlplayer.hudong.SendPhoto;
import com.soldenor.mlplayer.hudong.ShareCourse;
import com.soldenor.mlplayer.hudong.ShareQuestion;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	private static final String DATABASE_NAME = "hudong.db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 5;

	/**
	 * The log tag is the fully qualified class name.
	 */
	private static final String LOG_NAME = DatabaseHelper.class.getName();

	/**
	 * Each DAO field starts null and is filled by the first call of its getter. Later calls return
	 * the same object. CMUser is keyed by String and the other six entities by Integer.
	 */
	private Dao<CMUser, String> userDao = null;
	private Dao<CMChat, Integer> chatDao = null;
	private Dao<CMMessage, Integer> msgDao = null;
	private Dao<AdminMessage, Integer> adminMessage = null;
	private Dao<ShareCourse, Integer> shareCourse = null;
	private Dao<SendPhoto, Integer> sendPhoto = null;
	private Dao<ShareQuestion, Integer> shareQuestion = null;

	public DatabaseHelper(Context context) {
		// Passing a null cursor factory keeps the default cursors. A stored version lower than
		// DATABASE_VERSION makes the framework call onUpgrade below.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public Dao<CMUser, String> getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(CMUser.class);
		}
		return userDao;
	}

	public Dao<CMChat, Integer> getChatDao() throws SQLException {
		if (chatDao == null) {
			chatDao = getDao(CMChat.class);

		}
		return chatDao;
	}

	public Dao<CMMessage, Integer> getMsgDao() throws SQLException {
		if (msgDao == null) {
			msgDao = getDao(CMMessage.class);
		}
		return msgDao;
	}

	public Dao<AdminMessage, Integer> getAdminMsgDao() throws SQLException {
		if (adminMessage == null) {
			adminMessage = getDao(AdminMessage.class);
		}
		return adminMessage;
	}

	public Dao<ShareCourse, Integer> getShareCourseDao() throws SQLException {
		if (shareCourse == null) {
			shareCourse = getDao(ShareCourse.class);
		}
		return shareCourse;
	}

	public Dao<SendPhoto, Integer> getSendPhotoDao() throws SQLException {
		if (sendPhoto == null) {
			sendPhoto = getDao(SendPhoto.class);
		}
		return sendPhoto;
	}
	public Dao<ShareQuestion, Integer> getShareQuestionDao() throws SQLException {
		if (shareQuestion == null) {
			shareQuestion = getDao(ShareQuestion.class);
		}
		return shareQuestion;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource) {

		// Tables are created one after another in this order. If one createTable throws, the
		// tables after it are not created and the exception is only logged.
		try {
			TableUtils.createTable(connectionSource, CMUser.class);
			TableUtils.createTable(connectionSource, CMChat.class);
			TableUtils.createTable(connectionSource, CMMessage.class);
			TableUtils.createTable(connectionSource, AdminMessage.class);
			TableUtils.createTable(connectionSource, ShareCourse.class);
			TableUtils.createTable(connectionSource, ShareQuestion.class);
			TableUtils.createTable(connectionSource, SendPhoto.class);
		} catch (SQLException e) {
			Log.e(LOG_NAME, "Could not create new table", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// With ignoreErrors set to true, a table that does not exist is skipped instead of
		// aborting the drop. All stored rows are lost whatever oldVersion and newVersion hold, and
		// onCreate then rebuilds the empty schema.
		try {
			TableUtils.dropTable(connectionSource, AdminMessage.class, true);
			TableUtils.dropTable(connectionSource, ShareCourse.class, true);
			TableUtils.dropTable(connectionSource, CMMessage.class, true);
			TableUtils.dropTable(connectionSource, CMChat.class, true);
			TableUtils.dropTable(connectionSource, CMUser.class, true);
			TableUtils.dropTable(connectionSource, SendPhoto.class, true);
			TableUtils.dropTable(connectionSource, ShareQuestion.class, true);
			onCreate(sqLiteDatabase, connectionSource);
		} catch (SQLException e) {
			Log.e(LOG_NAME, "Could not upgrade the table", e);
		}
	}
}

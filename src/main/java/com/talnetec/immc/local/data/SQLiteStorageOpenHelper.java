/*
 * Creates and migrates the app's local SQLite schema through one shared open helper. The DAO
 * singletons supply the table definitions. onCreate runs each DAO's create statement and then
 * seeds area data. onUpgrade walks the version steps between the stored schema version and the
 * requested one. Callers get the helper through getInstance, and the arguments of the first call
 * fix the database name, factory and version for the life of the process.
 */
package com.talnetec.immc.local.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteStorageOpenHelper extends SQLiteOpenHelper {
	/**
	 * Holds the single helper. It stays null until the first getInstance call and is never reset
	 * here.
	 */
	public static SQLiteStorageOpenHelper openHelper = null;
	
	private SQLiteStorageOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Synchronized so that two threads calling at once cannot each build a helper. Later arguments
	 * are ignored: once the helper exists, a call with another name or version still returns the
	 * first helper.
	 */
	public static synchronized SQLiteStorageOpenHelper getInstance(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		if (openHelper == null) {
			openHelper = new SQLiteStorageOpenHelper(context, name, factory, version);
		}
		return openHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This list is the complete schema for a fresh database, so a table that onUpgrade creates
		// must also appear here, or new installs will lack it.
		db.execSQL(AreaDao.getInstance().genCreateSql());
		db.execSQL(UserDao.getInstance().genCreateSql());
		db.execSQL(ClassroomMessageDao.getInstance().genCreateSql());
		db.execSQL(ClassroomDao.getInstance().genCreateSql());
		db.execSQL(ContactDao.getInstance().genCreateSql());
		db.execSQL(FollowedUserDao.getInstance().genCreateSql());
		db.execSQL(HeadlineDao.getInstance().genCreateSql());
		db.execSQL(MassSendDao.getInstance().genCreateSql());
		db.execSQL(MeetingDao.getInstance().genCreateSql());
		db.execSQL(MeetingMessageDao.getInstance().genCreateSql());
		db.execSQL(NewsfeedChannelDao.getInstance().genCreateSql());
		db.execSQL(PLMsgGroupDao.getInstance().genCreateSql());
		db.execSQL(PLMsgDao.getInstance().genCreateSql());
		db.execSQL(RecentlyContactDao.getInstance().genCreateSql());
		db.execSQL(ServingDao.getInstance().genCreateSql());
		db.execSQL(ServingMessageDao.getInstance().genCreateSql());
		db.execSQL(WeiboDraftDao.getInstance().genCreateSql());
		db.execSQL(WeiboDao.getInstance().genCreateSql());
		db.execSQL(ZyAppDao.getInstance().genCreateSql());
		db.execSQL(TCourseMessageGroupDao.getInstance().genCreateSql());
		db.execSQL(TCourseMessageDao.getInstance().genCreateSql());
		db.execSQL(TSpaceDao.getInstance().genCreateSql());
		db.execSQL(TimeTableDao.getInstance().genCreateSql());
		db.execSQL(OneStepRelationDao.getInstance().genCreateSql());
		db.execSQL(OneStepRelationMessageDao.getInstance().genCreateSql());
		db.execSQL(NewsfeedDao.getInstance().genCreateSql());
		
		// Seeding runs after every create statement, so the area table handed to initArea already
		// exists.
		AreaDao.getInstance().initArea(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cases run from the newest version down and fall through. Each case first breaks if
		// oldVersion equals its own number, so for oldVersion from 1 up to newVersion - 1 only the
		// steps for versions oldVersion+1 through newVersion run. Example: oldVersion 13 and
		// newVersion 16 run the steps under 16, 15 and 14, then stop at case 13. A newVersion
		// outside 2 to 16 reaches default and changes nothing.
		switch (newVersion) {
		case 16:
			if (oldVersion == 16) {
				break;
			}
			// The contact and followed-user tables are rebuilt by drop then create. The PLMsg
			// change goes through a PLMsgDao method instead.
			db.execSQL(ContactDao.getInstance().genDropSql());
			db.execSQL(ContactDao.getInstance().genCreateSql());
			db.execSQL(FollowedUserDao.getInstance().genDropSql());
			db.execSQL(FollowedUserDao.getInstance().genCreateSql());
			PLMsgDao.getInstance().addPlWithdrawColumn(db);
		case 15:
			if (oldVersion == 15) {
				break;
			}
			db.execSQL(UserDao.getInstance().genDropSql());
			db.execSQL(UserDao.getInstance().genCreateSql());
		case 14:
			if (oldVersion == 14) {
				break;
			}
			db.execSQL(NewsfeedDao.getInstance().genCreateSql());			
		case 13:
			if (oldVersion == 13) {
				break;
			}
			db.execSQL(TimeTableDao.getInstance().genCreateSql());
			db.execSQL(OneStepRelationMessageDao.getInstance().genCreateSql());
			db.execSQL(OneStepRelationDao.getInstance().genCreateSql());
		case 12:
			if (oldVersion == 12) {
				break;
			}
			
			db.execSQL(ClassroomMessageDao.getInstance().genDropSql());
			db.execSQL(ClassroomMessageDao.getInstance().genCreateSql());
			
			db.execSQL(MeetingMessageDao.getInstance().genDropSql());
			db.execSQL(MeetingMessageDao.getInstance().genCreateSql());
			
			db.execSQL(ServingMessageDao.getInstance().genDropSql());
			db.execSQL(ServingMessageDao.getInstance().genCreateSql());
			
		case 11:
			if (oldVersion == 11) {
				break;
			}
			db.execSQL(WeiboDraftDao.getInstance().genDropSql());
			db.execSQL(WeiboDraftDao.getInstance().genCreateSql());
		case 10:
			if (oldVersion == 10) {
				break;
			}

			db.execSQL(TCourseMessageGroupDao.getInstance().genCreateSql());
			db.execSQL(TCourseMessageDao.getInstance().genCreateSql());			
		case 9:
			if (oldVersion == 9) {
				break;
			}
			db.execSQL(TSpaceDao.getInstance().genCreateSql());
		case 8:
			if (oldVersion == 8) {
				break;
			}
			db.execSQL(NewsfeedChannelDao.getInstance().genCreateSql());
			PLMsgDao.getInstance().addPlCardAboutColumn(db);
		case 7:
			if (oldVersion == 7) {
				break;
			}
			// An upgrade that starts at version 5 or lower runs this serving rebuild and the one
			// under case 6 as well, so the serving table is dropped and created twice.
			db.execSQL(ServingDao.getInstance().genDropSql());
			db.execSQL(ServingDao.getInstance().genCreateSql());
			
		case 6:
			if (oldVersion == 6) {
				break;
			}
			db.execSQL(ServingDao.getInstance().genDropSql());
			db.execSQL(ServingMessageDao.getInstance().genDropSql());
			db.execSQL(ClassroomDao.getInstance().genDropSql());
			db.execSQL(ClassroomMessageDao.getInstance().genDropSql());
			db.execSQL(ServingDao.getInstance().genCreateSql());
			db.execSQL(ServingMessageDao.getInstance().genCreateSql());
			db.execSQL(ClassroomDao.getInstance().genCreateSql());
			db.execSQL(ClassroomMessageDao.getInstance().genCreateSql());
		// Version 5 has no schema step; when oldVersion is lower, control falls straight through
		// to case 4.
		case 5:
			if (oldVersion == 5) {
				break;
			}
		case 4:
			if (oldVersion == 4) {
				break;
			}
			db.execSQL(ZyAppDao.getInstance().genDropSql());
			db.execSQL(ZyAppDao.getInstance().genCreateSql());
			
			db.execSQL(RecentlyContactDao.getInstance().genCreateSql());
			db.execSQL(HeadlineDao.getInstance().genCreateSql());
		case 3:
			if (oldVersion == 3) {
				break;
			}
			db.execSQL(ClassroomDao.getInstance().genCreateSql());
			db.execSQL(ClassroomMessageDao.getInstance().genCreateSql());
		case 2:
			if (oldVersion == 2) {
				break;
			}
			// This is the last step before default. An upgrade from version 1 ends here after
			// every case from newVersion down has run.
			db.execSQL(MeetingDao.getInstance().genCreateSql());
			db.execSQL(MeetingMessageDao.getInstance().genCreateSql());
		default:
			break;
		}
	}
}

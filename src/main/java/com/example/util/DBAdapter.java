/*
 * Keeps a local SQLite store of e-service entries and announcement messages, each in its own
 * table. The constructor only builds the open-helper; `open()` must run before any other method,
 * because every query goes through the `db` handle that `open()` assigns. Services are addressed
 * by the auto-increment `_id`, and announcements by their unique `message_id` text. Announcements
 * carry a read flag that starts as 'N' and is flipped to 'Y' by `markReadMessage`, and
 * `getUnreadMessage` counts against it.
 */
package com.example.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.eservices.adapter.ListOfServicesProvider;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter
{
	static final String KEY_ROWID= "_id";
	static final String KEY_TITLE= "title";
	static final String KEY_URL= "url";
	static final String KEY_FILEUPLOAD= "fileupload";
	static final String KEY_SERVICEID= "serviceid";

	/**
	 * Android compares this version with the one stored in the file and calls `onUpgrade` when the
	 * stored one is lower.
	 */
	static final String DATABASE_NAME = "mobilehdbdb";
	static final String DATABASE_TABLE = "services";
	static final String ANNOUNCEMENT_TABLE = "announcements";

	static final int DATABASE_VERSION = 8;

	// For Announcements

	static final String MESSAGE_ID = "message_Id";
	static final String MESSAGE_TYPE = "message_type";
	static final String MESSAGE_TEXT = "message_text";
	static final String MESSAGE_URL = "message_url";
	static final String MESSAGE_DATE = "message_date";
	static final String MESSAGE_READ = "message_read";

	/**
	 * All four data columns are NOT NULL, so inserting a null for any of them makes `db.insert`
	 * return -1 instead of a row id.
	 */
	static final String DATABASE_CREATE =
		"create table services (_id integer primary key autoincrement, "
			+ "title text not null, fileupload text not null, serviceid text not null, "
			+ "url text not null);";

	/**
	 * `message_id` is UNIQUE, so a second insert with the same id fails and returns -1.
	 * `message_read` starts at 'N', which `getUnreadMessage` counts, and `date_modified` defaults
	 * to the current date.
	 */
	static final String CREATE_ANNOUNCEMENTS = "create table announcements (_id integer primary key autoincrement, "
			+ "message_id text unique not null, message_type text, message_text text, "
			+ "message_url text, message_date text, message_read text default 'N', date_modified date default current_date);";

	static final String TAG = "DBAdapter";

	/**
	 * Static, so it is shared by all instances and overwritten by each new constructor call.
	 */
	static Context context;
	DatabaseHelper DBHelper;
	SQLiteDatabase db;
	Context ctx;


	public DBAdapter(Context ctx)
	{
		context = ctx;
		this.ctx = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{

        Context mContext;

		public DatabaseHelper(Context context)

		{

			super(context, DATABASE_NAME, null, DATABASE_VERSION);
           this.mContext = context;
		}


		@Override
		public void onCreate(SQLiteDatabase db)
		{
			try
			{
				// An SQLException here is logged and swallowed, so creation can finish with one or
				// both tables missing.
				db.execSQL(DATABASE_CREATE);
				db.execSQL(CREATE_ANNOUNCEMENTS);
			} catch (SQLException except)
			{
				LogUtils.error(getClass().getSimpleName(), "Exception : ", except);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			try
			{
				// Only the announcements table is created here, so existing `services` rows
				// survive the upgrade. A failure is logged and swallowed, so the helper still
				// records the new version.
				db.execSQL(CREATE_ANNOUNCEMENTS);
			} catch (SQLException except)
			{
				LogUtils.error(getClass().getSimpleName(), "Exception : ", except);
			}
		}
	}

	//---opens the database---
	public DBAdapter open()
	{
		try
		{
			// If a writable handle can't be opened, it falls back to `getReadableDatabase`.
			// Returning `this` allows `new DBAdapter(ctx).open()` in one expression.
			db = DBHelper.getWritableDatabase();
		}
		catch (SQLiteException e)
		{
			db = DBHelper.getReadableDatabase();
		}
		return this;
	}

	//---closes the database---
	public void close()
	{
		// Closes the handle held by the helper; the `db` field still references it afterwards.
		DBHelper.close();
	}

	public long insertMessage(int msgid, String msgtype, String msgtext, String msgurl, String msgdate)
	{
		ContentValues initialValues = new ContentValues();
		// The id is stored as text, matching the column. `message_read` is not set, so it takes
		// the default 'N'.
		initialValues.put(MESSAGE_ID, String.valueOf(msgid));
		initialValues.put(MESSAGE_TYPE, msgtype);
		initialValues.put(MESSAGE_TEXT, msgtext);
		initialValues.put(MESSAGE_URL, msgurl);
		initialValues.put(MESSAGE_DATE,msgdate);
		return db.insert(ANNOUNCEMENT_TABLE, null, initialValues);
	}

	public long insertMessage(int msgid, String msgtype, String msgtext, String msgurl, String msgdate,String msgread)
	{
		ContentValues initialValues = new ContentValues();
		// The int goes into a TEXT column, so SQLite stores it as text, e.g. 42 becomes '42'.
		initialValues.put(MESSAGE_ID, msgid);
		initialValues.put(MESSAGE_TYPE, msgtype);
		initialValues.put(MESSAGE_TEXT, msgtext);
		initialValues.put(MESSAGE_URL, msgurl);
		initialValues.put(MESSAGE_DATE,msgdate);
		// Lets the caller store a read flag directly, e.g. "Y" for a message already seen.
		initialValues.put(MESSAGE_READ,msgread);
		return db.insert(ANNOUNCEMENT_TABLE, null, initialValues);
	}

	public boolean updateMessage(int msgid, String msgtype, String msgtext, String msgurl, String msgdate) {
		ContentValues values = new ContentValues();
		values.put(MESSAGE_TYPE, msgtype);
		values.put(MESSAGE_TEXT, msgtext);
		values.put(MESSAGE_URL, msgurl);
		values.put(MESSAGE_DATE,msgdate);

		// Rewrites every field except the read flag. Returns false when no row has that id.
		return db.update(ANNOUNCEMENT_TABLE, values, MESSAGE_ID + " = ?", new String[] { String.valueOf(msgid)}) > 0;
	}

	//---inserts a service into the database---
	public long insertService(String title, String url, String fileupload, String serviceid)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_URL, url);
		initialValues.put(KEY_FILEUPLOAD, fileupload);
		initialValues.put(KEY_SERVICEID, serviceid);

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	//---deletes a particular message---
	public boolean deleteMessage(int msg_Id)
	{
		return db.delete(ANNOUNCEMENT_TABLE, MESSAGE_ID + " = ?", new String[] { String.valueOf(msg_Id)}) > 0;
	}

	public boolean deleteAllMessage()
	{
		// Returns false when the table was already empty.
		return db.delete(ANNOUNCEMENT_TABLE, null, null) > 0;
	}

	public boolean deleteTitle(long SPrimaryId)
	{

		return db.delete(DATABASE_TABLE, KEY_ROWID + "= ?",
				new String[] { String.valueOf(SPrimaryId) }) > 0;
	}

	public ArrayList<Integer> getAllAnnouncementId()
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// `message_id` is a text column, so the order is textual: '10' sorts before '9'. `getInt`
		// then parses each value back to an int.
		Cursor c = db.query(ANNOUNCEMENT_TABLE,new String[] {MESSAGE_ID}, null, null, null, null, MESSAGE_ID, null);
        if(c.moveToFirst())
        {
        	do
        	{
        		ids.add(c.getInt(0));
        	} while (c.moveToNext());
        }
        c.close();
        return ids;
	}

	public Cursor getAllAnnouncements()
	{
		// The caller owns the returned cursor and must close it.
		return db.rawQuery("SELECT * FROM announcements ORDER BY message_Id", new String[] {});
	}

	public Cursor getMatches(String title) throws SQLException {
		// Wrapping the input in % matches it anywhere in the title, e.g. "loan" matches "Home loan
		// info". GROUP BY returns one row per distinct title. The cursor comes back already on its
		// first row, and the caller must close it.
		Cursor cursor = db.rawQuery("SELECT * FROM services WHERE title LIKE ? GROUP BY title", new String[] {"%" + title + "%"});
		if(cursor != null )
			cursor.moveToFirst();
		return cursor;
	}

	public List<ListOfServicesProvider.Service> retrieveMatches(String title) {
		List<ListOfServicesProvider.Service> services = new ArrayList<ListOfServicesProvider.Service>();
		// An exact title with GROUP BY title yields at most one row, so the list has zero or one
		// element.
		Cursor cursor = db.rawQuery("SELECT * FROM services WHERE title = ? GROUP BY title", new String[] {title});
		ListOfServicesProvider.Service service;
		if (cursor.moveToFirst())
			do {
				// Under SELECT *, indexes 1–4 follow the table definition: title, fileupload,
				// serviceid, url.
				service = new ListOfServicesProvider.Service(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
				services.add(service);

			} while (cursor.moveToNext());

		cursor.close();

		return services;
	}

	public ListOfServicesProvider.Service getService(String title) throws SQLException {
		Cursor cursor = db.rawQuery("SELECT * FROM services WHERE title = ? GROUP BY title", new String[] {title});
		ListOfServicesProvider.Service service = null;
		// Leaves `service` null when no row has that title.
		if (cursor != null && cursor.moveToFirst()) {
			service = new ListOfServicesProvider.Service(cursor.getString(1),
					cursor.getString(2),
					cursor.getString(3),
					cursor.getString(4));
		}
		cursor.close();
		return service;
	}

	public Cursor getMessageMark(int messageId)
	{
		// Returns a cursor over the read flag ('N' or 'Y') of the matching row; the caller must
		// close it.
		return db.rawQuery("SELECT " + MESSAGE_READ + " FROM announcements WHERE message_Id = ? ",new String[] { messageId + "" });
	}

	public boolean markReadMessage(int messageId)
	{
		ContentValues values = new ContentValues();
		values.put(MESSAGE_READ, "Y");

		// Returns false when no announcement has that id.
		return db.update(ANNOUNCEMENT_TABLE, values, MESSAGE_ID + " = ? ",new String[] { String.valueOf(messageId) }) > 0;
	}

	public int getUnreadMessage()
	{
		// Counts only rows whose flag is exactly 'N', so rows inserted with another flag value are
		// not counted.
		Cursor c = db.rawQuery("SELECT message_Id FROM announcements WHERE message_read = ?", new String[] {"N"});
        int count = c.getCount();
        c.close();
        return count;
	}

	//---updates a service---
	public boolean updateService(long SPrimaryId, String title, String url,
								 String fileupload, String serviceid)
	{
		ContentValues serviceValues = new ContentValues();
		serviceValues.put( KEY_TITLE, title);
		serviceValues.put(KEY_URL, url);
		serviceValues.put(KEY_FILEUPLOAD, fileupload);
		serviceValues.put(KEY_SERVICEID, serviceid);

		// Overwrites all four data columns of the row with this `_id`.
		return db.update(DATABASE_TABLE, serviceValues, KEY_ROWID + " = ?",
				new String[] { String.valueOf(SPrimaryId) }) > 0;

	}

}

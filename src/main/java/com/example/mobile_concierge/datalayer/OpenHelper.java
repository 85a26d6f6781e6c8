/*
 * Creates and upgrades the schema for the database that DataSource opens. onCreate builds the
 * calendar table and the document_list table, and onUpgrade adds a position column to the calendar
 * table. Both callbacks store the database they receive in a field before calling the private
 * builders, because those builders run their SQL through that field.
 */
package com.example.mobile_concierge.datalayer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.util.LogUtils;

public class OpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Set at the start of onCreate and onUpgrade; the private builders need it to be set first.
	 */
	private SQLiteDatabase db;
	private String CALENDAR_TABLE_NAME = "calendar";
	private String DOCUMENT_LIST_TABLE_NAME = "document_list";

	public OpenHelper(Context context, String name,
					  SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		// If creating the calendar table throws, the document_list table is not attempted; the
		// error is logged and not rethrown.
		try	{
			createCalendarTable();
			createDocumentListTable();

		}	catch(Exception e)	{
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}
	
	/***
	 * Upgrade the schema by adding the position column
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs the same ALTER for any version increase and does not look at oldVersion.
		this.db = db;
		addPositionColumn();
	}

	/***
	 * Create initial table
	 */
	private void createCalendarTable() {
		
		String TABLE_CREATE = "CREATE TABLE " + CALENDAR_TABLE_NAME + "(_id"
				+ " integer primary key autoincrement, "
				+ "appointment_number" + " text, " + "event_id" + " integer, " + "calendar_id" + " integer)";
		db.execSQL(TABLE_CREATE);
	}

	private void createDocumentListTable() {

		// document_list has no primary key; DataSource's lookup before each insert is what keeps
		// rows unique.
		String DOCUMENT_LIST_TABLE_CREATE = "CREATE TABLE " + DOCUMENT_LIST_TABLE_NAME + "(" +
				 "appointment_number" + " text, " + "group_position" + " integer, " + "child_position" + " integer, " + "event_id" + " integer, " + "document_name" + " text, " + "checked" + " texts)";
		db.execSQL(DOCUMENT_LIST_TABLE_CREATE);
	}

	/***
	 * Add new column 'position' into the calendar table
	 */
	private void addPositionColumn() {
		String TABLE_ALTER = "ALTER TABLE " + CALENDAR_TABLE_NAME + " ADD COLUMN "
				+ "position" + " integer";
		db.execSQL(TABLE_ALTER);
	}

}

/*
 * Stores appointment calendar entries and per-appointment document checklists in a local SQLite
 * database named mobile.db, with one table for each. Every data method calls open() to get a
 * writable handle from OpenHelper, runs its query or write, and closes the shared database field
 * before it returns, so callers never open or close anything themselves. Calendar rows are looked
 * up by appointment number. Document rows are matched on appointment number, document name and
 * group position, and inserts also match child position. Document names are written with each
 * single quote doubled, and getDocumentList turns them back. getInstance keeps one shared
 * instance.
 */
package com.example.mobile_concierge.datalayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.example.mobile_concierge.model.CalendarEvent;
import com.example.mobile_concierge.model.DocumentList;
import com.example.util.LogUtils;

import java.util.ArrayList;

public class DataSource {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Created in the constructor; open() and getDocumentList take their database handles from it.
	 */
	private OpenHelper databaseHelper;

	private static final String DATABASE_NAME = "mobile.db";
	private static final int SCHEMA_VERSION = 1;
	/**
	 * Set by the first getInstance call and reused after that, so the Context passed to later
	 * calls is ignored.
	 */
	private static DataSource instance = null;

	private static String CALENDAR_TABLE_NAME = "calendar";
	private static String DOCUMENT_LIST_TABLE_NAME = "document_list";

	
	/**
	 * Only getDocumentList writes and reads selectionArgs and selection, and it sets both again on
	 * each call.
	 */
	private String[] selectionArgs;
	private String selection = "";

	/**
	 * Opening a writable database once here makes OpenHelper run onCreate or onUpgrade right away;
	 * any exception is logged and swallowed.
	 */
	public DataSource(Context context) {	// constructor
		
		try	{
			databaseHelper = new OpenHelper(context, DATABASE_NAME, null, SCHEMA_VERSION);
			databaseHelper.getWritableDatabase();
		}	catch(Exception ex)	{
			LogUtils.error(getClass().getSimpleName(), "Exception : ", ex);
		}
	}

	public static DataSource getInstance(Context context) {

		if (instance == null) {
			instance = new DataSource(context);
		}
		return instance;
	}

	/**
	 * Despite the throws clause, failures from getWritableDatabase are caught and logged, so on
	 * failure the database field keeps whatever value it had before.
	 */
	public void open() throws SQLException {
		
		try	{
			database = databaseHelper.getWritableDatabase();
		}	catch(Exception ex)	{
			LogUtils.error(getClass().getSimpleName(), "Exception : ", ex);
		}
	}

	public void close() {
		
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	/***
	 * Count the number of events based on the appointment number
	 * @param number
	 * @return count no. of events
	 */
	public int countCalendarEvent(String number) {

		// The result is the number of calendar rows that share this appointment number, 0 when
		// there are none.
		open();
		String sql = "SELECT * FROM " + CALENDAR_TABLE_NAME + " WHERE appointment_number = ?";
		String[] sqlArguement = new String[]{number};
		Cursor cursor = database.rawQuery(sql, sqlArguement);
		int count = cursor.getCount();
		cursor.close();
		// Closes the shared handle; the next method reopens it through open().
		database.close();

		return count;
	}

	/***
	 * Retrieve the event details from the database
	 * @param appointNumber
	 * @return The calendar event model
	 */
	public CalendarEvent getCalendarEvent(String appointNumber) {

		open();
		CalendarEvent temp = null;
		String sql = "SELECT * FROM " + CALENDAR_TABLE_NAME + " WHERE appointment_number = ?";
		String[] sqlArgs = new String[]{appointNumber};
		Cursor cursor = database.rawQuery(sql, sqlArgs);
		
		// Only the first matching row is read; with no match the method returns null.
		if(cursor.moveToFirst()){
			temp = new CalendarEvent();
			temp.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			temp.setAppointNumber(cursor.getString(cursor.getColumnIndex("appointment_number")));	// Based on the cursor position
			temp.setEventId(cursor.getInt(cursor.getColumnIndex("event_id")));
			temp.setCalendarid(cursor.getInt(cursor.getColumnIndex("calendar_id")));
		}
		
		cursor.close();
		database.close();
		return temp;
	}

	/***
	 * Update the values into the database
	 * @param calendarEvent
	 */
	public void updateCalendarEvent(CalendarEvent calendarEvent) {
		
		// Overwrites event_id and calendar_id on every calendar row with this appointment number;
		// a failure is logged and the handle is still closed.
		open();
		ContentValues values = new ContentValues();
		try {
			values.put("event_id", calendarEvent.getEventId());
			values.put("calendar_id", calendarEvent.getCalendarid());
			
			// updating into the database
			database.update(CALENDAR_TABLE_NAME, values, "appointment_number = ?",
					new String[] { calendarEvent.getAppointNumber() });
			
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
		
		values.clear();
		database.close();
	}

	/**
	 * Each item updates the rows that match its appointment number, stored name and group
	 * position, and child_position is rewritten as well. One ContentValues is reused, and its four
	 * keys are overwritten on each pass. An empty list still opens and closes the database.
	 */
	public void updateDocumentList(ArrayList<DocumentList> checkList) {
		open();
		ContentValues values = new ContentValues();
		try {
			if (checkList.size() > 0) {

				for (int i = 0; i < checkList.size(); i++) {


					// The quote doubling turns "Tenant's form" into "Tenant''s form"; the WHERE
					// argument is doubled the same way so that it matches rows written by
					// addDocumentList.
					values.put("document_name", checkList.get(i).getDocument().replace("'", "''"));
					values.put("checked", checkList.get(i).getChecked());
					values.put("group_position", checkList.get(i).getGroupPos());
					values.put("child_position", checkList.get(i).getChildPos());
					// updating into the database
					database.update(DOCUMENT_LIST_TABLE_NAME, values, "appointment_number = ? AND document_name= ? AND group_position = ?", new String[] {checkList.get(i).getAppointNumber(), checkList.get(i).getDocument().replace("'", "''"), String.valueOf(checkList.get(i).getGroupPos()) });

				}
			}
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
		values.clear();
		database.close();

	}


	/**
	 * Returns every document row for the appointment in no set order, or an empty list when there
	 * are none. It calls open() but queries through a readable handle from the helper, then closes
	 * the shared field.
	 */
	public ArrayList<DocumentList> getDocumentList(String appointNumber) {
		String orderBy = null;
		String[] columns;
		ArrayList<DocumentList> docList = new ArrayList<DocumentList>();
		open();
		// Select from document name table based on the appointment number
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		columns = new String[]{"document_name", "checked","group_position","child_position"};
		selection = "appointment_number =?";
		selectionArgs = new String []{appointNumber};
		Cursor cursor =
				db.query(
						DOCUMENT_LIST_TABLE_NAME,  // The table to query
						columns,            // The array of columns to return (pass null to get all)
						selection,              // The columns for the WHERE clause
						selectionArgs,          // The values for the WHERE clause
						null,                   // don't group the rows
						null,                   // don't filter by row groups
						orderBy               // The sort order
				);

		while (cursor.moveToNext()) {

			DocumentList list = new DocumentList();
			// Undoes the quote doubling done on write, so "Tenant''s form" reads back as "Tenant's
			// form".
			list.setDocument(cursor.getString(cursor.getColumnIndex("document_name")).replace("''", "'"));
			list.setChecked(cursor.getString(cursor.getColumnIndex("checked")));

			list.setGroupPos(cursor.getInt(cursor.getColumnIndex("group_position")));
			list.setChildPos(cursor.getInt(cursor.getColumnIndex("child_position")));

			docList.add(list);

		}
		cursor.close();

		database.close();

		return docList;
	}

	/**
	 * When several rows match, the last one read is returned. Only the name and the checked flag
	 * are filled in, and the name comes back as stored, with quotes still doubled. On no match or
	 * an exception the result is null.
	 */
	public DocumentList getSpecificDocument(String appointNumber, int groupPos, String document, int childPos) {
		String query = "SELECT * FROM " + DOCUMENT_LIST_TABLE_NAME + " WHERE appointment_number = ? AND group_position = ? AND child_position = ? AND document_name = ?";
		DocumentList result = null;
		try {
			open();
			Cursor cursor = database.rawQuery(query, new String[]{appointNumber,String.valueOf(groupPos), String.valueOf(childPos), document});
			while (cursor.moveToNext()){
				DocumentList list = new DocumentList();
				list.setDocument(cursor.getString(cursor.getColumnIndex("document_name")));
				list.setChecked(cursor.getString(cursor.getColumnIndex("checked")));
				result = list;
			}
			cursor.close();

		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
		database.close();

		return result;
	}

	/**
	 * Inserts each item unless a row with the same appointment number, stored name, group position
	 * and child position already exists, so running it again with the same list adds no
	 * duplicates.
	 */
	public void addDocumentList(ArrayList<DocumentList> docList) {

		String documentTickQuery;
		open();
		ContentValues values = new ContentValues();
		Cursor cursor = null;

		try {
			if (docList.size() > 0) {

				for (int i = 0; i < docList.size(); i++) {


					// A new ContentValues for each item, so the insert carries only that item's
					// five columns.
					values = new ContentValues();
					values.put("appointment_number", docList.get(i).getAppointNumber());
					values.put("document_name", docList.get(i).getDocument().replace("'", "''"));
					values.put("group_position", docList.get(i).getGroupPos());
					values.put("child_position", docList.get(i).getChildPos());
					values.put("checked", docList.get(i).getChecked());
					documentTickQuery = "SELECT appointment_number FROM " + DOCUMENT_LIST_TABLE_NAME + " WHERE appointment_number= ? AND document_name= ? AND group_position=? AND child_position=?";
					// Closes the previous lookup cursor before the next query, so at most one
					// cursor is open at a time.
					if (cursor != null) {
						cursor.close();
					}
					cursor = database.rawQuery(documentTickQuery, new String[]{docList.get(i).getAppointNumber(), docList.get(i).getDocument().replace("'", "''"), String.valueOf(docList.get(i).getGroupPos()), String.valueOf(docList.get(i).getChildPos())});

					// When moveToFirst succeeds a matching row exists; the else branch inserts
					// when the lookup found nothing.
					if (cursor.moveToFirst()) {
						// insert only when no matching row exists, avoiding duplicate rows
						if (cursor.getCount() == 0) {
							database.insert(DOCUMENT_LIST_TABLE_NAME, null, values);
						}

					}else{
						database.insert(DOCUMENT_LIST_TABLE_NAME, null, values);

					}

				}
			}

			// Closes the cursor from the last lookup, since the loop only closes earlier ones.
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}


		values.clear();

		database.close();

		return;

	}

	/***
	 * Insert into the database
	 *
	 * @param calendarEvent
	 */
	public void addCalendarEvent(CalendarEvent calendarEvent) {

		// Inserts a calendar row only when none has this appointment number yet; an existing row
		// is left as it is, and updateCalendarEvent is what changes its ids.
		open();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		try {

			values.put("appointment_number", calendarEvent.getAppointNumber());
			values.put("event_id", calendarEvent.getEventId());
			values.put("calendar_id", calendarEvent.getCalendarid());
			// Selecting appointment number and event id where based on the appointment number
			String sql = "SELECT appointment_number, event_id FROM " + CALENDAR_TABLE_NAME + " WHERE appointment_number = ?";
			cursor = database.rawQuery(sql, new String[]{calendarEvent.getAppointNumber()});
			if (cursor.moveToFirst()) {

				// insert only when no matching row exists, avoiding duplicate rows
				if (cursor.getCount() == 0) {
					database.insert(CALENDAR_TABLE_NAME, null, values);
				}
			} else {	// if count is 0, meaning no such appointment number in the database yet
				database.insert(CALENDAR_TABLE_NAME, null, values);	// inserting new row into database
			}

			cursor.close();
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}

		values.clear();
		database.close();
		return;
	}
}

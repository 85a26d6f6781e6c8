/*
 * Serves search suggestions for the listofservices authority. query accepts only suggestion and
 * shortcut URIs and rejects any selection, selection arguments or sort order. For a suggestion
 * URI, the last path segment is looked up through DBAdapter and each matching service becomes a
 * MatrixCursor row whose display text and intent data are both the service title. Shortcut refresh
 * returns null. insert, delete and update all throw.
 */
package com.example.eservices.adapter;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.example.util.DBAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListOfServicesProvider extends ContentProvider {
	/**
	 * Immutable record for one matching service. The constructor takes title, fileupload,
	 * serviceid, url, an order that differs from the order the fields are declared in.
	 */
	public static class Service {
		public final String title;
		public final String url;
		public final String fileupload;
		public final String serviceid;

		public Service(String title, String fileupload, String serviceid,
				String url) {
			this.title = title;
			this.url = url;
			this.fileupload = fileupload;
			this.serviceid = serviceid;
		}
	}

	// UriMatcher stuff
	private static final int SEARCH_SUGGEST = 0;
	private static final int SHORTCUT_REFRESH = 1;
	/**
	 * Built once when the class loads and shared by query and getType.
	 */
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	/**
	 * Column order must match the array built in columnValuesOfService: id, display text, intent
	 * data.
	 */
	private static final String[] COLUMNS = { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA };

	// SQL
	private DBAdapter db;

	public static final String AUTHORITY = "listofservices";

	@Override
	public boolean onCreate() {
		// Only creates the adapter; retrieveMatches opens and closes it around each lookup.
		db = new DBAdapter(getContext());
		return true;
	}

	/**
	 * Builds up a UriMatcher for search suggestion and shortcut refresh
	 * queries.
	 */
	private static UriMatcher buildUriMatcher() {
		// URIs that match no pattern return NO_MATCH, which query and getType turn into
		// IllegalArgumentException.
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
				SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
				SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT,
				SHORTCUT_REFRESH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*",
				SHORTCUT_REFRESH);
		return matcher;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// All filtering comes from the URI path, so any SQL-style argument is refused rather than
		// ignored.
		if (!TextUtils.isEmpty(selection)) {
			throw new IllegalArgumentException("selection not allowed for "
					+ uri);
		}

		if (selectionArgs != null && selectionArgs.length != 0) {
			throw new IllegalArgumentException("selectionArgs not allowed for "
					+ uri);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			throw new IllegalArgumentException("sortOrder not allowed for "
					+ uri);
		}
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			String query = null;
			// For a path such as search_suggest_query/bus there are two segments and the query is
			// "bus". The bare path has one segment, so query stays null and getSuggestions returns
			// an empty cursor.
			if (uri.getPathSegments().size() > 1) {
				query = uri.getLastPathSegment();
			}
			return getSuggestions(query, projection);
		case SHORTCUT_REFRESH:
			// Reuses the query variable declared in the previous case, because all cases of a
			// switch share one scope.
			query = null;
			if (uri.getPathSegments().size() > 1) {
				query = uri.getLastPathSegment();
			}
			return refreshShortcut(query, projection);
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	private Cursor getSuggestions(String query, String[] projection) {
		// With no query the cursor still carries the columns but has no rows.
		List<Service> matchingServices = Collections.emptyList();
		// make the query
		if (query != null) {
			matchingServices = retrieveMatches(query);
		}
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		// Row ids restart at 0 on each call and increase by one per match.
		long id = 0;
		for (Service service : matchingServices) {
			cursor.addRow(columnValuesOfService(id++, service));
		}
		return cursor;
	}

	private Object[] columnValuesOfService(long id, Service service) {
		// the title serves as both the suggestion text and the intent data
		return new Object[] { id, service.title, service.title };
	}

	private Cursor refreshShortcut(String shortcutId, String[] projection) {
		// we are currently not doing anything when a suggestion gets dropped
		// out of the shortcut. Thus we always return null.
		return null;
	}

	/**
	 * Returns the MIME type for suggestion and shortcut refresh URIs.
	 */
	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		case SHORTCUT_REFRESH:
			return SearchManager.SHORTCUT_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Return the shared provider instance
	 */
	public static ListOfServicesProvider getInstance() {
		return sInstance;
	}

	private static final ListOfServicesProvider sInstance = new ListOfServicesProvider();

	/**
	 * Returns the services matching a query
	 * 
	 * @param query
	 *            the text we shall filter with
	 * @return the services matching the query.
	 */
	private List<Service> retrieveMatches(String query) {
		// Columns 1 to 4 of the match cursor are read as title, fileupload, serviceid and url;
		// column 0 is not read. The cursor is closed before the database.
		List<Service> ret = new ArrayList<Service>();
		db.open();

		Cursor cursor = db.getMatches(query);

		// moveToFirst returns false for an empty result, which leaves the list empty.
		if (cursor.moveToFirst()) {
			do {
				ret.add(new Service(cursor.getString(1),
						cursor.getString(2), cursor
								.getString(3), cursor.getString(4)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return ret;
	}

	/**
	 * Copies the input stream into the output stream, then closes both.
	 */
	public void CopyDB(InputStream inputStream, OutputStream outputStream)
			throws IOException {
		// Copies in chunks of up to 1024 bytes. The loop stops as soon as read returns 0 or -1.
		byte[] buffer = new byte[1024];
		int length;
		while ((length = inputStream.read(buffer)) > 0) {
			outputStream.write(buffer, 0, length);
		}

		inputStream.close();
		outputStream.close();
	}
}

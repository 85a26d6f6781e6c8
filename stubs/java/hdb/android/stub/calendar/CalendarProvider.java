// Stand-in for the device's calendar provider (content://com.android.calendar, the host's own app): keeps
// calendars, events and reminders in memory, answers queries, inserts, updates and deletes on them.
// Register it with Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar").
package hdb.android.stub.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarProvider extends ContentProvider {
    /** Table name (calendars, events, reminders) → its rows, each with its "_id". */
    private final Map<String, List<ContentValues>> tables = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        ContentValues personal = new ContentValues();
        personal.put("calendar_displayName", "Personal");
        personal.put("account_name", "owner@device");
        insert(Uri.parse("content://com.android.calendar/calendars"), personal);
        return true;
    }

    /** All rows of one table (events, reminders, calendars): what the app left in the calendar. */
    public List<ContentValues> rows(String table) {
        List<ContentValues> rows = tables.get(table);
        return rows == null ? new ArrayList<>() : rows;
    }

    private List<ContentValues> table(Uri uri) {
        String name = uri.getPathSegments().get(0);
        List<ContentValues> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** Rows of the uri's table, only the one with the uri's id if it ends in one, matching "col = ?" terms joined by AND. */
    private List<ContentValues> select(Uri uri, String selection, String[] args) {
        List<ContentValues> out = new ArrayList<>();
        Long id = uri.getPathSegments().size() > 1 ? ContentUris.parseId(uri) : null;
        String[] terms = selection == null || selection.trim().isEmpty() ? new String[0] : selection.split("(?i)\\s+AND\\s+");
        int arg = 0;
        List<String[]> conditions = new ArrayList<>();
        for (String term : terms) {
            String[] parts = term.split("=", 2);
            String value = parts[1].trim();
            if (value.equals("?")) value = args[arg++];
            conditions.add(new String[] {parts[0].trim().replaceAll("[()]", ""), value.replaceAll("^'|'$|[()]", "")});
        }
        for (ContentValues row : table(uri)) {
            if (id != null && !id.equals(row.getAsLong("_id"))) continue;
            boolean match = true;
            for (String[] c : conditions) {
                match &= c[1].equals(row.getAsString(c[0]));
            }
            if (match) out.add(row);
        }
        return out;
    }

    /**
     * The sortOrder argument is ignored, so rows come in insertion order, unlike the platform
     * provider, which sorts by it; a null projection gives only the columns the matching rows
     * hold, not every column of the table.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = select(uri, selection, selectionArgs);
        String[] columns = projection;
        if (columns == null) {
            List<String> all = new ArrayList<>();
            for (ContentValues row : rows) for (String key : row.keySet()) if (!all.contains(key)) all.add(key);
            columns = all.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Takes any table and any values without checks, unlike the platform provider, which needs,
     * for example, dtstart and calendar_id for an event; a single id counter serves every table.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        table(uri).add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> rows = select(uri, selection, selectionArgs);
        for (ContentValues row : rows) row.putAll(values);
        return rows.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = select(uri, selection, selectionArgs);
        table(uri).removeAll(rows);
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + uri.getPathSegments().get(0);
    }
}

/*
 * Runs the catalogue download, polls the database until a known service appears, and queries the
 * search suggestion provider for "season". It then starts SearchableServiceActivity with the
 * chosen suggestion's intent data. The activity must forward to WebviewActivity with that
 * service's URL and store the service id under its name in SERVICEID_PREFERENCES.
 */
package com.example.eservices;

import static com.example.eservices.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.example.util.DBAdapter;

import hdb.android.DownloadServices;
import hdb.android.stub.StubTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Search: suggestions come from the synced catalogue, and a picked suggestion opens its service. */
public class ServiceSearchJobTest extends StubTestBase {

    @Test
    public void suggestionsFromTheCatalogueOpenThePickedService() throws Exception {
        // A bare Activity is enough to serve as the Context for DownloadServices and DBAdapter.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        new DownloadServices(app).start();
        waitFor(() -> {
            // Each poll opens a fresh DBAdapter and closes it in finally. A RuntimeException
            // counts as not ready, so polling goes on until Ui.waitFor's 20 s limit.
            DBAdapter db = new DBAdapter(app).open();
            try {
                return db.getService("Apply for Season Parking") != null;
            } catch (RuntimeException e) {
                return false;
            } finally {
                db.close();
            }
        });

        // The URI is the provider authority, then SearchManager's suggestion query path, then the
        // typed text.
        Cursor suggestions = app.getContentResolver().query(
                Uri.parse("content://listofservices/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/season"),
                null, null, null, null);
        // Two services match "season". Their order is not assumed, so the loop below scans for the
        // wanted one.
        assertEquals(2, suggestions.getCount());
        suggestions.moveToFirst();
        String picked = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
        // Stops on the wanted name or at the cursor's end. If the name is never found, picked
        // keeps the last row's data and the assertions below fail.
        while (!picked.equals("Apply for Season Parking") && suggestions.moveToNext()) {
            picked = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
        }
        suggestions.close();

        // The suggestion's intent data, a service name, becomes the data URI of a VIEW intent
        // aimed at the search activity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(picked), app, SearchableServiceActivity.class);
        SearchableServiceActivity search = Robolectric.buildActivity(SearchableServiceActivity.class, view).setup().get();
        Intent browser = shadowOf(search).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://services2.lanmerel.gov.sg/webapp/BN22ESEASON/BN22PApplTerms.jsp",
                browser.getStringExtra("url"));
        assertEquals("E020009", search.getSharedPreferences("SERVICEID_PREFERENCES", 0)
                .getString("Apply for Season Parking", null));
    }
}

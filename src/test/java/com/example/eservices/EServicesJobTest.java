/*
 * Robolectric journey through the e-Services page. The tabbed fragment sits in a bare
 * AppCompatActivity; the test taps the category list, then opens each started intent as a
 * SubCategoryFragment screen until a service row starts the browser. showEServices waits for the
 * category list's adapter because it loads asynchronously. tabs and categories look fragments up
 * through the fragment managers instead of keeping references. The last checks compare the browser
 * intent's extras with the recent-URL preferences saved by the tap.
 */
package com.example.eservices;

import static com.example.eservices.Ui.tap;
import static com.example.eservices.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.google.android.material.tabs.TabLayout;

import hdb.android.HomeTabActivity;
import hdb.android.R;
import hdb.android.stub.StubTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The e-Services page: featured and popular services, and categories → sub-categories → a service in the browser. */
public class EServicesJobTest extends StubTestBase {

    /** The e-Services page as MainHome shows it, in a plain host; waits for both tabs' lists. */
    static AppCompatActivity showEServices() throws InterruptedException {
        // Adds the fragment at android.R.id.content, the same id tabs uses later to find it again.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment tabs = TabbedActivity.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        // categories returns a fragment only once its view exists, and the adapter arrives later
        // still, so both are polled.
        waitFor(() -> categories(tabs) != null && categories(tabs).getListAdapter() != null);
        host.setTitle("");
        return host;
    }

    /**
     * Returns the first child fragment that is a ListServiceActivityMain with a view, or null, so
     * callers can poll it.
     */
    static ListFragment categories(Fragment tabs) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof ListServiceActivityMain && f.getView() != null) return (ListFragment) f;
        }
        return null;
    }

    static Fragment tabs(AppCompatActivity host) {
        return host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a row of a service list screen and returns the screen it starts. */
    static Intent tapRow(SubCategoryFragment screen, String row) throws InterruptedException {
        tap((ListView) screen.findViewById(R.id.listView), row);
        return shadowOf(screen).getNextStartedActivity();
    }

    static SubCategoryFragment open(Intent intent) {
        // Both the category level and the sub-category level open this same screen class, each
        // with a different intent.
        assertEquals(SubCategoryFragment.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SubCategoryFragment.class, intent).setup().get();
    }

    @Test
    public void categoryThenSubCategoryThenServiceOpensTheBrowser() throws Exception {
        AppCompatActivity host = showEServices();
        Fragment tabs = tabs(host);
        TabLayout tabLayout = tabs.getView().findViewById(R.id.eservicesTabs);
        assertEquals(2, tabLayout.getTabCount());
        // Keeps the last HomeMenuFragment child as the featured list, then waits until its adapter
        // holds at least one row.
        ListFragment featured = null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeTabActivity.HomeMenuFragment) featured = (ListFragment) f;
        }
        ListFragment featuredList = featured;
        waitFor(() -> featuredList.getListAdapter() != null && featuredList.getListAdapter().getCount() > 0);

        tap(categories(tabs).getListView(), "Car Parks");
        SubCategoryFragment carParks = open(shadowOf(host).getNextStartedActivity());
        SubCategoryFragment season = open(tapRow(carParks, "Season Parking"));
        Intent browser = tapRow(season, "Apply for Season Parking");

        assertEquals(WebviewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://services2.lanmerel.gov.sg/webapp/BN22ESEASON/BN22PApplTerms.jsp",
                browser.getStringExtra("url"));
        // The e-service flag and the service id travel as extras.
        assertTrue(browser.getBooleanExtra("eservice", false));
        assertEquals("E020009", browser.getStringExtra("serviceId"));
        // The URL is already saved under the row title even though the browser activity was never
        // built, so the tap itself stores it.
        assertEquals(browser.getStringExtra("url"), season.getSharedPreferences("RECENT_PREFERENCES", 0)
                .getString("Apply for Season Parking", null));
    }
}

/*
 * Checks the rules under the resale and rental screens: how blocks are ordered by number, what
 * happens with no fix, no nearby blocks or a failed summary, how rental details differ from resale
 * ones, and how rows without a registration date sort. The ordering tests call
 * RecentTabActivity.sort directly; the others build activities from Intents and reuse waitFor,
 * page, text, sortBy and the summary Intent from ResaleJobsTest. Some tests replace a single
 * endpoint through StubServer.handle with a reply of their own, leaving the others to the default
 * data.
 */
package com.example.resale;

import static com.example.resale.ResaleJobsTest.openSummaryIntent;
import static com.example.resale.ResaleJobsTest.page;
import static com.example.resale.ResaleJobsTest.text;
import static com.example.resale.ResaleJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.resale.activities.DetailActivity;
import com.example.resale.activities.RecentTabActivity;
import com.example.resale.activities.SampleCirclesDefault2;
import com.example.resale.activities.SwipeFragmentTabs;
import com.example.resale.adapter.SummaryListFragment2;
import com.example.resale.model.POI;

import hdb.android.R;
import hdb.android.stub.Reply;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rules and error paths the resale and rental screens rest on. */
public class ResaleRulesTest extends StubTestBase {
    @Before
    public void setUp() throws Exception {
        // Unlike ResaleJobsTest this setup sets no location, because some tests need no fix or a
        // different place.
        StubServer.reset();
        MainActivityResale.userSelectedLocation = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    @Test
    public void blocksSortByTheirNumberNotAsText() {
        List<POI> blocks = new ArrayList<>();
        for (String n : new String[]{"12A", "100", "9", "12B", "12"}) {
            POI p = new POI();
            p.setPoiNumber(n);
            blocks.add(p);
        }
        List<String> order = new ArrayList<>();
        // A copy is passed so the input list keeps its order whatever sort does to its argument.
        for (POI p : RecentTabActivity.sort(new ArrayList<>(blocks))) order.add(p.getPoiNumber());
        assertEquals(List.of("9", "12", "12A", "12B", "100"), order);
    }

    @Test
    public void aBlockWithoutANumberSortsAfterTheNumberedOnes() {
        List<POI> blocks = new ArrayList<>();
        for (String n : new String[]{"12", "", "9"}) {
            POI p = new POI();
            p.setPoiNumber(n);
            blocks.add(p);
        }
        List<String> order = new ArrayList<>();
        for (POI p : RecentTabActivity.sort(new ArrayList<>(blocks))) order.add(p.getPoiNumber());
        assertEquals(List.of("9", "12", ""), order);
    }

    @Test
    public void withoutAFixYetTheTabsOpenAtTheFirstOne() {
        // GPS is enabled but no last known fix is set, so the first click has no location to use.
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivityResale entry = Robolectric.buildActivity(MainActivityResale.class,
                new Intent().putExtra("layer", "resaleList")).setup().get();
        entry.findViewById(R.id.currentLocation).performClick();
        // Without a fix nothing is started and a toast says so.
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertEquals(entry.getString(R.string.resale_no_location), ShadowToast.getTextOfLatestToast());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.3720);
        fix.setLongitude(103.8480);
        fix.setTime(System.currentTimeMillis());
        // The fix arrives through the location listener; idling the looper delivers it, and the
        // entry screen then opens the tabs by itself.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Intent tabs = shadowOf(entry).getNextStartedActivity();
        assertEquals(SwipeFragmentTabs.class.getName(), tabs.getComponent().getClassName());
        // The fix delivered by the listener becomes the stored user location.
        assertEquals(1.3720, MainActivityResale.userSelectedLocation.getLatitude(), 1e-9);
    }

    @Test
    public void noBlocksNearbyIsToldToTheUser() {
        // A point far from the data's blocks, so the search returns none.
        ResaleJobsTest.standAt(1.3000, 103.7000);
        MainActivityResale entry = Robolectric.buildActivity(MainActivityResale.class,
                new Intent().putExtra("layer", "resaleList")).setup().get();
        entry.findViewById(R.id.currentLocation).performClick();
        SwipeFragmentTabs tabs = Robolectric.buildActivity(SwipeFragmentTabs.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        RecentTabActivity list = ResaleJobsTest.fragment(tabs, RecentTabActivity.class);
        // The list gets an adapter even when it is empty, which is what the wait relies on.
        waitFor(() -> list.getListAdapter() != null);
        assertEquals(0, list.getListAdapter().getCount());
        assertTrue(ShadowToast.showedToast("There are no HDB flats near you that are transacted within the past two years. Please try again later."));
    }

    @Test
    public void aFailedSummaryShowsNoTransactionRow() throws Exception {
        // The summary request fails with status 500 and an empty body; the flat-type list must
        // still show something.
        StubServer.handle("services2.lanmerel.gov.sg/webapp/BB33RESALE/BB33SResalePOISummary", r -> Reply.of(500, "text/plain", new byte[0]));
        SampleCirclesDefault2 summary = Robolectric.buildActivity(SampleCirclesDefault2.class, openSummaryIntent("resaleList")).setup().visible().get();
        SummaryListFragment2 lots = page(summary, 0);
        waitFor(() -> lots.getListAdapter() != null);
        // The failed summary gives a single placeholder row.
        assertEquals(1, lots.getListAdapter().getCount());
        View row = lots.getListAdapter().getView(0, null, lots.getListView());
        assertEquals("No resale transaction in this block", text(row, R.id.noTransact));
        shadowOf(lots.getListView()).performItemClick(0);
        // The placeholder row opens nothing when tapped.
        assertNull(shadowOf(summary).getNextStartedActivity());
    }

    @Test
    public void rentalDetailsShowMonthlyRentWithoutStoreyOrArea() {
        // The rental layer: the lot row shows the rent and only the transaction count, without an
        // area range.
        SampleCirclesDefault2 summary = Robolectric.buildActivity(SampleCirclesDefault2.class, openSummaryIntent("marketList")).setup().visible().get();
        SummaryListFragment2 lots = page(summary, 0);
        waitFor(() -> lots.getListAdapter() != null);
        View lot = lots.getListAdapter().getView(0, null, lots.getListView());
        assertEquals("$2,300", text(lot, R.id.price));
        assertEquals("1 Transaction", text(lot, R.id.flrArea));
        shadowOf(lots.getListView()).performItemClick(0);
        DetailActivity details = Robolectric.buildActivity(DetailActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
        ListView list = details.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // In the rental layer the price column's label reads "Monthly Rent".
        assertEquals("Monthly Rent", ((TextView) details.findViewById(R.id.resalePrice_label)).getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("$2,300", text(row, R.id.detailPrice));
        // Rental rows hide the storey range and the floor area.
        assertEquals(View.GONE, row.findViewById(R.id.numRange).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.flrArea).getVisibility());
        // The info item exists only in the resale menu.
        assertNull(shadowOf(details).getOptionsMenu().findItem(R.id.infoResale));
    }

    @Test
    public void rowsWithoutARegistrationDateSortWithoutFailing() throws Exception {
        // The second row's registration date is "-", which cannot be read as a month.
        DetailActivity details = details("<Datasets>"
                + "<Dataset><flattype>04</flattype><dteregistration>Mar 2026</dteregistration><reslprice>500,000</reslprice>"
                + "<balleasetenuremonths>0</balleasetenuremonths></Dataset>"
                + "<Dataset><flattype>04</flattype><dteregistration>-</dteregistration><reslprice>450,000</reslprice>"
                + "<balleasetenuremonths>0</balleasetenuremonths></Dataset></Datasets>");
        ListView list = details.findViewById(R.id.listView);
        // Choice 2 sorts by registration, earliest first: the dateless row goes first, and no
        // exception is thrown.
        assertEquals(List.of("450,000", "500,000"), ResaleJobsTest.sortBy(details, list, 2));
        // Choice 3, latest first, puts the dateless row last.
        assertEquals(List.of("500,000", "450,000"), ResaleJobsTest.sortBy(details, list, 3));
    }

    @Test
    public void newestFirstPutsRowsWithoutARegistrationDateLast() throws Exception {
        // Three rows: a later date, a dateless row, then an earlier date.
        DetailActivity details = details("<Datasets>"
                + "<Dataset><flattype>04</flattype><dteregistration>Mar 2026</dteregistration><reslprice>500,000</reslprice>"
                + "<balleasetenuremonths>0</balleasetenuremonths></Dataset>"
                + "<Dataset><flattype>04</flattype><dteregistration>-</dteregistration><reslprice>450,000</reslprice>"
                + "<balleasetenuremonths>0</balleasetenuremonths></Dataset>"
                + "<Dataset><flattype>04</flattype><dteregistration>Jan 2025</dteregistration><reslprice>400,000</reslprice>"
                + "<balleasetenuremonths>0</balleasetenuremonths></Dataset></Datasets>");
        ListView list = details.findViewById(R.id.listView);
        // The first load already sorts newest first with the dateless row last, so the server's
        // order is not kept.
        assertEquals(List.of("500,000", "400,000", "450,000"), ResaleJobsTest.prices(list));
        // Choosing latest first again gives the same order.
        assertEquals(List.of("500,000", "400,000", "450,000"), ResaleJobsTest.sortBy(details, list, 3));
    }

    // The resale transaction details of a four-room flat, as the server sends them in datasets.
    private static DetailActivity details(String datasets) throws Exception {
        // Only the transaction details endpoint is replaced; every other request still gets the
        // default data.
        StubServer.handle("services2.lanmerel.gov.sg/webapp/BB33RESALE/BB33SResaleTransDetail", r -> Reply.xml(datasets));
        // Reuses block 401's extras and retargets the Intent at DetailActivity, adding the
        // four-room type and a date range covering the rows' months.
        Intent i = openSummaryIntent("resaleList").setClass(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("flatType", "04").putExtra("dateFrom", "202401").putExtra("dateTo", "202612");
        // These tests build DetailActivity straight from an Intent, so the static displayLayer is
        // set here to the resale layer.
        SwipeFragmentTabs.displayLayer = "resaleList";
        DetailActivity details = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        // Returns only once the list has its adapter, so callers can read rows at once.
        waitFor(() -> ((ListView) details.findViewById(R.id.listView)).getAdapter() != null);
        return details;
    }
}

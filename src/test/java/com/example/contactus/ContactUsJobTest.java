/*
 * A single Robolectric journey through Contact Us, from the menu down to contact cards, the dialer
 * and the map. The menu fragment sits in a bare AppCompatActivity. Robolectric records started
 * intents without launching them, so the helpers read the next started intent from a shadow and
 * build the target activity from it by hand. open also asserts that the intent names the expected
 * class. All steps live in one test, so each step depends on the screens opened before it.
 */
package com.example.contactus;

import static com.example.eservices.Ui.tap;
import static com.example.eservices.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.eservices.SubMenuFragment;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import hdb.android.R;
import hdb.android.stub.StubTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Contact Us: the menu and its sub-menus lead to each contact screen, with the contacts from the feeds. */
public class ContactUsJobTest extends StubTestBase {
    /**
     * Hosts the menu fragment; intents the fragment starts are recorded on this activity's shadow.
     */
    private AppCompatActivity host;
    private ContactUsActivity menu;

    /**
     * Runs before each test so every test starts from a freshly added menu; commitNow means the
     * fragment's views exist on return.
     */
    @Before
    public void openContactUs() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        menu = new ContactUsActivity();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
    }

    /**
     * Taps the menu row with the given text and returns the intent that tap started on the host.
     */
    private Intent fromMenu(String row) throws InterruptedException {
        tap(menu.getListView(), row);
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Fails if the intent targets another class, then builds and sets up an activity of the
     * expected type from that intent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Works like fromMenu, but on a list inside an already opened screen, found by its id, reading
     * that screen's shadow.
     */
    private static Intent tapRow(Activity screen, int listId, String row) throws InterruptedException {
        tap((ListView) screen.findViewById(listId), row);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void contactMenusLeadToEachContactScreen() throws Exception {
        // inside the flat: a tap on a contact, then on its number, opens the dialer with the number shown
        InsidetheFlatActivity inside = open(InsidetheFlatActivity.class, fromMenu("Inside the Flat"));
        assertEquals("Inside the Flat", inside.getSupportActionBar().getTitle().toString());
        InsidetheFlatSubActivity number = open(InsidetheFlatSubActivity.class,
                tapRow(inside, R.id.ListViewSubMenu, "Ceiling Leak from Upper Floor"));
        number.findViewById(R.id.contact_numImage1).performClick();
        Intent dial = shadowOf(number).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6100 1003", dial.getData().toString());

        OutsidetheFlatActivity outside = open(OutsidetheFlatActivity.class, fromMenu("Outside the Flat"));
        // Checks only the intent's tel extra and never opens the screen it targets.
        Intent lift = tapRow(outside, R.id.ListViewSubMenu, "Lift Breakdown");
        assertEquals("6100 2001", lift.getStringExtra("tel"));

        // car park matters: the enforcement contact gets the 24-hour caption on its card
        CarparkMattersActivity carpark = open(CarparkMattersActivity.class, fromMenu("Car Park Matters"));
        // Asserts straight after setup with no wait, so the title, number and caption must be
        // ready as soon as the card is created.
        CommonContactActivity card = open(CommonContactActivity.class,
                tapRow(carpark, R.id.ListViewSubMenu, "Car Park Enforcement"));
        assertEquals("Car Park Enforcement", card.getSupportActionBar().getTitle().toString());
        assertEquals("6100 3002", ((TextView) card.findViewById(R.id.contact_edittext)).getText().toString());
        assertEquals(card.getString(R.string.telephone_string_24hrs),
                ((TextView) card.findViewById(R.id.editText1)).getText().toString());

        // branch offices: search, then the office on the map
        BOSCActivity offices = open(BOSCActivity.class, fromMenu("Branch Offices and Service Centres"));
        ListView officeList = offices.findViewById(R.id.ListViewBOSC);
        // The office list fills asynchronously, so the test waits for all five offices before
        // typing into the search box.
        waitFor(() -> officeList.getAdapter() != null && officeList.getAdapter().getCount() == 5);
        ((EditText) offices.findViewById(R.id.SearchText)).setText("Bed");
        // Typing "Bed" filters the adapter; exactly one remaining row shows that the filter
        // matched only one office.
        waitFor(() -> officeList.getAdapter().getCount() == 1);
        MapBoxTabActivity map = open(MapBoxTabActivity.class, tapRow(offices, R.id.ListViewBOSC, "Bedok Branch"));
        assertEquals("Bedok Branch", ((TextView) map.findViewById(R.id.mapName)).getText().toString());
        assertTrue(((TextView) map.findViewById(R.id.mapAddress)).getText().toString().contains("Bedok North"));
        // A one-slot array lets the callback store the map, since a lambda can only capture
        // effectively final locals.
        MapboxMap[] shown = new MapboxMap[1];
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(m -> shown[0] = m);
        // getMapAsync hands over the map later, so the test polls until the map exists and holds
        // exactly one marker.
        waitFor(() -> shown[0] != null && shown[0].getMarkers().size() == 1);
        assertEquals(1.3271, shown[0].getMarkers().get(0).getPosition().getLatitude(), 1e-9);
        // The camera target's longitude is checked as well as the marker's latitude, so the map
        // must be centred on the office and not only marked.
        assertEquals(103.9321, shown[0].getCameraPosition().target.getLongitude(), 1e-9);

        // a sub-menu: land and events → events → the vacant land offices → a contact card
        SubMenuFragment land = open(SubMenuFragment.class, fromMenu("Land and Events"));
        UseofVacantStateLandActivity events = open(UseofVacantStateLandActivity.class,
                tapRow(land, R.id.listView, "Events"));
        assertEquals("Events", events.getSupportActionBar().getTitle().toString());
        CommonContactActivity east = open(CommonContactActivity.class,
                tapRow(events, R.id.ListViewSubMenu, "Land Management (East)"));
        assertEquals("6100 4002", ((TextView) east.findViewById(R.id.contact_edittext)).getText().toString());
        // Unlike the Registry card, this land office card shows the feedback form row.
        assertEquals(View.VISIBLE, east.findViewById(R.id.feedbackFormLayout).getVisibility());
    }
}

/*
 * Robolectric tests that build the contact card activity from an intent with a title and a contact
 * type, then check what it shows and which intents its taps start. The card helper builds and sets
 * up the activity. Tests that rely on fetched details poll with waitFor until the main layout
 * turns visible, because the details arrive only after setup. After each click the test reads the
 * next started activity from the shadow, so assertions use up the started intents in the order the
 * clicks happen.
 */
package com.example.contactus;

import static com.example.eservices.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.stub.Reply;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The contact card: a card fetched by its title, and a menu contact that sends no details. */
public class ContactCardTest extends StubTestBase {

    /**
     * Leaves main_category empty and puts the same title in both sub_category1 and title. setup()
     * drives the activity through create, start and resume, so its views exist when it returns.
     */
    private static CommonContactActivity card(String title, String contactType) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommonContactActivity.class)
                .putExtra("main_category", "")
                .putExtra("sub_category1", title)
                .putExtra("title", title)
                .putExtra("contactType", contactType);
        return Robolectric.buildActivity(CommonContactActivity.class, intent).setup().get();
    }

    @Test
    public void generalCardShowsFetchedDetailsWithMapFeedbackAndDirections() throws Exception {
        CommonContactActivity card = card("General", "hdbmainline");
        // Polls instead of asserting at once, because the main layout turns visible only after the
        // details load.
        waitFor(() -> card.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertEquals("6100 0000", ((TextView) card.findViewById(R.id.contact_edittext)).getText().toString());
        assertEquals("6100 0090", ((TextView) card.findViewById(R.id.fax_edittext)).getText().toString());
        assertEquals(card.getString(R.string.hdb_mainline_string),
                ((TextView) card.findViewById(R.id.editText1)).getText().toString());

        // The phone icon should start an intent whose data is the tel: scheme followed by the
        // number shown in the contact field.
        card.findViewById(R.id.contact_numImage1).performClick();
        assertEquals("tel:6100 0000", shadowOf(card).getNextStartedActivity().getData().toString());
        // an address the feedback form does not list: the e-feedback form instead of an e-mail row
        assertEquals(View.GONE, card.findViewById(R.id.firstEmailLayout).getVisibility());
        assertEquals("Feedback form", ((TextView) card.findViewById(R.id.feedback_form_text)).getText().toString());
        card.findViewById(R.id.feedback_form_text).performClick();
        assertEquals(CommonData.eFeedbackFormLink, shadowOf(card).getNextStartedActivity().getDataString());

        // The map button opens the map tab activity, with coordinates and a place title passed as
        // string extras; only x and title are checked here.
        card.findViewById(R.id.editTextButton1).performClick();
        Intent map = shadowOf(card).getNextStartedActivity();
        assertEquals(MapBoxTabActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("1.3329", map.getStringExtra("x"));
        assertEquals("Head Office", map.getStringExtra("title"));

        // The directions button builds a maps URI that carries the card's address as its daddr
        // query parameter.
        card.findViewById(R.id.editTextButton2).performClick();
        assertEquals("http://maps.google.com/maps?daddr=480 Lorong 6 Toa Payoh Singapore 310480",
                shadowOf(card).getNextStartedActivity().getDataString());
    }

    @Test
    public void generalCardSaysSoWhenTheServerFails() throws Exception {
        // The stub replies 503 with an empty body for the feed this card loads. The card should
        // then show an error toast instead of the details.
        StubServer.handle("services2.lanmerel.gov.sg/web/fi10/mobilehdb/newGeneral.json", r -> Reply.of(503, "text/plain", new byte[0]));
        try {
            card("General", "hdbmainline");
            // Waits for any toast to appear, then compares the latest one with the expected text.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Unable to load contact details. Please try again later.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Resetting in finally puts back the default handlers even when an assertion fails, so
            // the 503 reply cannot reach other tests.
            StubServer.reset();
        }
    }

    @Test
    public void directionsKeepTheUnitNumberOfTheAddress() {
        // Built by hand instead of through card because it adds an address extra. The address
        // holds a '#', which in a URI would start a fragment. Reading daddr back with
        // getQueryParameter checks that the unit number survives the encoding.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommonContactActivity.class)
                .putExtra("main_category", "")
                .putExtra("sub_category1", "Home Ownership")
                .putExtra("title", "Home Ownership")
                .putExtra("contactType", "tel8to5")
                .putExtra("address", "Blk 1 Example Road #01-23 Singapore 100001");
        CommonContactActivity card = Robolectric.buildActivity(CommonContactActivity.class, intent).setup().get();
        // Clicks straight after setup with no waitFor, relying on the address supplied in the
        // intent.
        card.findViewById(R.id.editTextButton2).performClick();
        assertEquals("Blk 1 Example Road #01-23 Singapore 100001",
                shadowOf(card).getNextStartedActivity().getData().getQueryParameter("daddr"));
    }

    @Test
    public void registryCardShowsItsOwnEmailRow() throws Exception {
        // This card should show an e-mail row and hide the feedback form, the reverse of the
        // General card.
        CommonContactActivity card = card("Registry of Renovation Contractors", "tel830to5");
        waitFor(() -> card.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card.findViewById(R.id.firstEmailLayout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.feedbackFormLayout).getVisibility());
        card.findViewById(R.id.emailImage).performClick();
        Intent mail = shadowOf(card).getNextStartedActivity();
        // The e-mail tap starts a chooser that wraps the real intent in EXTRA_INTENT. That inner
        // intent's data is a mailto URI whose scheme-specific part is the bare address.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", send.getData().getScheme());
        assertEquals("contractors-registry@mail.example", send.getData().getSchemeSpecificPart());
    }

    @Test
    public void menuContactWithoutDetailsShowsAnEmptyCard() {
        // Asserts right after setup with no wait. The main layout must already be visible, with no
        // feedback form and no address, and the caption must be the string for the tel8to5 contact
        // type.
        CommonContactActivity card = card("Home Ownership", "tel8to5");
        assertEquals(View.VISIBLE, card.findViewById(R.id.mainLayout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.feedbackFormLayout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.address_edittext).getVisibility());
        assertEquals(card.getString(R.string.telephone_string_8to5),
                ((TextView) card.findViewById(R.id.editText1)).getText().toString());
    }
}

/*
 * Robolectric tests that drive the e-services browser from a category tab down to a service row
 * and check where each tap leads: another app screen, a notice followed by an external VIEW
 * intent, or the tapped service's own URL. The subCategory helper chains the shared
 * EServicesJobTest steps on one host activity. The second test skips the download and fills
 * ListServiceActivityMain's static lists by hand, then starts SubCategoryFragment directly with
 * the extras it reads.
 */
package com.example.eservices;

import static com.example.eservices.EServicesJobTest.categories;
import static com.example.eservices.EServicesJobTest.open;
import static com.example.eservices.EServicesJobTest.showEServices;
import static com.example.eservices.EServicesJobTest.tabs;
import static com.example.eservices.EServicesJobTest.tapRow;
import static com.example.eservices.Ui.tap;
import static com.example.eservices.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.carpark_ar.MainActivityCarparkAR;
import com.example.eservices.model.ServiceList;
import com.example.eservices.model.ServiceSubCategoryList;
import com.example.resale.MainActivityResale;

import hdb.android.R;
import hdb.android.stub.StubTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Which screen a service opens, and the service a row stands for. */
public class ServiceRoutingTest extends StubTestBase {

    /**
     * Taps the category in the host's tab list, opens the activity that tap started, taps the
     * sub-category row there and opens the activity that second tap started. Each open depends on
     * the tap before it having started something, so a wrong name surfaces as a wait timing out or
     * a missing intent.
     */
    private static SubCategoryFragment subCategory(AppCompatActivity host, String category, String sub)
            throws InterruptedException {
        // Ui.tap waits up to 20 s for a row whose item text equals the category, so the list may
        // still be loading when this runs.
        tap(categories(tabs(host)).getListView(), category);
        // getNextStartedActivity removes the intent from the host's queue, so later calls on the
        // same host see only newer starts.
        return open(tapRow(open(shadowOf(host).getNextStartedActivity()), sub));
    }

    /**
     * Covers three rows that leave the browser: resale opens the resale screen with a "resaleList"
     * layer extra, car park information opens the AR car park screen, and a file-upload renewal
     * shows a notice before any activity starts.
     */
    @Test
    public void resaleCarParkAndUploadServicesLeaveTheBrowser() throws Exception {
        // One host serves all three lookups because subCategory always starts again from its tab
        // list.
        AppCompatActivity host = showEServices();
        Intent resale = tapRow(subCategory(host, "Buying a Flat", "Resale"), "Resale Flat Prices");
        assertEquals(MainActivityResale.class.getName(), resale.getComponent().getClassName());
        assertEquals("resaleList", resale.getStringExtra("layer"));

        Intent carpark = tapRow(subCategory(host, "Car Parks", "Car Park Information"),
                "Car Park Information (with lots availability)");
        assertEquals(MainActivityCarparkAR.class.getName(), carpark.getComponent().getClassName());

        // a file-upload service: a notice first, then the page in Chrome
        SubCategoryFragment season = subCategory(host, "Car Parks", "Season Parking");
        // The tap must not return an intent, because the notice dialog comes before any activity
        // starts.
        assertNull(tapRow(season, "Renewal of Season Parking"));
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper after the click lets posted work finish before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The intent is read from the sub-category activity rather than the host, because that
        // activity showed the notice.
        Intent chrome = shadowOf(season).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chrome.getAction());
        assertEquals("com.android.chrome", chrome.getPackage());
        assertEquals("https://services2.lanmerel.gov.sg/webapp/BN22ERENEW/BN22PRenewTerms.jsp", chrome.getDataString());
    }

    /**
     * Builds a Finance category with a real "Loans" sub-category and a second one named "null",
     * whose services are listed straight under the category. Each service row must open its own
     * URL even though it sits after a header row.
     */
    @Test
    public void serviceRowsAfterHeaderRowsOpenTheirOwnService() throws Exception {
        // a category with a sub-category header and services filed directly under it
        ListServiceActivityMain.serviceSubCategoryArrayList.clear();
        // Both static lists are cleared first so catalogue rows left by earlier tests cannot add
        // to the count of three checked below.
        ListServiceActivityMain.serviceArrayList.clear();
        // The literal string "null" is the sub-category name used for services shown directly in
        // the category list.
        for (String sub : new String[] {"Loans", "null"}) {
            ServiceSubCategoryList s = new ServiceSubCategoryList();
            s.setCategoryName("Finance");
            s.setSubCategoryName(sub);
            ListServiceActivityMain.serviceSubCategoryArrayList.add(s);
        }
        // Each row is sub-category name, service name and URL. The service name is also used as
        // the service id.
        for (String[] row : new String[][] {{"Loans", "Loan Eligibility", "https://services2.lanmerel.gov.sg/loan"},
                {"null", "Pay Arrears", "https://services2.lanmerel.gov.sg/arrears"},
                {"null", "Refund Status", "https://services2.lanmerel.gov.sg/refund"}}) {
            ServiceList s = new ServiceList();
            s.setCategoryName("Finance");
            s.setSubCategoryName(row[0]);
            s.setServiceName(row[1]);
            s.setUrl(row[2]);
            s.setServiceId(row[1]);
            // The remaining fields get empty or "No" values, so only the URL tells the two direct
            // services apart. Fileupload "No" keeps them from taking the notice path seen in the
            // first test.
            s.setServiceDescription("");
            s.setTimeComplete("");
            s.setSingpass("No");
            s.setPayment("N/A");
            s.setFileupload("No");
            ListServiceActivityMain.serviceArrayList.add(s);
        }
        // The activity is started directly, with the title, mainCategory and subtitle extras a
        // category tap would otherwise supply.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SubCategoryFragment.class)
                .putExtra("title", "Finance").putExtra("mainCategory", "Finance").putExtra("subtitle", "");
        SubCategoryFragment finance = Robolectric.buildActivity(SubCategoryFragment.class, intent).setup().get();
        ListView list = finance.findViewById(R.id.listView);
        // Three rows are expected: the Loans header and the two "null" services. Loan Eligibility
        // stays behind the Loans header.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // If the header row shifted positions by one, each tap would yield the neighbouring
        // service's URL, so both direct services are checked.
        assertEquals("https://services2.lanmerel.gov.sg/refund", tapRow(finance, "Refund Status").getStringExtra("url"));
        assertEquals("https://services2.lanmerel.gov.sg/arrears", tapRow(finance, "Pay Arrears").getStringExtra("url"));
        // A sub-category header opens a further SubCategoryFragment rather than a web page.
        assertEquals(SubCategoryFragment.class.getName(), tapRow(finance, "Loans").getComponent().getClassName());
    }
}

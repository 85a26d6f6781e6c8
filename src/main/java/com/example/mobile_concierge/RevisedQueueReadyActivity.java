/*
 * Shows the "ready to serve" screen for an appointment in the queue. onCreate reads the calendar
 * events, page, level and counter from the launching intent and fills the labels. It then works
 * out firstEnterQueue from two stored preference maps and RegisterActivity.appointmentCode. The
 * Next button starts getStaffInfo, which shows a loading dialog and then either opens
 * AcknowledgementActivity with name and email or runs getQueueNumber. getQueueNumber either resets
 * the stored flag and opens RevisedQueueActivity, or shows a message dialog whose text depends on
 * firstEnterQueue. Both tasks read the activity's fields in onPostExecute, on the UI thread.
 */
package com.example.mobile_concierge;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.mobile_concierge.model.CalendarEvent;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;

import hdb.android.R;
import hdb.android.TypeFace;

import java.util.ArrayList;
import java.util.Map;

public class RevisedQueueReadyActivity extends AppCompatActivity{

    /**
     * Static, so every instance shares it; onCreate overwrites it and both tasks read it to pick
     * their branch and message.
     */
    public static boolean firstEnterQueue = true;
    /**
     * Both preference files are keyed by RegisterActivity.appointmentNumber: VOD_FLAG holds a
     * Boolean and COUNTER_LABEL holds a label string.
     */
    SharedPreferences counterLabelPref, vodFlag;
    ArrayList<CalendarEvent> calEvents = new ArrayList<>();
    /**
     * Interrupted and cleared when the user cancels the loading dialog.
     */
    Thread loadLocationThread;
    private ProgressDialog progress;
    int page = 0;
    /**
     * name and email are passed to AcknowledgementActivity; a null or empty name sends the flow to
     * getQueueNumber instead.
     */
    String name = "";
    String email = "";
    String queue_name = "";
    String queue_email ="";
    String level = "";
    /**
     * null and "" lead to different outcomes in getQueueNumber: "" resets the flag and opens
     * RevisedQueueActivity, while null shows a dialog just as a non-empty counter does.
     */
    String counter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queue_sched);

        TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Bold.ttf");

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));

        SpannableString s = new SpannableString("Mobile Concierge");
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        calEvents = getIntent().getParcelableArrayListExtra("calEvents");
        // The page arrives as a string extra and must be numeric, for example "3" becomes 3; it is
        // sent on again as the string "3".
        page = Integer.valueOf(getIntent().getStringExtra("page"));
        vodFlag = getSharedPreferences("VOD_FLAG", Context.MODE_PRIVATE);
        counterLabelPref = getSharedPreferences("COUNTER_LABEL", Context.MODE_PRIVATE);

        TextView step4 = (TextView) findViewById(R.id.step4);
        step4.setPaintFlags(step4.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView levelLabel = (TextView) findViewById(R.id.levelLabel);
        levelLabel.setText(getIntent().getStringExtra("level"));

        TextView counterLabel = (TextView) findViewById(R.id.counterLabel);
        counterLabel.setText(getIntent().getStringExtra("counter"));

        TextView proceed = (TextView) findViewById(R.id.proceed);

        // The default text from the layout is only replaced when queue_name is non-blank; a
        // counter containing "Room" names the manager, and any other counter gets the generic
        // text.
        if(getIntent().getStringExtra("queue_name") != null && !getIntent().getStringExtra("queue_name").trim().equalsIgnoreCase("")){
            // The "counter" extra must be present here, because contains is called on it directly.
            if (getIntent().getStringExtra("counter").contains("Room")) {
                proceed.setText("Our Customer Relations Manager, " + getIntent().getStringExtra("queue_name").trim() + ", is ready to serve you.\n\nPlease proceed to:");
            }
            else{
                proceed.setText("We are ready to serve you. \n\nPlease proceed to:");
            }
        }

        TextView ignoreIfServed = (TextView) findViewById(R.id.ignoreIfServed);

        Map<String,?> flags = vodFlag.getAll();
        Map<String,?> labels = counterLabelPref.getAll();

        // Starts from the stored flag. For codes F and C the label then decides: "Counter 3" gives
        // true, "Room 2" gives false, and a label with neither word keeps the stored flag. Every
        // other code forces false.
        firstEnterQueue = (Boolean) flags.get(RegisterActivity.appointmentNumber);
        if(RegisterActivity.appointmentCode.equalsIgnoreCase("F") || RegisterActivity.appointmentCode.equalsIgnoreCase("C")){
            if(labels.get(RegisterActivity.appointmentNumber).toString().contains("Counter")){
                firstEnterQueue = true;
            } else if(labels.get(RegisterActivity.appointmentNumber).toString().contains("Room")){
                firstEnterQueue = false;
            }
        } else{
            firstEnterQueue = false;
        }

        // The hint is visible for codes F and C. For other codes it is INVISIBLE rather than GONE,
        // so the layout keeps its space.
        if(RegisterActivity.appointmentCode.equalsIgnoreCase("F")){
            ignoreIfServed.setVisibility(View.VISIBLE);
        } else{
            if(RegisterActivity.appointmentCode.equalsIgnoreCase("C")){
                ignoreIfServed.setVisibility(View.VISIBLE);
            } else{
                ignoreIfServed.setVisibility(View.INVISIBLE);
            }
        }

        Button next = (Button) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task is made on each click, because an AsyncTask instance can only be
                // executed once.
                new getStaffInfo().execute("");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed(){
        finish();
        super.onBackPressed();
    }

    /**
     * Its background step does no work, so the loading dialog shows only briefly; the whole
     * decision is made in onPostExecute on the UI thread.
     */
    private class getStaffInfo extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The loading dialog is dismissed before branching, so it does not stay on top of the
            // next activity or message dialog.
            dismissLoading();
            super.onPostExecute(result);

            // For code F the acknowledgement screen opens only when firstEnterQueue is false and
            // name is non-empty. Other codes skip the firstEnterQueue check and need only a
            // non-empty name. Every other case falls through to getQueueNumber.
            if(RegisterActivity.appointmentCode.equalsIgnoreCase("F")) {
                if(!firstEnterQueue) {
                    if (name != null) {
                        if (!name.equalsIgnoreCase("")) {

                            TextView proceed = (TextView) findViewById(R.id.proceed);

                            // The proceed text is refreshed with the current name just before
                            // AcknowledgementActivity starts.
                            if (getIntent().getStringExtra("counter").contains("Room")) {
                                proceed.setText("Our Customer Relations Manager, " + name + ", is ready to serve you.\n\nPlease proceed to:");
                            } else {
                                proceed.setText("We are ready to serve you. \n\nPlease proceed to:");
                            }

                            Intent in = new Intent(getApplicationContext(), AcknowledgementActivity.class);
                            in.putParcelableArrayListExtra("calEvents", calEvents);
                            // page is sent as a string, matching how this activity reads its own
                            // "page" extra.
                            in.putExtra("page", "" + page);
                            in.putExtra("name", name);
                            in.putExtra("email", email);
                            startActivity(in);
                        } else {
                            new getQueueNumber().execute("");
                        }
                    } else {
                        new getQueueNumber().execute("");
                    }
                } else{
                    new getQueueNumber().execute("");
                }
            } else {
                if (name != null) {
                    if (!name.equalsIgnoreCase("")) {

                        Intent in = new Intent(getApplicationContext(), AcknowledgementActivity.class);
                        in.putParcelableArrayListExtra("calEvents", calEvents);
                        in.putExtra("page", "" + page);
                        in.putExtra("name", name);
                        in.putExtra("email", email);
                        startActivity(in);
                    } else {
                        new getQueueNumber().execute("");
                    }
                } else {
                    new getQueueNumber().execute("");
                }
            }

        }

        @Override
        protected Void doInBackground(String... params) {
            return null;
        }
    }

    /**
     * doInBackground returns the queueNumber field as it is. onPostExecute chooses its action from
     * the activity's counter and firstEnterQueue, not from that result.
     */
    public class getQueueNumber extends AsyncTask<String, Void, String> {

        String queueNumber = "";

        @Override
        protected String doInBackground(String... params) {
            return queueNumber;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(counter != null) {
                if (counter.equals("")) {
                    // there's no counter ID
                    SharedPreferences.Editor editor = vodFlag.edit();
                    editor.putBoolean(RegisterActivity.appointmentNumber, false);
                    editor.commit();

                    Intent in = new Intent(getApplicationContext(), RevisedQueueActivity.class);
                    in.putParcelableArrayListExtra("calEvents", calEvents);
                    in.putExtra("late", false);
                    in.putExtra("page", "" + page);
                    // The queue number comes from RevisedQueueActivity's static field, not from
                    // this task.
                    in.putExtra("queueNumber", RevisedQueueActivity.queueNumber);
                    startActivity(in);

                } else {
                    if (firstEnterQueue) {
                        showDialog(getResources().getString(R.string.app_name), "If we have verified your documents, our Customer Relations Manager will be serving you shortly.");
                    } else {
                        showDialog(getResources().getString(R.string.app_name), "We will send you a notification after serving you.");
                    }
                }
            } else{
                if (firstEnterQueue) {
                    showDialog(getResources().getString(R.string.app_name), "If we have verified your documents, our Customer Relations Manager will be serving you shortly.");
                } else {
                    showDialog(getResources().getString(R.string.app_name), "We will send you a notification after serving you.");
                }
            }
        }
    }

    /**
     * Shows an indeterminate, cancellable progress dialog in an AppCompat dialog theme, with the
     * message set in Cabin-Regular. Each call replaces progress, so dismissLoading closes only the
     * latest dialog.
     */
    public void showLoading(){
        ContextThemeWrapper themedContext = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog);
        SpannableString msg = new SpannableString("Loading. Please wait...");
        msg.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progress = ProgressDialog.show(themedContext, "", msg, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    if (loadLocationThread != null) {
                        // The field is copied to a local and cleared before interrupting, so a
                        // repeated cancel finds null and does nothing. Any exception is logged and
                        // not rethrown.
                        Thread moribund = loadLocationThread;
                        loadLocationThread = null;
                        moribund.interrupt();
                    }
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            }
        });
    }

    public void dismissLoading(){
        // If showLoading has not run yet, progress is still null and nothing is dismissed.
        if(progress != null){
            progress.dismiss();
        }
    }

    /**
     * Removes any earlier fragment tagged "show_dialog" so that only one message is shown. It then
     * runs pending transactions at once, so the next call's findFragmentByTag finds the new
     * dialog.
     */
    private void showDialog(String title, String message) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("show_dialog");
        if(prev != null){
            ft.remove(prev);
        }

        GenericDialogFragment dialog = GenericDialogFragment.newInstance(title, message);
        dialog.show(getSupportFragmentManager(), "show_dialog");
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }
}

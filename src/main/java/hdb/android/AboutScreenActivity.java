package hdb.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

public class AboutScreenActivity extends Fragment {
    LinearLayout mainLayout;
    TextView content_3;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_us_screen, container,false);
    }

    /**
     * Counts down by one for each tap on the main layout. The tap that finds the counter at 1
     * shows the dialog: starting from 15, that is the 15th tap. Later taps drive it negative, so
     * the dialog is not shown again until onPause resets it.
     */
    int clickedCount = 15;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainLayout = view.findViewById(R.id.mainLayout);
        content_3 = (TextView) view.findViewById(R.id.content_3);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The year comes from the device clock each time the view is created, before the string
        // resource's text.
        content_3.setText("© "+year+" "+getResources().getString(R.string.about_screen_content_3));

        SharedPreferences regIdPrefs = getActivity().getSharedPreferences("one_signal", Context.MODE_PRIVATE);
        // Null when no token has been stored; the dialog then shows that null value as its
        // message.
        String device_id = regIdPrefs.getString("regId", null);

        // the device token is shown after repeated clicks on the layout
        mainLayout.setOnClickListener(v -> {
                if (clickedCount == 1) {
                    showDeviceToken(device_id);
                }
                clickedCount--;
        });
    }

    private void showDeviceToken(String device_id) {
        new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog)
                .setIcon(null)
                .setTitle("Device Token")
                .setMessage(device_id)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.cancel();
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", device_id);
                    clipboard.setPrimaryClip(clip);
                }).create().show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen restarts the count, so the taps must all happen within one visible
        // session.
        clickedCount=15;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

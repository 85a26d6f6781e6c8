package sg.gov.lanmerel.hdbar.helpers;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/** Shows one message at a time as a Snackbar at the bottom of an activity. */
public final class SnackbarHelper {
    private static final SnackbarHelper INSTANCE = new SnackbarHelper();
    private Snackbar messageSnackbar;

    public static SnackbarHelper getInstance() {
        return INSTANCE;
    }

    /** Shows an error that stays until the user dismisses it. */
    public void showError(Activity activity, String errorMessage) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            View root = activity.findViewById(android.R.id.content);
            messageSnackbar = Snackbar.make(root, errorMessage, Snackbar.LENGTH_INDEFINITE);
            messageSnackbar.setAction("Dismiss", v -> messageSnackbar.dismiss());
            messageSnackbar.show();
        });
    }
}

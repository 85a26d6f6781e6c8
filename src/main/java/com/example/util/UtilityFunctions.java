/*
 * Shows app dialogs. showDialog replaces any fragment tagged "show_dialog" with a new
 * ShowDialogFragment. showTCErrorPrompt and showARErrorPrompt build alert dialogs whose title is
 * the trimmed app name and whose message is the trimmed text, each styled with a Cabin font span
 * through TypeFace. showARErrorPrompt posts its dialog through runOnUiThread and takes resources
 * from this class, so it needs this class to be a live Activity; showTCErrorPrompt builds and
 * shows its dialog on the caller's thread using ctx alone.
 */
package com.example.util;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.mobilehdb.dialogs.ShowDialogFragment;

import hdb.android.R;
import hdb.android.TypeFace;

public class UtilityFunctions extends Activity {

    /**
     * show() commits its own transaction, and ft, which carries only the removal of the previous
     * dialog, is committed after it.
     */
    public void showDialog(FragmentManager fragManager, String title, String prompt) {
        FragmentTransaction ft = fragManager.beginTransaction();
        Fragment prev = fragManager.findFragmentByTag("show_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ShowDialogFragment newFragment = ShowDialogFragment.newInstance(
                title, prompt);
        newFragment.show(fragManager, "show_dialog");
        ft.commit();
    }

    public void showTCErrorPrompt(Context ctx, String message) {
        SpannableString titleText = new SpannableString(ctx.getResources().getString(R.string.app_name).trim());
        // The font span is skipped when the trimmed app name is empty.
        if (titleText.length() != 0) {
            titleText.setSpan(new TypeFace(ctx, "fonts/Cabin-Bold.ttf"), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        SpannableString messageText = new SpannableString(message.trim());
        messageText.setSpan(new TypeFace(ctx, "fonts/Cabin-Regular.ttf"), 0, messageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The dialog cannot be cancelled by back press or an outside touch, so OK is the only way
        // to close it.
        new android.app.AlertDialog.Builder(ctx, R.style.Theme_AppCompat_Light_Dialog)
                .setIcon(null).setTitle(titleText)
                .setCancelable(false)
                .setMessage(messageText)
                .setPositiveButton("OK",
                        (dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * Title, fonts and resources come from this Activity's own context, while ctx only hosts the
     * dialog. Unlike showTCErrorPrompt, this dialog can be cancelled.
     */
    public void showARErrorPrompt(Context ctx, String message) {

        // To get the custom Typeface
        SpannableString customTitle = new SpannableString(getResources().getString(R.string.app_name).trim());
        customTitle.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, customTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString customMessage = new SpannableString(message.trim());
        customMessage.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, customMessage.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new android.app.AlertDialog.Builder(ctx, R.style.Theme_AppCompat_Light_Dialog)
                        .setIcon(null).setTitle(customTitle)
                        .setMessage(customMessage)
                        .setCancelable(true)
                        .setPositiveButton("OK",
                                (dialog, which) -> dialog.dismiss())
                        .create().show();
            }
        };
        // Posting to the UI thread lets this be called from background threads.
        runOnUiThread(runnable);
    }
}

/*
 * Handles a tap on a category dropdown row by fading the row, copying its text into the owning
 * WaitingScreenActivity's category field and closing that activity's popup. The row's context must
 * be a WaitingScreenActivity and the row a TextView, or the casts throw.
 */
package com.example.new_mobile_concierge.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

public class DogsDropdownOnItemClickListener implements AdapterView.OnItemClickListener {
    String TAG= "ServiceDropdownOnItemClickListener.java";

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        WaitingScreenActivity yourActivity= (WaitingScreenActivity)view.getContext();
        Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        // A 10 ms fade gives a near-instant flash before the popup is dismissed.
        fadeIn.setDuration(10);
        view.startAnimation(fadeIn);
        String selectedItemText=((TextView) view).getText().toString();
        yourActivity.categoryTextView.setText(selectedItemText);
        yourActivity.categoryPopwindow.dismiss();
    }
}

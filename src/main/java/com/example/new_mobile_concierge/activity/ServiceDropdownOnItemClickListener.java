/*
 * Handles a tap on a row of the service dropdown. The tapped row fades in over 10 ms and the
 * hosting WaitingScreenActivity's servicePopWindow is dismissed, whatever the position.
 */
package com.example.new_mobile_concierge.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

public class ServiceDropdownOnItemClickListener implements AdapterView.OnItemClickListener {
    String TAG = "ServiceDropdownOnItemClickListener.java";
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row's context must be a WaitingScreenActivity, or this cast throws.
        WaitingScreenActivity ws = (WaitingScreenActivity) view.getContext();
        Animation in = AnimationUtils.loadAnimation(view.getContext(),
                android.R.anim.fade_in);
        in.setDuration(10);
        view.startAnimation(in);
        ws.servicePopWindow.dismiss();
    }
}

/*
 * Collects a postal code, looks it up in a map of integer codes to precinct names, and on a match
 * opens ARShowroomWelcomeActivity with that name as the "precinct" extra. The map is
 * ARLandingActivity's static map on first creation, and the copy saved in onSaveInstanceState
 * after recreation. The keyboard Done action and the check button both parse the entered text into
 * the precinct field and then call checkPostalCode. checkPostalCode chooses between an error
 * message and navigation. The view fields are static, set in onCreate and cleared in onDestroy.
 */
package com.example.augmented;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.CustomEditTextBackPress;

import hdb.android.R;

import java.util.HashMap;

public class ARPostalActivity extends AppCompatActivity {

    /**
     * Static view references, assigned in onCreate and set back to null in onDestroy.
     */
    public static TextView backButton;
    public static CustomEditTextBackPress postal_code;
    public static TextView postal_error_msg;
    public static Button checkPostal;
    /**
     * Keys are postal codes parsed as integers, so leading zeros are dropped: the text "012345"
     * looks up key 12345.
     */
    HashMap<Integer, String> postalCodeHashmap = new HashMap<>();
    /**
     * Last lookup result: empty before any lookup, and null when the parsed code is not a key in
     * the map, because HashMap.get returns null for a missing key.
     */
    String precinct ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar_main);

        getResources().getDisplayMetrics();

        LayoutInflater inflator = LayoutInflater.from(this);
        final View featureView = inflator.inflate(R.layout.ar_back_header, null);
        featureView.setVisibility(View.VISIBLE);
        ActionBar.LayoutParams layoutParamsExpand = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        getSupportActionBar().setCustomView(featureView, layoutParamsExpand);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        Toolbar parent = (Toolbar) featureView.getParent();
        parent.setContentInsetsAbsolute(0,0);
        backButton = (TextView) featureView.findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> {

                onBackPressed();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

        });


        // On first creation this holds a reference to the landing screen's map, the same object
        // rather than a copy; after recreation it is the map written under the same key in
        // onSaveInstanceState.
        if(savedInstanceState != null){
            postalCodeHashmap = (HashMap<Integer, String>)savedInstanceState.getSerializable("postalCodeHashmap");
        }else{
            postalCodeHashmap = ARLandingActivity.postalCodeHashmap;
        }

        TextView postal_code_auth_label = findViewById(R.id.postal_code_auth_label);
        postal_code_auth_label.setText(getResources().getString(R.string.ar_postal_code_auth));

        postal_code = findViewById(R.id.postal_code);
        postal_error_msg = findViewById(R.id.postal_error_message);

        // The Done action checks the length before any lookup, and it only enables the check
        // button once the code is at least 6 characters long.
        postal_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(!postal_code.getText().toString().isEmpty()) {
                        // Short input disables the button and shows the invalid-code message:
                        // "1234" stops here, while "123456" and longer inputs go on to the lookup.
                        if (postal_code.getText().length() < 6) {
                            checkPostal.setBackgroundResource(R.drawable.ar_white_button);
                            checkPostal.setTextColor(getResources().getColor(R.color.dark_green));
                            checkPostal.setClickable(false);
                            postal_error_msg.setText(getResources().getString(R.string.ar_error_invalid_postal));
                            postal_error_msg.setVisibility(View.VISIBLE);
                        } else {
                            checkPostal.setBackgroundResource(R.drawable.green_button);
                            checkPostal.setTextColor(getResources().getColor(R.color.white_color));
                            checkPostal.setClickable(true);
                            postal_error_msg.setVisibility(View.INVISIBLE);
                            // The precinct is looked up from the entered code on every submit
                            if (!postal_code.getText().toString().isEmpty()) {
                                precinct = postalCodeHashmap.get(Integer.parseInt(postal_code.getText().toString()));
                            }
                            checkPostalCode();

                        }
                    }else{
                        // Empty input resets the button to its disabled look and asks for a postal
                        // code.
                        checkPostal.setBackgroundResource(R.drawable.ar_white_button);
                        checkPostal.setTextColor(getResources().getColor(R.color.dark_green));
                        checkPostal.setClickable(false);
                        postal_error_msg.setVisibility(View.INVISIBLE);
                        postal_error_msg.setText("Please key in a postal code");
                        postal_error_msg.setVisibility(View.VISIBLE);
                    }
                    handled = true;
                }
                // The keyboard is hidden after every editor action, but only the Done action
                // reports the event as handled.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                return handled;
            }
        });

        // The editor listener above reads checkPostal only when it fires, after onCreate has
        // assigned this field.
        checkPostal = findViewById(R.id.checkPostal);
        checkPostal.setOnClickListener(view -> {
            // As with the Done key, the precinct is looked up from the entered code.
            if (!postal_code.getText().toString().isEmpty()) {
                precinct = postalCodeHashmap.get(Integer.parseInt(postal_code.getText().toString()));
            }
            checkPostalCode();
        });
    }

    /**
     * Reads precinct as the caller last set it, so each caller updates precinct first. Empty text
     * shows the prompt, a null or empty precinct shows the not-found message, and any other value
     * starts the welcome screen.
     */
    private void checkPostalCode() {

        try {
            if (!postal_code.getText().toString().isEmpty()) {
                // A null precinct means the parsed code was not a key in the map.
                if (precinct != null) {
                    if (precinct.isEmpty()) {
                        postal_error_msg.setText(getResources().getString(R.string.ar_error_message));
                        postal_error_msg.setVisibility(View.VISIBLE);
                    } else {
                        postal_error_msg.setVisibility(View.INVISIBLE);
                        Intent i = new Intent(ARPostalActivity.this,ARShowroomWelcomeActivity.class);
                        // ARShowroomWelcomeActivity reads this name under the same "precinct" key.
                        i.putExtra("precinct",precinct);
                        startActivity(i);
                        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    }
                } else {
                    postal_error_msg.setText(getResources().getString(R.string.ar_error_message));
                    postal_error_msg.setVisibility(View.VISIBLE);
                }
            } else {
                postal_error_msg.setText("Please key in a postal code");
                postal_error_msg.setVisibility(View.VISIBLE);
            }
        }catch(NumberFormatException nfe){
            postal_error_msg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes, runs the default back handling, and then slides right, the reverse of the
        // slide-left used when moving forward.
        finish();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static fields stops them from holding this activity's views once it is
        // destroyed.
        backButton = null;
        postal_code = null;
        postal_error_msg = null;
        checkPostal = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saving the map lets a recreated activity restore it from the bundle instead of from the
        // landing screen's static field.
        super.onSaveInstanceState(savedInstanceState);
        // The map key must match the one read in onCreate.
        savedInstanceState.putSerializable("postalCodeHashmap", postalCodeHashmap);
        savedInstanceState.putString("precinct",precinct);

    }
}

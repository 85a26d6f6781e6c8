package com.example.mobile_concierge;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The ID entry step of the concierge. The ID number of the person in hand (scanned by
 * BarcodeScannerActivity) is kept in {@link #username} for every later request and screen.
 */
public class NricInputActivity extends AppCompatActivity {
    /** The plain ID number of the current user. */
    public static String username;
}

package com.example.mobile_concierge;

import com.example.new_mobile_concierge.activity.BarcodeScannerActivity;

/**
 * The older flow's ID scanner. It is the same job as the new flow's scanner (same extras
 * "uin" and "ackDone"), so it is that screen under its older name.
 */
public class CameraTestActivity extends BarcodeScannerActivity {
}

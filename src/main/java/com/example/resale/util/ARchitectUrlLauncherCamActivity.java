/*
 * A full-screen, title-less activity that inflates a fixed layout, paints its parent container
 * black and hosts one SampleCamFragment. The hardware volume keys adjust the music stream while it
 * is in front.
 */
package com.example.resale.util;

import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.example.resale.activities.SampleCamFragment;

import hdb.android.R;

public class ARchitectUrlLauncherCamActivity extends FragmentActivity {
	public final static String ARCHITECT_ACTIVITY_EXTRA_KEY_URL = "url2load";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.sample_cam_fragment_main);
		findViewById(R.id.mainFragementParent).setBackgroundColor(Color.BLACK);
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the existing one, and adding it again here would stack a second instance in the
		// container.
		if (savedInstanceState == null) {
			final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			final SampleCamFragment f = new SampleCamFragment();
			t.replace(R.id.mainFragement, f);
			t.commit();
		}
	}
}

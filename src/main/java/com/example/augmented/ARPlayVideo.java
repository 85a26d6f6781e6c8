/*
 * Plays one YouTube video whose id arrives in the "videoId" intent extra, under a custom back
 * header with the action bar hidden. The player view observes this activity's lifecycle, and the
 * video loads from its start once the player reports ready. An "AR" extra equal to "HIP", ignoring
 * case, changes the player's accessibility description.
 */
package com.example.augmented;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.TypeFaceUtil;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import hdb.android.R;

public class ARPlayVideo extends AppCompatActivity {
    private TextView backButton;
    private YouTubePlayerView youTubePlayerView;
    String videoId = "";
    String ar_concept = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ar_info_video);

        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Regular.ttf");

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int yourDeviceHeight = displayMetrics.heightPixels;
        float yourDeviceDensity = displayMetrics.density;

        LayoutInflater mInflater = LayoutInflater.from(this);
        View cView = mInflater.inflate(R.layout.ar_back_header, null);

        cView.setVisibility(View.VISIBLE);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);

        getSupportActionBar().setCustomView(cView, params);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Toolbar parent = (Toolbar) cView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        getSupportActionBar().hide();

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> {
            onBackPressed();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        });

        // Bind view
        youTubePlayerView = findViewById(R.id.activity_main_youtubePlayerView);
        youTubePlayerView.setContentDescription("About EASE YouTube Video");
        // As a lifecycle observer, the view receives this activity's lifecycle events without
        // manual forwarding from each callback.
        getLifecycle().addObserver(youTubePlayerView);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // The two-argument getString returns "" when the key is missing or maps to null, so
            // videoId is never null when isEmpty is called below.
            videoId = extras.getString("videoId", "");
            // Without a default this can be null, which the check below handles.
            ar_concept = extras.getString("AR");
            if(ar_concept != null ) {
                if (ar_concept.equalsIgnoreCase("HIP")) {
                    youTubePlayerView.setContentDescription("About HIP YouTube Video");
                }
            }

        }

        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // An empty id, from a missing extra or no extras at all, leaves the player ready
                // but without a video. Otherwise loadVideo starts playback at second 0.
                if (!videoId.isEmpty()) {
                    youTubePlayer.loadVideo(videoId, 0);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finish() runs before the superclass call, and the slide-right transition replaces the
        // default exit animation.
        finish();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

}

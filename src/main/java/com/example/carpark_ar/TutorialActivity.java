package com.example.carpark_ar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hdb.android.R;

/**
 * Tutorial slides for the car park feature. Opening it marks the tutorial as seen ("Show Tutorial"
 * preferences, which the landing reads). When it was opened in place of the tabs (the tutorial
 * had not been seen yet, and not from the landing's Tutorial link), finishing or skipping goes on
 * to the tabs.
 */
public class TutorialActivity extends AppCompatActivity {
    private String[] slides;
    private int page;
    private boolean continueToFeature;
    private TextView text, pageLabel;
    private Button next;

    /** Key under "Show Tutorial" that the landing reads. */
    protected String tutorialKey() {
        return "ShowARTutorial";
    }

    protected int slidesArray() {
        return R.array.carpark_tutorial;
    }

    /** The screen the landing would have opened had the tutorial been seen. */
    protected Intent featureIntent() {
        return new Intent(this, SwipeFragmentTabsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("Show Tutorial", MODE_PRIVATE);
        if (savedInstanceState != null) {
            continueToFeature = savedInstanceState.getBoolean("continueToFeature");
            page = savedInstanceState.getInt("page");
        } else {
            continueToFeature = prefs.getBoolean(tutorialKey(), true) && !getIntent().getBooleanExtra("fromLink", false);
        }
        prefs.edit().putBoolean(tutorialKey(), false).apply();

        setContentView(R.layout.carpark_tutorial);
        slides = getResources().getStringArray(slidesArray());
        text = findViewById(R.id.tutorialText);
        pageLabel = findViewById(R.id.tutorialPage);
        next = findViewById(R.id.tutorialNext);
        next.setOnClickListener(v -> {
            if (page < slides.length - 1) {
                page++;
                showPage();
            } else {
                close();
            }
        });
        findViewById(R.id.tutorialSkip).setOnClickListener(v -> close());
        showPage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("continueToFeature", continueToFeature);
        outState.putInt("page", page);
    }

    private void showPage() {
        text.setText(slides[page]);
        pageLabel.setText((page + 1) + " / " + slides.length);
        next.setText(page == slides.length - 1 ? R.string.tutorial_done : R.string.tutorial_next);
    }

    private void close() {
        if (continueToFeature) {
            startActivity(featureIntent());
        }
        finish();
    }
}

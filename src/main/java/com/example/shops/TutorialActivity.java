package com.example.shops;

import android.content.Intent;

import hdb.android.R;

/** Where2Shop tutorial: the car park tutorial's slides and flow, going on to the category list. */
public class TutorialActivity extends com.example.carpark_ar.TutorialActivity {
    @Override
    protected String tutorialKey() {
        return "ShowShopTutorial";
    }

    @Override
    protected int slidesArray() {
        return R.array.shops_tutorial;
    }

    @Override
    protected Intent featureIntent() {
        return new Intent(this, CategoryList.class);
    }
}

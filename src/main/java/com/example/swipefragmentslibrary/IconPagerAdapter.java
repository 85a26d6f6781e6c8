package com.example.swipefragmentslibrary;

/** A pager adapter whose pages also have an icon (for an indicator that shows icons). */
public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}

/*
 * Holds the calendar event ids, the start and end times in milliseconds and a ContentResolver, and
 * when a dialog button is clicked passes them to AddToCalendarActivity.addToCalendar together with
 * the clicked dialog and button.
 */
package com.example.mobile_concierge;

import android.content.ContentResolver;
import android.content.DialogInterface;

public final class AddToCalendarOnClickListener
        implements DialogInterface.OnClickListener{

    private final AddToCalendarActivity activity;
    /**
     * The array is stored as given and is not copied, so later changes by the caller show up in
     * the click.
     */
    private final int[] ids;
    private final long startMillis;
    private final long endMillis;
    private final ContentResolver resolver;

    public AddToCalendarOnClickListener(AddToCalendarActivity activity,
                                        int[] ids,
                                        long startMillis,
                                        long endMillis,
                                        ContentResolver resolver){
        this.activity = activity;
        this.ids = ids;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.resolver = resolver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        this.activity.addToCalendar(this.ids, this.startMillis, this.endMillis, this.resolver, dialog, which);
    }
}

package com.example.contactus;

/** A branch office or service centre: a contact with opening hours (the feed gives none, so time stays unset). */
public class BOSC extends Contact {
    private String time;

    public String getTime() {
        return time;
    }
}

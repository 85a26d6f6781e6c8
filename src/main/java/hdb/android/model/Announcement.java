/*
 * Holds one announcement's id, type, message, url and date as fixed strings, plus a read marker
 * that can be replaced later.
 */
package hdb.android.model;

/** One announcement, as kept in the announcements table. */
public class Announcement {
    private final String id;
    private final String type;
    private final String message;
    private final String url;
    private final String date;
    /**
     * The only field that is not final; setMarkedRead overwrites it with whatever string it is
     * given, null included.
     */
    private String markedRead;

    public Announcement(String id, String type, String message, String url, String date, String markedRead) {
        this.id = id;
        this.type = type;
        this.message = message;
        this.url = url;
        this.date = date;
        this.markedRead = markedRead;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getDate() {
        return date;
    }

    public void setMarkedRead(String markedRead) {
        this.markedRead = markedRead;
    }

    @Override
    public String toString() {
        // Returns just the message, so anything that shows the object through toString shows only
        // its text.
        return message;
    }
}

/*
 * Holds five string values describing one category entry, each with a plain getter and setter.
 * Nothing is checked or defaulted, so a value that was never set reads back as null.
 */
package hdb.android.model;

public class HomeCategory {
    /**
     * The fields are package-private, so other classes in this package can read or write them
     * directly without the accessors.
     */
    String eServiceid;
    String fileupload;
    String url;

    public String geteServiceid() {
        return eServiceid;
    }

    public void seteServiceid(String eServiceid) {
        this.eServiceid = eServiceid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileupload() {
        return fileupload;
    }

    public void setFileupload(String fileupload) {
        this.fileupload = fileupload;
    }

    String title;
    String imageCategory;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageCategory() {
        return imageCategory;
    }

    public void setImageCategory(String imageCategory) {
        this.imageCategory = imageCategory;
    }


}

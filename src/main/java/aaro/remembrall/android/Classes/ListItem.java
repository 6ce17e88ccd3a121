/*
 * Holds the fields shown for one row of the entry list: title, date, type code and note, which
 * ItemListAdapter reads. The note starts as an empty string while the other fields start null.
 * detail can be set but has no getter here.
 */
package aaro.remembrall.android.Classes;

public class ListItem {
    private String title;
    private String date;
    private String detail;
    private String type;
    private String note;

    public ListItem() { note = ""; }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}

package aaro.remembrall.android.entries;

import java.io.Serializable;

/**
 * One computer login as stored: the title in plain text, the other fields encrypted.
 */
public class LoginItem implements Serializable {
    private String title;
    private String password;
    private String notes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}

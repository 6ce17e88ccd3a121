/*
 * Plain holder for one email account's fields, with no logic of its own. The getters return
 * exactly what the setters stored, so encrypting and decrypting is up to the caller. Serializable
 * lets an instance be passed whole as an Intent extra or a Bundle value. Unset fields are null.
 */
package aaro.remembrall.android.entries;

import java.io.Serializable;

/**
 * One email account as stored: the title in plain text, the other fields encrypted.
 */
public class EmailEntry implements Serializable {
    private String title;
    private String email;
    private String password;
    private String account;
    private String notes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}

/*
 * Plain holder for one net banking login. Each getter returns the value its setter stored,
 * unchanged and without conversion, so whether a value is plain or cipher text depends on the
 * caller. Serializable lets an instance travel as one Intent extra or Bundle value. Every field is
 * null until it is set.
 */
package aaro.remembrall.android.entries;

import java.io.Serializable;

/**
 * One net banking login as stored: the title in plain text, the other fields encrypted.
 */
public class NetBankingEntry implements Serializable {
    private String title;
    private String username;
    private String password;
    private String bankName;
    private String notes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}

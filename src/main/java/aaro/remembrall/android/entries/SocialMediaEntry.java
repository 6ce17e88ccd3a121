/*
 * Plain holder for one social media login. Values pass through the setters and getters unchanged,
 * so the caller does any encrypting or decrypting. Serializable allows an instance to be put whole
 * into an Intent extra or a Bundle. Every field stays null until its setter is called.
 */
package aaro.remembrall.android.entries;

import java.io.Serializable;

/**
 * One social media login as stored: the title in plain text, the other fields encrypted.
 */
public class SocialMediaEntry implements Serializable {
    private String title;
    private String username;
    private String password;
    private String service;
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

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}

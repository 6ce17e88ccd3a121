/*
 * Plain holder for one card's fields. The getters return exactly what was set, with no conversion,
 * so the caller decides whether a value is plain or cipher text. Implementing Serializable lets a
 * whole instance be put into an Intent extra or a Bundle. Every field stays null until its setter
 * is called.
 */
package aaro.remembrall.android.entries;

import java.io.Serializable;

/**
 * One card as stored: the title in plain text, the other fields encrypted.
 */
public class CardItem implements Serializable {
    private String title;
    private String bankName;
    private String cardHolder;
    /**
     * Held as a String, so digits such as leading zeros are kept exactly as entered.
     */
    private String cardNumber;
    private String pin;
    private String cvv;
    private String note;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}

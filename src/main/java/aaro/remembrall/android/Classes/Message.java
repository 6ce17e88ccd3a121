package aaro.remembrall.android.Classes;

/**
 * One stored notification: its header, its text and the payload it came with.
 */
public class Message {
    private String header;
    private String message;
    private String payload;

    public Message(String header, String message, String payload) {
        this.header = header;
        this.message = message;
        this.payload = payload;
    }

    public String getHeader() {
        return header;
    }

    public String getMessage() {
        return message;
    }
}

package com.mivitra.taxidriver.client.core.model.book;

/**
 * A chat message of a booking. Status 0 failed, 1 delivered, 2 sending. Two messages with the
 * same id are equal, so an ack finds the message it is for.
 */
public class Message {

    private String id;
    private boolean isSender;
    private String message;
    private String time;
    private int status;

    public Message(String id, boolean isSender, String message, String time, int status) {
        this.id = id;
        this.isSender = isSender;
        this.message = message;
        this.time = time;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public boolean isSender() {
        return isSender;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Message && id != null && id.equals(((Message) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}

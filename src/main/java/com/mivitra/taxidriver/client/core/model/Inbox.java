package com.mivitra.taxidriver.client.core.model;

import java.io.Serializable;

/**
 * An inbox message of the driver. Two messages with the same _id are equal, so a copy from a
 * notification finds its row in the list.
 */
public class Inbox implements Serializable {

    private String _id;
    private String subject;
    private String content;
    private String createdDate;
    private boolean read;

    public String get_id() {
        return _id;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Inbox && _id != null && _id.equals(((Inbox) o)._id);
    }

    @Override
    public int hashCode() {
        return _id != null ? _id.hashCode() : 0;
    }
}

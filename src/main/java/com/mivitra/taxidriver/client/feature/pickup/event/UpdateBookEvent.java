/*
 * Carries a Book plus an int outcome code taken from the constants below; the code starts at -1,
 * the same value as CANCELED, until setIsContinue changes it.
 */
package com.mivitra.taxidriver.client.feature.pickup.event;

import com.mivitra.taxidriver.client.core.model.book.Book;

public class UpdateBookEvent {
    public static final int CANCELED = -1;
    public static final int CONTINUE = 0;
    public static final int ACCEPTED = 2;

    public static final int ASSIGN_OTHER = 3;
    public static final int EDIT_NOTE = 4;

    private Book book;
    private int isContinue = -1;

    public UpdateBookEvent(Book book) {
        this.book = book;
    }

    /**
     * Returns the int code rather than a boolean, e.g. 2 after setIsContinue(ACCEPTED).
     */
    public int isContinue() {
        return isContinue;
    }

    public void setIsContinue(int isContinue) {
        this.isContinue = isContinue;
    }

    public Book getBook() {
        return book;
    }
}

/*
 * Holds one side-menu entry as three ints: an id matched against the constants below, a string
 * resource id passed to TextView.setText, and a drawable resource id passed to setImageResource.
 */
package com.mivitra.taxidriver.client.core.menu;

public class MenuItem {

    /**
     * The arguments come in the order id, title, icon, so swapping the last two would show the
     * wrong resources.
     */
    public MenuItem(int id,int title,int drawableIcon ) {
        this.mTitle = title;
        this.mId = id;
        this.mDrawableIcon = drawableIcon;
    }

    private int mId ;

    private int mTitle ;

    private int mDrawableIcon;

    public int getId() {
        return mId;
    }

    public int getIcon() {
        return mDrawableIcon;
    }

    public int getTitle() {
        return mTitle;
    }

    //menu item ID
    public static final int PROFILE = 0;
    public static final int C_JOB = 1;
    public static final int M_TRIP = 2;
    public static final int RECEIPT = 3;
    public static final int REPORT = 4;
    /**
     * MenuAdapter shows the unread-count badge only on the item with this id.
     */
    public static final int INBOX = 5;
    public static final int HARDWARE = 6;
    public static final int ABOUT = 7;
    public static final int EXIT = 8;
    public static final int CREDIT = 9;
}

/*
 * Supplies the rows of the side menu list. MenuItem objects are kept in the adapter's own list,
 * and getView inflates the menu_item layout to show each item's icon and title. The item whose id
 * is INBOX also shows an unread count, fetched from SqlPersistentStore on every bind and hidden
 * when it is zero or less. add, getItem and getCount all use menuItems instead of ArrayAdapter's
 * storage, so they must change together.
 */
package com.mivitra.taxidriver.client.core.menu;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuItem>{

    /**
     * Passes 0 as the layout resource because getView inflates its own layout. The context must be
     * an Activity, since getView casts it to one to get the inflater.
     */
    public MenuAdapter(Context context) {
        super(context,0);
        mContext = context;
        menuItems = new ArrayList<>();
    }

    @Override
    public void add(MenuItem object) {
        menuItems.add(object);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row;
        ViewHolder viewHolder;
        // A new row looks up its three views once and stores them in a ViewHolder tag. A recycled
        // row reuses that tag and skips findViewById.
        if (convertView == null){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(R.layout.menu_item, parent, false);
            viewHolder.mTextViewTitle = row.findViewById(R.id.tvTitleMenu);
            viewHolder.mTextViewInbox = row.findViewById(R.id.tvNumberInbox);
            viewHolder.mImageViewIcon = row.findViewById(R.id.ivIconMenu);
            row.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
            row=convertView;
        }
        MenuItem menuItem = getItem( position );
        assert menuItem != null;
        viewHolder.mImageViewIcon.setImageResource(menuItem.getIcon());
        viewHolder.mTextViewTitle.setText(menuItem.getTitle());
        // Every branch sets the badge visibility. This matters because a recycled row may still
        // show the badge from the inbox item.
        if (menuItem.getId() == MenuItem.INBOX){
            int number = SqlPersistentStore.getInstance(mContext).getInboxNumber();
            if (number > 0){
                viewHolder.mTextViewInbox.setVisibility(View.VISIBLE);
                viewHolder.mTextViewInbox.setText(String.valueOf(number));
            }else {
                viewHolder.mTextViewInbox.setVisibility(View.GONE);
                viewHolder.mTextViewInbox.setText(String.valueOf(number));
            }
        }
        else viewHolder.mTextViewInbox.setVisibility(View.GONE);
        return row;
    }

    @Override
    @Nullable
    public MenuItem getItem(int position) {
        return  menuItems.get(position);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    /**
     * Linear search that returns the index of the first item with the given id, or -1 if none
     * matches. For items with ids 0, 5 and 7, getPositionById(5) returns 1.
     */
    public int getPositionById(int id){
        int position = -1;
        int count = 0;
        for (MenuItem item : menuItems){
            if (item.getId() == id) {
                position = count;
                break;
            }
            count ++;
        }
        return position;
    }

    private List<MenuItem> menuItems;

    private Context mContext;

    public static class ViewHolder{
        private TextView mTextViewTitle;
        private TextView mTextViewInbox;
        private ImageView mImageViewIcon;

    }
}

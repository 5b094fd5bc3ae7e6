/*
 * Shows saved payment cards as single-choice rows, each with a radio button, a type icon, a label
 * and an optional masked number. getView reuses rows through a ViewHolder kept in the view tag.
 * The selected row is tracked by a position index that setSelectedIndex changes, after which the
 * list redraws; getItem() with no argument returns the card at that index. Tapping a row's delete
 * icon passes the card to the Listener first, then removes it from this adapter and redraws.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.user.CreditCard;

import java.util.Locale;

class SelectionCardAdapter extends ArrayAdapter<CreditCard> {

    private final Context mContext;
    /**
     * -1 means nothing is selected: no radio button is checked, and getItem() returns null because
     * the lookup throws and is caught.
     */
    private int mSelectedIndex = -1;
    private final Listener listener;

    // View lookup cache
    private final class ViewHolder {
        RadioButton cbDefault;
        TextView tvCardHolder;
        TextView tvCardNumber;
        ImageView imCardImage;
        ImageView btnDelete;
    }

    interface Listener {
        void onDeleteClick(CreditCard card);
    }

    /**
     * The resource id 0 given to super is never used, because getView always inflates its own
     * layout.
     */
    SelectionCardAdapter(Context context, Listener listener) {
        super(context, 0);
        mContext = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder viewHolder;
        final View mView;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // This cast needs the constructor's context to be an Activity; any other Context
            // throws ClassCastException here.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            mView = inflater.inflate(R.layout.card_selection_item, parent, false);
            viewHolder.cbDefault = (RadioButton) mView.findViewById(R.id.cbDefault);
            viewHolder.tvCardHolder = (TextView) mView.findViewById(R.id.tvCardHolder);
            viewHolder.tvCardNumber = (TextView) mView.findViewById(R.id.tvCardNumber);
            viewHolder.imCardImage = (ImageView) mView.findViewById(R.id.imCardImage);
            viewHolder.btnDelete = (ImageView) mView.findViewById(R.id.btnDelete);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            mView.setTag(viewHolder);
        } else {
            mView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CreditCard card = getItem(position);

        // The Visa icon is the fallback, so any type that no case matches is drawn with it.
        int mCardType = R.drawable.ic_visa;
        assert card != null;
        // Lower-casing with Locale.US lets "MasterCard" or "VISA" match the cases below, whatever
        // the device locale is.
        String cardType = card.getCardType().toLowerCase(Locale.US);
        switch (cardType) {
            case "visa":
                mCardType = R.drawable.ic_visa;
                break;
            case "mastercard":
                mCardType = R.drawable.ic_master;
                break;
            case "american express":
                mCardType = R.drawable.ic_amex;
                break;
            case "discover":
                mCardType = R.drawable.ic_discover;
                break;
            case "jcb":
                mCardType = R.drawable.ic_jcb;
                break;
            case "cash":
                mCardType = R.drawable.ic_cash;
                break;
            case "directbilling":
                mCardType = R.drawable.ic_direct;
                break;
            case "fleetcard":
                mCardType = R.drawable.ic_fleet_card;
                break;
            case "prepaid":
                mCardType = R.drawable.ic_pre_paid;
                break;
        }
        Drawable mDrawable = ContextCompat.getDrawable(mContext, mCardType);

        if (cardType.equals("cash")) {
            viewHolder.tvCardHolder.setText(R.string.cash);
        } else if (cardType.equals("directbilling")) {
            viewHolder.tvCardHolder.setText(R.string.direct_billing);
        } else if (cardType.equals("fleetcard")) {
            viewHolder.tvCardHolder.setText(R.string.fleet_card);
        } else if (cardType.equals("prepaid")) {
            viewHolder.tvCardHolder.setText(R.string.corp_pre_paid);
        } else {
            // Real cards are labelled from getType(): 1 is corporate and 0 is personal. Any other
            // value sets no text, so a recycled row keeps the label it showed before.
            if (card.getType() == 1) {
                viewHolder.tvCardHolder.setText(R.string.corporate_card);
            } else if (card.getType() == 0) {
                viewHolder.tvCardHolder.setText(R.string.personal_card);
            }
        }

        // The listener is set again on every bind because rows are recycled, and each closure
        // captures that row's own card.
        viewHolder.btnDelete.setOnClickListener(v -> {
            listener.onDeleteClick(card);
            int removedIndex = SelectionCardAdapter.this.getPosition(card);
            SelectionCardAdapter.this.remove(card);
            if (removedIndex >= 0 && removedIndex == mSelectedIndex) {
                mSelectedIndex = -1;
            } else if (removedIndex >= 0 && removedIndex < mSelectedIndex) {
                mSelectedIndex--;
            }
            SelectionCardAdapter.this.notifyDataSetChanged();
        });

        viewHolder.imCardImage.setImageDrawable(mDrawable);
        if (!TextUtils.isEmpty(card.getCardMask()) ) {
            String cardMask = card.getCardMask();
            // A corporate card with a mask longer than four characters shows the holder and the
            // last four characters. For example, holder "Fleet" with mask "XXXX1234" gives "Fleet
            // *1234".
            if (card.getType() == 1 && cardMask.length() > 4) {
                cardMask = String.format(Locale.US, "%s *%s",
                        card.getCardHolder(), cardMask
                                .substring(cardMask.length()-4, cardMask.length()));
            }
            viewHolder.tvCardNumber.setVisibility(View.VISIBLE);
            viewHolder.tvCardNumber.setText(cardMask);
        } else {
            viewHolder.tvCardNumber.setVisibility(View.GONE);
        }

        // This is set on every bind so that a recycled row does not keep a stale checked state.
        viewHolder.cbDefault.setChecked(mSelectedIndex == position);
        return mView;
    }

    /**
     * This overload takes no position and returns the selected card. It returns null when the
     * index is -1 or no longer valid, because the exception from the lookup is swallowed.
     */
    public CreditCard getItem() {
        CreditCard card = null;
        try {
            card = super.getItem(mSelectedIndex);
        } catch (Throwable ignore) {
        }
        return card;
    }

    /**
     * Redrawing the list makes the previously checked row lose its check.
     */
    void setSelectedIndex(int index) {
        this.mSelectedIndex = index;
        notifyDataSetChanged();
    }
}

/*
 * Shows the driver's saved cards in a dialog with the first card preselected, and on Yes passes
 * the chosen card to the TopUpActivity. Taps on add-card and per-card delete are forwarded to the
 * same activity. show() keeps the dialog it creates, so cancel() has something to close.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.user.CreditCard;

import java.util.List;

class AddNewCardDialog extends AlertDialog.Builder implements SelectionCardAdapter.Listener {
    @BindView(R.id.lvCards)
    ListView lvCards;

    private AlertDialog dialog;
    private TopUpActivity mContext;

    AddNewCardDialog(TopUpActivity prActivity, List<CreditCard> creditCards) {
        super(prActivity, R.style.AppCompat_AlertDialog);
        mContext = prActivity;

        View view = prActivity.getLayoutInflater().inflate(R.layout.dialog_card_management, null, false);
        ButterKnife.bind(this, view);
        setView(view);

        SelectionCardAdapter adapter = new SelectionCardAdapter(prActivity, this);
        adapter.addAll(creditCards);
        if (!creditCards.isEmpty()) {
            // With an empty list no index is set, and the null check on the positive button covers
            // that case.
            adapter.setSelectedIndex(0);
        }
        lvCards.setAdapter(adapter);
        lvCards.setOnItemClickListener((parent, view1, position, id) -> {
            adapter.setSelectedIndex(position);
        });

        // Yes reads the adapter's current selection; a null card leaves the activity's chosen card
        // unchanged.
        setPositiveButton(R.string.yes, ((dialogInterface, i) -> {
            CreditCard card = adapter.getItem();
            if (card != null) {
                prActivity.setSelectedCard(card);
            }
            dialogInterface.cancel();
        }));
        setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.cancel());
    }

    @Override
    public AlertDialog show() {
        // The dialog is stored here because the builder alone cannot close it; cancel() depends on
        // this field.
        dialog = super.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // Let the dialog take focus and show the soft keyboard
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        return dialog;
    }

    /**
     * Does nothing if show() was never called or the dialog is already closed.
     */
    void cancel() {
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }

    @OnClick(R.id.tvAddNewCard)
    void onAddCardClick() {
        mContext.addNewCard();
    }

    @Override
    public void onDeleteClick(CreditCard card) {
        mContext.deleteCard(card);
    }
}

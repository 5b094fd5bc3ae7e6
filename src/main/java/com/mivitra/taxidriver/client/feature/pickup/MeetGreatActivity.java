/*
 * Shows a passenger's full name and a status-derived title passed in through the launching intent,
 * and lets the driver edit the shown name through a confirm dialog. getIntent writes the two
 * extras that onCreate reads. The options menu adds the edit action, and both home and back simply
 * finish.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;

import org.apache.commons.lang3.text.WordUtils;

public class MeetGreatActivity extends DriverActivity
{
    private static final String FULL_NAME = "fullName";
    private static final String STATUS = "status";

    /**
     * Callers should build the launch intent here so that the extra keys match the ones read in
     * onCreate.
     */
    public static Intent getIntent(Context context, String fullName, String status)
    {
        return new Intent(context, MeetGreatActivity.class)
                .putExtra(FULL_NAME, fullName)
                .putExtra(STATUS, status);
    }

    @BindView(R.id.tvFullName)
    TextView tvFullName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are used right after super.onCreate, so binding must be done by the time it
        // returns.
        tvFullName.setText(getIntent().getStringExtra(FULL_NAME));
        // WordUtils.capitalize uppercases the first letter of each space-separated word, so "on
        // the way" becomes "On The Way".
        setTitle(WordUtils.capitalize(getIntent().getStringExtra(STATUS)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch(item.getItemId())
        {
            case R.id.actionEdit:
                onEditClick();
                result = true;
                break;

            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onSocketResponse(String action, AppResponse response) {

    }

    private void onEditClick()
    {
        final EditText edtFullName = new EditText(this);
        edtFullName.setText(tvFullName.getText());
        // Moves the cursor to the end; for example, text "abc" has length 3, so the cursor sits
        // after "c".
        edtFullName.setSelection(edtFullName.length());
        Messages.showMessageConfirm(this, edtFullName, new Messages.Listener() {
            @Override
            public void onClick()
            {
                String newFullName = edtFullName.getText().toString();
                // An empty entry is ignored and the old name is kept; a new name only changes this
                // TextView.
                if(!TextUtils.isEmpty(newFullName))
                {
                    tvFullName.setText(newFullName);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.action_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }
    @Override
    protected int getLayoutResource() {
        return R.layout.meet_great_activity;
    }
}

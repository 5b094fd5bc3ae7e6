package com.mivitra.taxidriver.client.feature.about;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.JustifiedTextView;

/**
 * Shows the app version, support email, website link and a terms/privacy sentence whose two
 * phrases open TermOfUseActivity.
 */
public class AboutFragment extends DriverFragment {
    @BindView(R.id.app_version)
    TextView mAppVersion;

    @BindView(R.id.tvIfYou)
    TextView tvIfYou;

    @BindView(R.id.tvEmailSupport)
    TextView tvEmailSupport;

    @BindView(R.id.txtTermsOfUsea)
    TextView txtTermsOfUse;

    @BindView(R.id.firstText)
    JustifiedTextView textView;

    @BindView(R.id.txtWebsite)
    TextView txtWebsite;
    String emailSub;
    int linkColor;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.about);

        // get email support address from the formatted support string
        String email = getString(R.string.email_support_santa);
        // The address is cut out of the unformatted support string by fixed offsets: 21 characters
        // are dropped from the start and 15 from the end. A string shorter than 36 characters
        // makes substring throw, so the resource text and these offsets must change together.
        emailSub = email.substring(21, email.length() - 15);//remove last 15 chars and 21 chars form the beginning(for custom color)

        String appVersion = getString(R.string.app_version);
        appVersion = appVersion + " 4.6.1602 (R25040)";
        mAppVersion.setText(appVersion);

        linkColor = getColor(R.color.link_color);
        // The same resource is formatted here with the link colour as its argument, so the HTML
        // colour markup is filled in only for display; emailSub stays unformatted.
        tvEmailSupport.setText(Html.fromHtml(getString(R.string.email_support_santa, String.valueOf(linkColor))));
        textView.setText(getString(R.string.app_textRule));

        String appTemplate = "sugudriver";
        // The app template is a fixed string, so which branch runs depends only on this literal.
        if (!"taxigroupdriver".equalsIgnoreCase(appTemplate) || !"taxigroupdrivermobile".equalsIgnoreCase(appTemplate)) {
            txtWebsite.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // An empty extracted address hides the introductory line, since the email action would
        // have no recipient.
        if(TextUtils.isEmpty(emailSub))
            tvIfYou.setVisibility(View.GONE);
        customTextView(txtTermsOfUse);
    }

    @Override
    protected void onSocketResponse(String eventName, AppResponse response) {

    }

    /**
     * Builds "rule1 + terms + and + privacy + rule2" as one spannable string. Each clickable span
     * is set right after its text is appended, so its range is the last appended piece.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(getString(R.string.app_textRule1));
        spanTxt.append(getString(R.string.term_under));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onTermClick();
            }
        }, spanTxt.length() - getString(R.string.term_under).length(), spanTxt.length(), 0);
        spanTxt.append(getString(R.string.and_text));
        // This start offset equals the length of rule1 plus terms, so the white colour covers only
        // the "and" text appended just before. Reordering the appends would shift this range.
        spanTxt.setSpan(new ForegroundColorSpan(Color.WHITE),getString(R.string.term_under).length()+getString(R.string.app_textRule1).length(),spanTxt.length(),0);
        spanTxt.append(getString(R.string.privacy));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onPrivacyClick();
            }
        }, spanTxt.length() - getString(R.string.privacy).length(), spanTxt.length(), 0);

        spanTxt.append(getString(R.string.app_textRule2));

        // A LinkMovementMethod is required for the ClickableSpans to receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }
    @Override
    protected int getLayoutResource() {
        return R.layout.about_activity;
    }

    /**
     * Opens the terms page only when the terms link resource is non-empty. Extra "fromAction" 1
     * selects the terms URL in TermOfUseActivity.
     */
    protected void onTermClick()
    {
        if(!TextUtils.isEmpty(getString(R.string.link_term)))
        {
            Intent i = new Intent(getActivity(), TermOfUseActivity.class);
            i.putExtra("fromAction", 1);
            startActivity(i);
        }
    }

    /**
     * Extra "fromAction" 2 makes TermOfUseActivity take its privacy branch. Any value other than 1
     * also does.
     */
    protected void onPrivacyClick()
    {
        if(!TextUtils.isEmpty(getString(R.string.link_privacy)))
        {
            Intent i = new Intent(getActivity(), TermOfUseActivity.class);
            i.putExtra("fromAction", 2);
            startActivity(i);
        }
    }
    @OnClick(R.id.tvEmailSupport)
    protected void onEmailSupportClick()
    {
        Intent email = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL must be a String array. The recipient is the address extracted in
        // onViewCreated.
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailSub});
        email.putExtra(Intent.EXTRA_SUBJECT, "");
        email.putExtra(Intent.EXTRA_TEXT, "");

        // The message/rfc822 type limits the chooser to apps that handle email.
        email.setType("message/rfc822");

        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }

}

/*
 * Shows the consent dialog for the terms of service and privacy policy. The back key and outside
 * taps cannot cancel it. TermsFlags keeps a stored flag that stays true until the user agrees, and
 * the dialog is due only while that flag is set and the user is logged in. Agreeing clears the
 * flag and closes the dialog. Disagreeing closes it and exits the app. setTermsText turns two
 * marked pieces of a string resource into tappable links that open the matching page in a web
 * view.
 */
package com.pelnemex.lightpdf.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.common.lib.AccountUtils;

import com.pelnemex.account.ui.fragment.WebViewFragment;
import com.pelnemex.common.storage.PreferenceStorage;
import com.pelnemex.lightpdf.GlobalApplication;
import com.flyco.dialog.widget.base.BaseDialog;
import com.paroz.barnert.R;

/**
 * 服务条款与隐私政策对话框
 */
public class TermsDialog extends BaseDialog<TermsDialog> {
    private View view;
    private TextView contentView;
    private TextView agreeView;
    private TextView disagreeView;


    public static class TermsFlags {
        public static boolean shouldShowTerms(Context context) {
            // Returns true only while the flag still holds its default of true, meaning the user
            // has never agreed, and the user is logged in. A missing key reads as true.
            return PreferenceStorage.getInstance().getBoolean("base_info", "FLAG_SHOW_TERMS_DIALOG", true)
                    && AccountUtils.isLoggedIn();
        }

        public static void markTermsShown() {
            PreferenceStorage.getInstance().putBoolean("base_info", "FLAG_SHOW_TERMS_DIALOG", false);
        }
    }

    public TermsDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        // mContext must be an Activity, because both setTermsText and show cast it. The views are
        // found here, while the listeners and window settings are applied later in onCreateView.
        view = View.inflate(mContext, R.layout.dialog_terms, null);
        contentView = view.findViewById(R.id.tv_content);
        agreeView = view.findViewById(R.id.tv_agree);
        disagreeView = view.findViewById(R.id.tv_disagree);

        // 解析原文本标签，转换为可点击的链接
        setTermsText((Activity) mContext, contentView);
    }

    @Override
    public View onCreateView() {
        // The dialog takes 85% of the width. Both cancel paths are turned off, so only the agree
        // and disagree controls can close it.
        widthScale(0.85f);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared only on agreement, so shouldShowTerms returns false on later
                // checks.
                TermsFlags.markTermsShown();
                TermsDialog.this.dismiss();
            }
        });

        disagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsDialog.this.dismiss();
                // Disagreeing leaves the flag set, so the dialog is due again on the next check.
                GlobalApplication.getInstance().exitApp();
            }
        });
        return view;
    }

    @Override
    public void show() {
        super.show();
        // Once the dialog is showing, its window is stretched to the full display width.
        WindowUtils.fitWindowToScreen((Activity) mContext, getWindow());
    }

    @Override
    public void setUiBeforShow() {
    }

    public static void setTermsText(final Activity activity, final TextView textView) {
        final String[] parts;
        final int linkColor;
        String text = activity.getResources().getString(R.string.terms_service_and_privacy_content);
        // Example: "See #《T》# and #《P》#." splits into "See ", "《T》", " and ", "《P》", ".". The
        // links cover the second and fourth pieces.
        parts = text.split("#");
        // 字符串需要有以下约定,否则终止设置:
        // "#part0#《Part 1》#part2#《Part 3》#"
        if (parts.length < 4) {
            return;
        }
        // 去掉#号，拼为完整字符
        text = text.replace("#", "");
        // The offsets work only because every # is removed from text, so each piece's length maps
        // straight onto positions. In the example above, the ends are 4, 7, 12 and 15, which gives
        // links over 4 to 7 and 12 to 15.
        int part0_end = parts[0].length();
        int part1_end = part0_end + parts[1].length();
        int part2_end = part1_end + parts[2].length();
        int part3_end = part2_end + parts[3].length();
        linkColor = activity.getResources().getColor(R.color.account_link_color);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(text);
        ClickableSpan termsServiceSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The page title is the link text with the 《 》 brackets removed. The login state
                // decides which terms URL is opened.
                String link = parts[1].replace("《", "").replace("》", "");
                if (AccountUtils.isLoggedIn()) {
                    WebViewFragment.start(activity, link, WebViewFragment.getTermsUrl());
                } else {
                    WebViewFragment.start(activity, link, WebViewFragment.getDefaultTermsUrl());
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(true);
                // 刷新文本，使链接样式生效
                textView.postInvalidate();
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The privacy link follows the same rule as the terms link, using the fourth piece
                // as its title.
                String link = parts[3].replace("《", "").replace("》", "");
                if (AccountUtils.isLoggedIn()) {
                    WebViewFragment.start(activity, link, WebViewFragment.getPrivacyUrl());
                } else {
                    WebViewFragment.start(activity, link, WebViewFragment.getDefaultPrivacyUrl());
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(true);
                // 刷新文本，使链接样式生效
                textView.postInvalidate();
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps each span from growing when text is inserted at its edges.
        clickableHtmlBuilder.setSpan(termsServiceSpan, part0_end, part1_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickableHtmlBuilder.setSpan(privacySpan, part2_end, part3_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(clickableHtmlBuilder);
        // Without LinkMovementMethod, taps never reach the ClickableSpan onClick handlers.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


}

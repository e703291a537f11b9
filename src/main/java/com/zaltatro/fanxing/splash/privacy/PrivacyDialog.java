/*
 * Shows a non-cancelable privacy consent dialog whose body is HTML text linking to the user
 * agreement and the privacy policy. formatHtml prepares the text, and buildClickableText turns it
 * into a Spanned and swaps every link for a PrivacyLinkSpan. LinkMovementMethod then makes those
 * spans tappable. Agree saves the consent flag under the sv_privacy key before notifying the
 * ButtonListener, decline only notifies, and both then dismiss the dialog.
 */
package com.zaltatro.fanxing.splash.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.common.utils.Logger2;
import com.zaltatro.fanxing.core.common.config.AgreementUrls;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideo.common.application.BaseApplication;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    /**
     * Built once when the class initialises, so the agreement URLs are read from AgreementUrls at
     * that moment; the &nbsp; runs indent each paragraph and <br><br> separates them.
     */
    private static final String PRIVACY_TEXT = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;感谢您信任并使用青禾书院，在您使用青禾书院服务前，请认真阅读<a href=\"" +
            AgreementUrls.getUserAgreementUrl() + "\">《用户协议》</a>和<a href=\"" + AgreementUrls.getPrivateAgreementUrl() + "\">《隐私政策》</a>的全部内容，以了解用户权利义务和个人信息处理规则。<br><br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;我们将严格按照<a href=\"" +
            AgreementUrls.getUserAgreementUrl() + "\">《用户协议》</a>和<a href=\"" + AgreementUrls.getPrivateAgreementUrl() + "\">《隐私政策》</a>为您提供服务，并在使用过程中用领先的安全技术保护您的个人信息。<br><br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;如您同意，请点击“同意”使用我们的服务。";
    /**
     * Receives onPositive or onNegative from onClick; when it is null the buttons only dismiss the
     * dialog.
     */
    private DialogUtils.ButtonListener callback;

    public PrivacyDialog(Context context,
                         DialogUtils.ButtonListener callback) {
        // Uses the d0 style resource; an Activity context also becomes the owner activity.
        super(context, R.style.d0);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        // Not cancelable, so the back key and outside taps do nothing and only the two buttons
        // close the dialog.
        setCancelable(false);
        this.callback = callback;
        this.context = context;
    }

    /**
     * Kept for onCreate, which hands it to buildClickableText so each PrivacyLinkSpan can open its
     * URL.
     */
    private Context context;
    private TextView titleView;
    private TextView contentView;
    private View agreeView;
    private View declineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.il);

        // These lookups require the il layout to contain vq, vo, vn and vp; onClick matches
        // against the same vn and vp IDs.
        titleView = (TextView) findViewById(R.id.vq);
        contentView = (TextView) findViewById(R.id.vo);
        agreeView = (TextView) findViewById(R.id.vn);
        declineView = (TextView) findViewById(R.id.vp);

        // Links respond to taps only because of the movement method set next, and the transparent
        // highlight keeps a tapped link from being shaded.
        contentView.setText(buildClickableText(context, formatHtml(PRIVACY_TEXT)));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(Color.TRANSPARENT);

        agreeView.setOnClickListener(this);
        declineView.setOnClickListener(this);
    }

    /**
     * Unescapes entities, turns newlines into <br>, and replaces spaces outside tags with &nbsp;.
     * For example, "a b" becomes "a&nbsp;b", while the space in <a href> is kept so the tag still
     * parses.
     */
    private String formatHtml(String text) {
        // Entities are unescaped before the space pass so an escaped tag becomes a real tag whose
        // inner spaces survive; e.g. '&lt;a href=x&gt;' becomes '<a href=x>' and keeps its space.
        text = text
                .replace("&amp;", "&")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("\n", "<br>")
                .replace("\r\n", "<br>");
        char[] c = text.toCharArray();
        // inTag switches on at each '<' and off at each '>', so a stray '<' in plain text keeps
        // later spaces literal until the next '>'.
        boolean inTag = false;
        StringBuilder sb = new StringBuilder();
        for (char aC : c) {
            switch (aC) {
                case '<':
                    sb.append(aC);
                    inTag = true;
                    break;
                case '>':
                    sb.append(aC);
                    inTag = false;
                    break;
                case ' ':
                    if (!inTag) {
                        sb.append("&nbsp;");
                    } else {
                        sb.append(" ");
                    }
                    break;
                default:
                    sb.append(aC);
                    break;
            }
        }
        return sb.toString();
    }

    public static Spanned buildClickableText(Context context, String text) {
        // API 24 and newer use the overload that takes flags, with 0 meaning legacy mode; older
        // versions use the single-argument form.
        Spanned spanned = Build.VERSION.SDK_INT >= 24
                ? Html.fromHtml(text, 0)
                : Html.fromHtml(text);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // getSpans returns an array copy, so removing and adding spans inside the loop does not
        // disturb the iteration.
        URLSpan[] urlSpans = builder.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            if (Logger2.DEBUG) {
                Logger2.infoWithTag("PrivacyUtil", "start: " + start + ", end: " + end + ", flags: " + flags);
            }
            // Each URLSpan is replaced over the same start, end and flags, so the visible text and
            // link range are unchanged; 《 and 》 are stripped only from the text passed to
            // PrivacyLinkSpan, not from what is displayed.
            builder.removeSpan(span);
            String url = span.getURL();
            CharSequence spanText = builder.subSequence(start, end);
            spanText = spanText.toString().replace("《", "").replace("》", "");
            builder.setSpan(new PrivacyLinkSpan(context, String.valueOf(spanText), url), start, end, flags);
        }
        return builder;
    }

    public static void showPrivacyDialog(Activity activity,
                                         DialogUtils.ButtonListener callback) {
        PrivacyDialog dialog = new PrivacyDialog(activity, callback);
        // A finishing activity gets no show call, which avoids adding a window to an activity that
        // is going away; the dialog object is still created.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Stores the flag in app-wide preferences through PrefsUtils under the key sv_privacy, using
     * the application context.
     */
    public static void setPrivacyAgreed(boolean b) {
        PrefsUtils.put(BaseApplication.getAppContext(), "sv_privacy", b);
    }

    public static boolean isPrivacyAgreed(boolean defValue) {
        // defValue is returned when nothing is stored; the cast unboxes whatever PrefsUtils
        // returns for the key.
        return (boolean) PrefsUtils.get(BaseApplication.getAppContext(), "sv_privacy", defValue);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Agree writes true before the callback runs, so isPrivacyAgreed already reports true
        // inside onPositive; decline stores nothing, so any earlier value is left unchanged.
        if (id == R.id.vn) {
            setPrivacyAgreed(true);
            if (callback != null) {
                callback.onPositive(this);
            }
            dismiss();
        } else if (id == R.id.vp) {
            if (callback != null) {
                callback.onNegative(this);
            }
            dismiss();
        }
    }
}

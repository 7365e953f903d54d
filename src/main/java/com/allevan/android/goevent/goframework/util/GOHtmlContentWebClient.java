/*
 * Intercepts every link tapped in a WebView of HTML content and routes it out of the page.
 * Internal app URLs are tried first. Then tel, sms and http(s) links open as view intents, and
 * mailto links get device details prefilled for the support and privacy addresses. Each external
 * route records a metric event or page view. shouldOverrideUrlLoading always returns true, so the
 * WebView never navigates by itself, and links with other schemes do nothing.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.derivation.journey.FanJourneyManager;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.Locale;

/**
 * Helper to deal with links and e-mails in webview loading Html content.
 */
public class GOHtmlContentWebClient extends WebViewClient {

    public static final String PRIVACY_MAIL = "privacy@vendor.example";
    public static final String SUPPORT_MAIL = "support@vendor.example";

    public static final String ANDROID_SUBJECT = "%s (Android)";
    public static final String SUPPORT_MAIL_CONTENT =
            "<br /><br />--<br />%s %s (%s) - %s (%s)<br />App: %s<br />goevent: %s<br />%s%s";

    /**
     * Accepts the same schemes that shouldOverrideUrlLoading handles externally; null gives false.
     */
    public static boolean isOtherLinkAvailable(String url) {
        return url != null &&
                (url.startsWith("tel:") ||
                 url.startsWith("sms:") ||
                 url.startsWith("mailto:") || 
                 url.startsWith("http:") || 
                 url.startsWith("https:"));
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        Intent intent = null;
        
        // use a local one first
        intent = GOInternalUrlHelper.getIntent(context, url);

        // Fall back to external links when no internal intent matches
        if (intent == null) {
            boolean externalStarted = false;
            // try external link (phone/sms/web/email)
            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("http:") || url.startsWith("https:")) {
                Uri uri = Uri.parse(url);
                if (url.startsWith("tel:")) {
                    GOMetricsManager.from(context).sendEvent("external_phone", "open", url, null);
                    externalStarted = true;
                }
                else if (url.startsWith("sms:")) {
                    GOMetricsManager.from(context).sendEvent("external_sms", "open", url, null);
                    externalStarted = true;
                }
                // http and https leave externalStarted false, so only they reach the
                // "/external/..." page view below.
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            else if (url.startsWith("mailto:")) {
                // Only the prefix is stripped. For example, "mailto:" plus a support address and
                // "?subject=x" does not equal that address and takes the plain view branch.
                String mail = url.substring("mailto:".length());
                if (mail.equals(SUPPORT_MAIL) || mail.equals(PRIVACY_MAIL)) {
                    String androidSubject = String.format(Locale.US, ANDROID_SUBJECT, GOAppInfo.INSTANCE.getProjectName(context));
                    // Fills nine placeholders: manufacturer, model, device, OS release, display
                    // build, app version, framework version, data version and stored user id.
                    // Empty build fields become "#", and a missing user id becomes an empty
                    // string.
                    String supportMailContent = String.format(Locale.US, SUPPORT_MAIL_CONTENT,
                            TextUtils.isEmpty(android.os.Build.MANUFACTURER) ? "#" : android.os.Build.MANUFACTURER,
                            TextUtils.isEmpty(android.os.Build.MODEL) ? "#" : android.os.Build.MODEL,
                            TextUtils.isEmpty(android.os.Build.DEVICE) ? "#" : android.os.Build.DEVICE,
                            TextUtils.isEmpty(android.os.Build.VERSION.RELEASE) ? "#" : android.os.Build.VERSION.RELEASE,
                            TextUtils.isEmpty(android.os.Build.DISPLAY) ? "#" : android.os.Build.DISPLAY,
                            GOAppInfo.INSTANCE.getProjectVersionName(context),
                            GOAppInfo.INSTANCE.getProductVersionName(),
                            GOAppInfo.INSTANCE.getDataVersion(context),
                            context.getSharedPreferences("goevent", 0).getString(GOUtils.getGcUserIdKey(), ""));
                    // Html.fromHtml turns the template's <br /> tags into line breaks in the mail
                    // body.
                    Spanned mailText = Html.fromHtml(supportMailContent);
                    // When a log should be attached, a SEND_MULTIPLE intent is handed to
                    // FanJourneyManager, which starts it, and the method returns early. The cast
                    // requires the WebView's context to be a FragmentActivity.
                    if (FanJourneyManager.Companion.from(context).shouldAttachLog()) {
                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE, Uri.parse(url));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
                        intent.putExtra(Intent.EXTRA_SUBJECT, androidSubject);
                        intent.putExtra(Intent.EXTRA_TEXT, mailText);
                        FanJourneyManager.Companion.from(context).addAttachmentAndStartActivity((FragmentActivity) view.getContext(), intent);
                        return true;
                    }
                    else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.putExtra(Intent.EXTRA_SUBJECT, androidSubject);
                        intent.putExtra(Intent.EXTRA_TEXT, mailText);
                    }
                }
                else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                GOMetricsManager.from(context).sendEvent("external_email", "open", url, null);
                externalStarted = true;
            }
            if (!externalStarted && (intent != null)) {
                GOMetricsManager.from(context).sendView(String.format(Locale.US, "/external/%s", GOMetricsManager.encodeUrlTheMetricsWay(url)));
            }
        }

        // When no activity can handle the intent, a short toast shows text id 112 instead of
        // crashing.
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                GCToastUtils.showShortToast(context, GOTextManager.from(context).getString(112), "ERROR_DEFAULT");
            }
        }
        return true;
    }
}

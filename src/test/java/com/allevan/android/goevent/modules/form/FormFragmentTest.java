/*
 * Opens the form screen and takes the URL its web view loaded. With HttpURLConnection it then does
 * what the web view's engine would do: it fetches the form, resolves the form's action and posts
 * first an incomplete and then a complete set of fields. Each post is checked by its HTTP status
 * and body and by BackendServer.FORM_ANSWERS, which must still be empty after the refused post and
 * hold the sent answer afterwards.
 */
package com.allevan.android.goevent.modules.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class FormFragmentTest extends BackendTestFixture {

    /** What the web view's engine does with the page: a GET, or a POST of the form's fields. */
    private static String[] load(String url, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(post.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        // Codes of 400 and up carry their body on the error stream and getInputStream throws for
        // them, so this choice lets the 400 refusal page be read.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            // The \A delimiter makes next() return the whole stream as one token; on an empty body
            // next() throws instead.
            return new String[] {Integer.toString(code), new Scanner(in, "UTF-8").useDelimiter("\\A").next()};
        }
    }

    @Test
    public void theFormIsFilledAndSentAndAnEmptyRequiredFieldIsRefused() throws Exception {
        Activity screen = FeatureScreens.open("form");
        WebView web = screen.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://content.example/forms/summertime-2018/form-0/lang-"));

        String page = load(url, null)[1];
        // The first action attribute on the page is taken as the form's target.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(page, action.find() && page.contains("name=\"name\"") && page.contains("name=\"email\""));
        // Resolving against the page URL turns a relative action into an absolute one.
        String sendTo = new URL(new URL(url), action.group(1)).toString();
        // The form's own pages stay in the web view.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sendTo));

        // The name is empty and %40 encodes @; the server must answer 400 with a page that names
        // the missing field, and record nothing.
        String[] refused = load(sendTo, "name=&email=fan%40example.org&comment=");
        assertEquals("400", refused[0]);
        assertTrue(refused[1], refused[1].contains("Your name"));
        assertTrue(BackendServer.FORM_ANSWERS.isEmpty());

        // The + decodes to a space, so the stored comment is "Great show"; the answer is also
        // recorded under form "0", the same number as form-0 in the URL.
        String[] sent = load(sendTo, "name=Ana&email=fan%40example.org&comment=Great+show");
        assertEquals("200", sent[0]);
        assertEquals("Great show", BackendServer.FORM_ANSWERS.get(0).get("comment"));
        assertEquals("0", BackendServer.FORM_ANSWERS.get(0).get("form"));
    }
}

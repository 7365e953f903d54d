package start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The system WebView's page loading and frame, which Robolectric's ShadowWebView leaves out (the
 * view takes the place that the layout gives it; nothing is drawn): loadUrl fetches an http(s)
 * page in the background and keeps its body (getPage); a redirect is offered to the WebViewClient first
 * (shouldOverrideUrlLoading), as the WebView does, and loaded when the client leaves it; a page
 * that arrives, or that is given as data, ends in onPageFinished. The start command and the tests
 * that follow a page's redirects (the Facebook sign-in dialog) use it with
 * {@code @Config(shadows = LoadingWebView.class)}.
 */
@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {

    @RealObject
    private WebView webView;

    /** The page's body: what the last http(s) URL loaded answered (a javascript: URL runs on the page). */
    private volatile String page;

    public String getPage() {
        return page;
    }

    /** The engine gives the view the frame that the layout sets (Robolectric's leaves it 0x0, unseen). */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // @Direct calls View's own setFrame instead of the shadow's, so the view gets the layout's
        // size.
        return reflector(ViewFrame.class, webView).setFrame(left, top, right, bottom);
    }

    /** View's own setFrame, which the system WebView's engine calls. */
    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // Posted to the main looper, so onPageFinished comes after the load call returns, not
        // inside it.
        finished(baseUrl);
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        finished("data:");
    }

    private void finished(String url) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getWebViewClient() != null) {
                getWebViewClient().onPageFinished(webView, url);
            }
        });
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        // Other schemes, such as javascript:, are only recorded by ShadowWebView, and the last
        // fetched page stays.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        // Fetched on a thread of its own, and the outcome is posted back so that the client's
        // callbacks run on the main looper.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Each redirect hop comes back here, so it can be offered to
                // shouldOverrideUrlLoading, as the WebView does.
                connection.setInstanceFollowRedirects(false);
                int status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (location == null) {
                    // On a redirect the page keeps the previous body until the next hop answers. A
                    // status of 300 or more without Location keeps only a note of it.
                    page = status < 300 ? new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                            : "(" + url + ": HTTP " + status + ")";
                }
                connection.disconnect();
                main.post(() -> {
                    WebViewClient client = getWebViewClient();
                    if (location != null) {
                        if (client == null || !client.shouldOverrideUrlLoading(webView, location)) {
                            // Goes through this shadow again, so the next hop is fetched the same
                            // way.
                            webView.loadUrl(location);
                        }
                    } else if (status < 300 && client != null) {
                        client.onPageFinished(webView, url);
                    }
                });
            } catch (Exception e) {
                // The page doesn't load, as without a network.
                page = "(" + url + ": " + e + ")";
            }
        }).start();
    }
}

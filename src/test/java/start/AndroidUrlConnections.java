package start;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.URL;

/**
 * URL.openConnection as on Android, whose HttpURLConnection is OkHttp's. The JDK's differs: a GET
 * with setChunkedStreamingMode, as the Facebook SDK makes its Graph requests, fails to read its
 * answer ("cannot write to a URLConnection if doOutput=false"). Installed once for the JVM, by the
 * start command and by the tests whose app makes Graph requests.
 */
public final class AndroidUrlConnections {

    private AndroidUrlConnections() {
    }

    /**
     * Can be called more than once. The JDK throws an Error on a second factory, which is
     * swallowed here, and synchronized stops two callers from racing to set it.
     */
    public static synchronized void install() {
        try {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadyInstalled) {
            // A JVM takes one factory, and it has this one.
        }
    }
}

package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.backend.BackendServer;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start command: starts the backend stand-in, then the app as Android would (the
 * Application, then the manifest's launcher activity), taps what it is told to, prints the texts of
 * the screen that shows and writes a PNG of it. It adds nothing to the app.
 *
 * <pre>
 * mvn -q test -Dtest=StartApp [-Dstart.tap="Not now|menu:Artists|Mira Solis"] [-Dstart.png=target/screen.png]
 * </pre>
 * start.tap taps, one after the other, the views showing those texts (or with that content
 * description), separated by '|'; "menu:Name" taps the left menu's entry of that name. An
 * activity that the screen starts is shown, and one that finishes goes back to the one below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private Activity activity;
    /** The activities below the one on screen, with the intent and request code they started it with. */
    private final Deque<Object[]> below = new ArrayDeque<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void start() throws Exception {
        {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            activity = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup().get();
            settle();
            follow();
            for (String text : System.getProperty("start.tap", "").split("\\|")) {
                if (text.startsWith("menu:")) {
                    // A left menu entry, as a tap on it after opening the drawer would.
                    String entry = text.substring("menu:".length());
                    tap(find(activity.findViewById(com.allevan.android.goevent.R.id.left_drawer), entry, false), entry);
                } else if (!text.isEmpty()) {
                    tap(find(activity.getWindow().getDecorView(), text, true), text);
                }
            }
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("SCREEN " + activity.getClass().getSimpleName() + ":\n" + texts);
            writePng(root, new File(System.getProperty("start.png", "target/screen.png")));
        }
    }

    /** Lets the main looper, its delayed messages and the background tasks run for a while. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Taps the view (found by its text or content description). */
    private void tap(View view, String label) throws InterruptedException {
        if (view == null) {
            throw new AssertionError("Nothing shows \"" + label + "\" on " + activity.getClass().getSimpleName());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
        follow();
    }

    /**
     * As Android would: shows the activity that the one on screen started, or, when the one on
     * screen finished, goes back to the one below it with its result.
     */
    private void follow() throws InterruptedException {
        while (true) {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                try {
                    Class<? extends Activity> clazz = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    below.push(new Object[] {activity, next.intent, next.requestCode});
                    activity = Robolectric.buildActivity(clazz, next.intent).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            } else if (activity.isFinishing() && !below.isEmpty()) {
                Object[] previous = below.pop();
                int requestCode = (Integer) previous[2];
                Activity finished = activity;
                activity = (Activity) previous[0];
                if (requestCode >= 0) {
                    shadowOf(activity).receiveResult((Intent) previous[1],
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
            } else {
                return;
            }
            settle();
        }
    }

    private static View find(View view, String label, boolean shownOnly) {
        if (view == null || (shownOnly && (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())))) {
            return null;
        }
        CharSequence description = view.getContentDescription();
        if ((view instanceof TextView && label.contentEquals(((TextView) view).getText()))
                || (description != null && label.contentEquals(description))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void writePng(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the backend stand-in, then the app as Android would (the
 * Application, then the manifest's launcher activity), taps what it is told to, prints the texts of
 * the screen that shows and writes a PNG of it. It adds nothing to the app.
 *
 * <pre>
 * mvn -q test -Dtest=StartApp [-Dstart.menu="Shows"] [-Dstart.tap="Blue Harbour|..."] [-Dstart.png=target/screen.png]
 * </pre>
 * start.menu taps the left menu entry of that name; start.tap then taps, one after the other, the
 * views showing those texts (or with that content description), separated by '|'.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private Activity activity;

    @Test
    public void start() throws Exception {
        BackendServer.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            activity = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup().get();
            settle();
            String menu = System.getProperty("start.menu", "");
            if (!menu.isEmpty()) {
                tap(menu);
            }
            for (String text : System.getProperty("start.tap", "").split("\\|")) {
                if (!text.isEmpty()) {
                    tap(text);
                }
            }
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("SCREEN " + activity.getClass().getSimpleName() + ":\n" + texts);
            writePng(root, new File(System.getProperty("start.png", "target/screen.png")));
        } finally {
            BackendServer.stop();
        }
    }

    /** Lets the main looper, its delayed messages and the background tasks run for a while. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Taps the first shown view whose text or content description is the given one. */
    private void tap(String label) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), label);
        if (view == null) {
            throw new AssertionError("Nothing shows \"" + label + "\" on " + activity.getClass().getSimpleName());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> clazz = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(clazz, next).setup().get();
                settle();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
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
                View found = find(group.getChildAt(i), label);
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

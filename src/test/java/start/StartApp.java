package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.allevan.backend.BackendServer;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pelvevik.colocatorserver.ColocatorServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowWebView;

/**
 * The README's start command: starts the backend stand-in, then the app as Android would (the
 * Application, then the manifest's launcher activity), taps what it is told to, prints the texts of
 * the screen that shows and writes a PNG of it. It adds nothing to the app.
 *
 * <pre>
 * mvn -q test -Dtest=StartApp [-Dstart.tap="Not now|menu:Artists|Mira Solis"] [-Dstart.png=target/screen.png]
 * </pre>
 * start.tap taps, one after the other, the views showing those texts (or with that content
 * description), separated by '|'; "menu:Name" taps the left menu's entry of that name; "id:name"
 * taps the shown view with that id (a button without text); a link of a shown web view's page is
 * tapped by its text; "Allow" or "Deny" answers the permission request that the app made. An activity that the screen starts is
 * shown, and one that finishes goes back to the one below, which is resumed.
 *
 * <p>It does Android's part: the device has an ANDROID_ID and a camera that takes a JPEG, the
 * services that the app starts run (an IntentService's onHandleIntent on the main thread, as the
 * project's tests run them; another service is created once and given each start), a bound
 * service is created when the app binds it and hands it its binder, a service's failure is
 * printed, and the screen draws a frame after each step (a drawer's animation runs as it is drawn).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartApp.DeviceCamera.class, StartApp.DeviceContext.class, LoadingWebView.class})
public class StartApp {

    /** The colocator endpoint's host (GOColocatorManager: the app key and colocator.net). */
    private static final String COLOCATOR_HOST = "summertime-2026.colocator.net";

    /** The platform's dangerous permissions: granted by the user at run time, not at install. */
    private static final List<String> DANGEROUS = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);

    private static ColocatorServer colocator;

    /** The start that runs now, for the bound services. */
    private static StartApp running;

    private Activity activity;
    private ActivityController<? extends Activity> controller;
    /** The activities below the one on screen: controller, intent and request code they started it with. */
    private final Deque<Object[]> below = new ArrayDeque<>();
    /** The services that are not IntentServices, created once, as Android keeps them. */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    // Increases with each start, as Android's start ids do.
    private int startId;
    /** The last permission request that the user answered. */
    private ShadowActivity.PermissionsRequest answered;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Must be installed before anything in the JVM opens a URL, since a JVM takes only one
        // factory.
        AndroidUrlConnections.install();
        BackendServer.start();
        // The colocator server, where the hosts file points the endpoint's name, with the backend's key.
        colocator = new ColocatorServer(new InetSocketAddress(InetAddress.getByName(COLOCATOR_HOST), 443),
                BackendServer.serverContext());
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        colocator.close();
        for (String request : BackendServer.REQUESTS) {
            System.out.println("BACKEND: " + request);
        }
        System.out.println("COLOCATOR: " + colocator.opened.get() + " connection(s), "
                + colocator.received.size() + " message(s)");
        BackendServer.stop();
    }

    @Test
    public void start() throws Exception {
        {
            running = this;
            Application app = RuntimeEnvironment.getApplication();
            // A UUID without dashes is 32 hex digits, and the first 16 make an id like a device's
            // 64-bit ANDROID_ID.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                    UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            // Granted at install: the manifest's permissions that aren't dangerous (a user grants those).
            for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions) {
                // Dangerous permissions stay ungranted, so the app's requests for them show up as
                // pending.
                if (!DANGEROUS.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            ShadowCamera.addCameraInfo(0, back);
            // Runs the services that the Application started before the first activity is created.
            runServices();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup();
            activity = controller.get();
            settle();
            follow();
            // With no start.tap the split gives one empty string, which the isEmpty check skips.
            for (String text : System.getProperty("start.tap", "").split("\\|")) {
                if (text.startsWith("menu:")) {
                    // A left menu entry, as a tap on it after opening the drawer would.
                    String entry = text.substring("menu:".length());
                    // shownOnly is false because the drawer is closed and its entries are not on
                    // screen.
                    tap(find(activity.findViewById(com.allevan.android.goevent.R.id.left_drawer), entry, false), entry);
                } else if (text.startsWith("id:")) {
                    // A view that shows no text (an image button), by its id's name.
                    tap(find(activity.getWindow().getDecorView(), activity.getResources().getIdentifier(
                            text.substring("id:".length()), "id", activity.getPackageName())), text);
                } else if ((text.equals("Allow") || text.equals("Deny"))
                        && pendingPermission() != null) {
                    answerPermission(text.equals("Allow"));
                } else if (!text.isEmpty()) {
                    View view = find(activity.getWindow().getDecorView(), text, true);
                    // A link is tried only when no view shows the text. tapLink has already
                    // settled, so the tap is skipped.
                    if (view == null && tapLink(activity.getWindow().getDecorView(), text)) {
                        continue;
                    }
                    tap(view, text);
                }
            }
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("SCREEN " + activity.getClass().getSimpleName() + ":\n" + texts);
            ShadowActivity.PermissionsRequest request = pendingPermission();
            if (request != null) {
                System.out.println("PERMISSION REQUEST (tap Allow or Deny): " + Arrays.toString(request.requestedPermissions));
            }
            writePng(root, new File(System.getProperty("start.png", "target/screen.png")));
        }
    }

    /**
     * Lets the main looper, its delayed messages, the services and the background tasks run for a
     * while, and draws a frame after each step, as the display would (what animates as it is drawn,
     * such as a drawer that opens, goes on).
     */
    private void settle() throws InterruptedException {
        // 30 rounds give 15 s of looper time (500 ms each) and 1.5 s of real time for background
        // threads.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View root = activity.getWindow().getDecorView();
            // Bitmap.createBitmap rejects a width or height of 0, which the root has before
            // layout.
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Runs the services that the app started since the last call. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        // Drained first, so services started while these run are picked up by the next call.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent);
        }
        for (Intent intent : started) {
            // An explicit component is used as it is; an implicit intent is resolved through the
            // package manager.
            android.content.pm.ResolveInfo info = intent.getComponent() != null ? null
                    : app.getPackageManager().resolveService(intent, 0);
            if (intent.getComponent() == null && info == null) {
                System.out.println("SERVICE " + intent + ": no service on this device answers it");
                continue;
            }
            String name = info == null ? intent.getComponent().getClassName() : info.serviceInfo.name;
            try {
                Class<? extends Service> clazz = Class.forName(name).asSubclass(Service.class);
                if (IntentService.class.isAssignableFrom(clazz)) {
                    IntentServiceController<? extends IntentService> service =
                            Robolectric.buildIntentService((Class<? extends IntentService>) clazz, intent).create();
                    // Each intent gets a new IntentService, which handles it on this thread and is
                    // destroyed.
                    service.handleIntent();
                    service.destroy();
                } else {
                    create(clazz, intent).withIntent(intent).startCommand(0, ++startId);
                }
            } catch (Throwable e) {
                System.out.println("SERVICE " + name + " failed:");
                e.printStackTrace(System.out);
            }
        }
    }

    /**
     * A service that stays: created once, and its binder handed out for its intent. Created
     * without ServiceController.create(), which runs the main looper.
     */
    private ServiceController<? extends Service> create(Class<? extends Service> clazz, Intent intent) {
        ServiceController<? extends Service> service = services.get(clazz);
        if (service == null) {
            Application app = RuntimeEnvironment.getApplication();
            service = Robolectric.buildService(clazz, intent);
            // onCreate is called directly, because ServiceController.create() would run the main
            // looper.
            service.get().onCreate();
            services.put(clazz, service);
            // Registers the binder for a bind to this class, so a later bindService gets this
            // instance's onBind result.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, clazz),
                    new ComponentName(app, clazz), service.get().onBind(intent));
        }
        return service;
    }

    private ShadowActivity.PermissionsRequest pendingPermission() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return request != answered ? request : null;
    }

    /** The user's answer to the system's permission dialog. */
    private void answerPermission(boolean allow) throws InterruptedException {
        ShadowActivity.PermissionsRequest request = pendingPermission();
        answered = request;
        // One result per requested permission, all with the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granted before the callback, so a permission check inside it already sees the grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
        follow();
    }

    /** Taps the view (found by its text or content description). */
    private void tap(View view, String label) throws InterruptedException {
        if (view == null) {
            throw new AssertionError("Nothing shows \"" + label + "\" on " + activity.getClass().getSimpleName());
        }
        // Climbs to the nearest clickable ancestor. A row of an AdapterView is handed to its list
        // instead, and getPositionForView needs the row to be the list's direct child.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // A list's row: the list handles the tap on it.
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                follow();
                return;
            }
            view = (View) view.getParent();
        }
        // Without a clickable ancestor, the topmost view reached gets the click.
        view.performClick();
        settle();
        follow();
    }

    /**
     * As Android would: shows the activity that the one on screen started (the one below is
     * paused; it isn't stopped, as Robolectric's stop leaves its window without layout when it
     * comes back), or, when the one on screen finished, goes back to the one below it with its
     * result and resumes it.
     */
    @SuppressWarnings("unchecked")
    private void follow() throws InterruptedException {
        while (true) {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            // A start with no component is consumed here and leads to no new activity.
            if (next != null && next.intent.getComponent() != null) {
                try {
                    Class<? extends Activity> clazz = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    below.push(new Object[] {controller, next.intent, next.requestCode});
                    ActivityController<? extends Activity> previous = controller;
                    previous.pause();
                    controller = Robolectric.buildActivity(clazz, next.intent);
                    // A plain startActivity records a request code of -1, so only a start for a
                    // result sets the caller.
                    if (next.requestCode >= 0) {
                        // Started for a result: it knows its caller, as on Android.
                        shadowOf(controller.get()).setCallingActivity(activity.getComponentName());
                    }
                    controller.setup();
                    activity = controller.get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            } else if (activity.isFinishing() && !below.isEmpty()) {
                Object[] previous = below.pop();
                int requestCode = (Integer) previous[2];
                ActivityController<? extends Activity> finished = controller;
                finished.pause();
                controller = (ActivityController<? extends Activity>) previous[0];
                activity = controller.get();
                if (requestCode >= 0) {
                    // The result arrives before resume, as onActivityResult comes before onResume
                    // on Android.
                    shadowOf(activity).receiveResult((Intent) previous[1],
                            shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
                }
                controller.resume();
                // The finished activity is stopped and destroyed only after the one below is
                // resumed.
                finished.stop().destroy();
            } else {
                return;
            }
            // Settles after each step and loops until nothing more starts or finishes.
            settle();
        }
    }

    /**
     * A tap on a link of a shown web view's page, found by its text: the web view hands its URL to
     * the page's client, and loads it if the client leaves it to the web view, as Android's does.
     */
    private boolean tapLink(View view, String label) throws InterruptedException {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        String page = view instanceof WebView ? page((WebView) view) : null;
        if (page != null) {
            // Matches only double-quoted hrefs. With (?is), tags and attributes match in any case
            // and a link may span lines; the text is compared with inner tags stripped, so <a
            // href="/x"><b> Go </b></a> matches "Go".
            Matcher link = Pattern.compile("(?is)<a\\s[^>]*href=\"([^\"]*)\"[^>]*>\\s*(.*?)\\s*</a>").matcher(page);
            while (link.find()) {
                if (link.group(2).replaceAll("<[^>]*>", "").trim().equals(label)) {
                    WebView web = (WebView) view;
                    android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
                    if (client == null || !client.shouldOverrideUrlLoading(web, link.group(1))) {
                        web.loadUrl(link.group(1));
                    }
                    settle();
                    follow();
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapLink(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The page that a web view shows: the data it was given, or what its URL answered (LoadingWebView). */
    private static String page(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        // Data given with a base URL comes first, then plain data, then the body of the last
        // fetched URL.
        if (shadow.getLastLoadDataWithBaseURL() != null) {
            return shadow.getLastLoadDataWithBaseURL().data;
        }
        if (shadow.getLastLoadData() != null) {
            return shadow.getLastLoadData().data;
        }
        // The cast needs LoadingWebView as the active WebView shadow, as the class's @Config sets.
        return ((LoadingWebView) shadow).getPage();
    }

    /** The shown view with that id. */
    private static View find(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect()) ? view : null;
    }

    private static View find(View view, String label, boolean shownOnly) {
        // With shownOnly false, hidden views and their children are searched as well.
        if (view == null || (shownOnly && (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())))) {
            return null;
        }
        CharSequence description = view.getContentDescription();
        // An exact, case-sensitive match on the text or the content description. The first view in
        // depth-first order wins.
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
        // A hidden view's whole subtree is left out.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        String page = view instanceof WebView ? page((WebView) view) : null;
        if (page != null) {
            // What the web view shows: the page's text, as a person reads it.
            texts.append(page.replaceAll("(?s)<(script|style).*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                    .replaceAll("\\s+", " ").trim()).append('\n');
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
        // getAbsoluteFile gives a relative path such as target/screen.png a parent directory to
        // create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * Android's side of bindService: the service is created first, if it isn't running, so that
     * the connection gets its binder (Robolectric picks the binder when the app binds).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class DeviceContext extends ShadowContextImpl {

        @Implementation
        @Override
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            try {
                // Uses the intent's component directly, so only explicit intents are handled. The
                // service is created before super, so the binder is registered by the time
                // Robolectric picks it.
                running.create(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            return super.bindService(service, connection, flags);
        }
    }

    /** The device's camera: a picture taken is a JPEG of the picture size (Robolectric's is empty). */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {

        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The three-callback form is the four-callback one without a postview.
            takePicture(shutter, raw, null, jpeg);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            // A single-colour picture of the configured picture size. Only the shutter and jpeg
            // callbacks are called; raw and postview never are.
            Camera.Size size = getParameters().getPictureSize();
            Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(70, 110, 160));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (jpeg != null) {
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        }
    }
}

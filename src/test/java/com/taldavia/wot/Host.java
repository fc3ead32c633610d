/*
 * Drives the app under Robolectric from text lines, each standing for one outside actor: a call
 * from Unity's scripts, a Firebase data message, the user opening a screen, a screen answering a
 * started-for-result request, or a permission dialog answering. The constructor marks Play
 * services as installed, launches the launcher activity and settles. run then parses each line,
 * dispatches on its first word and settles again, so each line sees the previous line's work
 * finished. Started activities are kept in order in a shared list, from which currentActivity
 * picks the target for context arguments, results and permission answers.
 */
package com.taldavia.wot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.minoza.nauth.NAuthUnityActivity;
import com.minoza.npushplugin.MessagingService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The hosts' part of a run. Android (Robolectric) starts the launcher on a device with Play
 * services installed; then each line plays Unity's scripts, FCM, the user or a stand-in's host, as
 * the README tells.
 */
public class Host {

    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity this host started, launcher first; entries are never removed, so finished
     * ones stay and currentActivity skips them.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    /**
     * The request permission() answered last; the shadow keeps returning the last request, so this
     * stops one request from being answered twice.
     */
    private ShadowActivity.PermissionsRequest answeredPermission;
    /**
     * Numbers screenshot files across all opens, starting at 1.
     */
    private int screens;

    public Host(PrintStream out) throws Exception {
        this.out = out;
        // Installs a package under Play services' name in the shadow package manager, so the
        // device looks as if Play services were present.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The intent comes from the manifest's launcher entry; setup() runs create, start,
        // post-create, resume and visible, as a real launch does.
        ActivityController<NAuthUnityActivity> launcher = Robolectric.buildActivity(NAuthUnityActivity.class, launch).setup();
        activities.add(launcher.get());
        // Lets work posted during the launch finish before any line runs.
        settle();
    }

    /** The reply that Unity's scripts got last. */
    public static JSONObject lastReply() throws JSONException {
        List<String> messages = UnityPlayer.getSentMessages();
        // Throws if Unity was sent nothing yet.
        String message = messages.get(messages.size() - 1);
        // Parses everything after the first space as JSON; with no space, indexOf gives -1 and the
        // whole message is parsed.
        return new JSONObject(message.substring(message.indexOf(' ') + 1));
    }

    public void run(String... lines) throws Exception {
        run(Arrays.asList(lines));
    }

    public void run(List<String> lines) throws Exception {
        for (String line : lines) {
            // Blank lines and lines starting with # are skipped without echo or settle.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            // Splits on runs of whitespace into a mutable list, since arguments are removed from
            // its front.
            List<String> words = new ArrayList<String>(Arrays.asList(line.split("\\s+")));
            String head = words.remove(0);
            if (head.equals("push")) {
                // Push extras stay strings.
                push(extras(words, false));
            } else if (head.equals("open")) {
                // open takes a class name, then key=value extras with true and false made
                // booleans.
                open(words.remove(0), extras(words, true));
            } else if (head.equals("result")) {
                // The code is an integer, e.g. -1 for RESULT_OK; any further words become the
                // result's extras.
                result(Integer.parseInt(words.remove(0)), words);
            } else if (head.equals("permission")) {
                // Any other word denies; with no word, get(0) throws.
                permission(words.get(0).equals("granted"));
            } else {
                // Any other first word is a Class.method target called by reflection.
                call(head, words);
            }
            settle();
        }
    }

    /** Lets the main looper and the AsyncTask pool run until both are idle, as time passes on a device. */
    public void settle() throws InterruptedException {
        // The cast holds because Android's AsyncTask pool is a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Pool tasks run on real threads, so this polls in 5 ms steps; their completions post
            // back to the main looper, which is why the outer loop repeats until the looper stays
            // idle.
            while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                Thread.sleep(5);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The activity on top: the last one started that is still there. */
    public Activity currentActivity() {
        // Stops above index 0: the launcher is the fallback even while finishing.
        for (int i = activities.size() - 1; i > 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return activities.get(0);
    }

    private void call(String target, List<String> words) throws Exception {
        // Splits at the last dot: a.b.C.m gives class a.b.C and method m.
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName(target.substring(0, dot));
        // The first public method, inherited ones included, whose name matches and whose
        // non-Context parameter count equals the word count is called; same-count overloads go by
        // getMethods order.
        for (Method method : type.getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            int contexts = 0;
            for (Class<?> parameter : parameters) {
                contexts += Context.class.isAssignableFrom(parameter) ? 1 : 0;
            }
            if (!method.getName().equals(target.substring(dot + 1)) || parameters.length - contexts != words.size()) {
                continue;
            }
            Object[] arguments = new Object[parameters.length];
            for (int i = 0, word = 0; i < parameters.length; i++) {
                // Context parameters take the current activity; the others take the words in
                // order. E.g. m(Context, String, int) with words x 3: 3 parameters minus 1 context
                // matches 2 words, giving [activity, "x", 3].
                arguments[i] = Context.class.isAssignableFrom(parameters[i]) ? currentActivity() : convert(parameters[i], words.get(word++));
            }
            // Instance methods are called on what the class's static GetInstance returns.
            Object self = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("GetInstance").invoke(null);
            Object value = method.invoke(self, arguments);
            // Printing "= value" lets a run's output show what the call returned.
            if (method.getReturnType() != void.class) {
                out.println("= " + value);
            }
            return;
        }
        throw new IllegalArgumentException("No public method " + target + " takes " + words.size() + " arguments");
    }

    /**
     * Numbers and booleans are parsed for primitive or boxed types; number parses throw on bad
     * words, and Boolean.valueOf gives false for anything but true, ignoring case. Other types get
     * the word itself, with null meaning null and "" (two quote marks) the empty string.
     */
    private static Object convert(Class<?> type, String word) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(word);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(word);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(word);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(word);
        }
        return word.equals("null") ? null : word.equals("\"\"") ? "" : word;
    }

    /** key=value words as extras; with typed, true and false become booleans. */
    private static Bundle extras(List<String> words, boolean typed) {
        Bundle extras = new Bundle();
        for (String word : words) {
            // Splits at the first '=', so a=b=c gives key a and value b=c; a word without '='
            // throws.
            String key = word.substring(0, word.indexOf('='));
            String value = word.substring(word.indexOf('=') + 1);
            if (typed && (value.equals("true") || value.equals("false"))) {
                extras.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                extras.putString(key, value);
            }
        }
        return extras;
    }

    /** FCM delivers a data message to MessagingService; the notifications it posts are printed. */
    private void push(Bundle data) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Posted notifications are recorded by identity, so only those this message added are
        // printed, even if equal to older ones.
        Map<Notification, Boolean> before = new IdentityHashMap<Notification, Boolean>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            before.put(notification, true);
        }
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(data);
        // The service is created and handed the messaging event intent through startCommand, as
        // the system delivers it.
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (!before.containsKey(notification)) {
                Bundle extras = notification.extras;
                // The template is a class name; the part after the last '$' is the nested style's
                // simple name, e.g. android.app.Notification$BigTextStyle prints BigTextStyle.
                // With no template, valueOf gives "null".
                String style = String.valueOf(extras.getString(Notification.EXTRA_TEMPLATE));
                out.println("notification: title=" + extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ", text=" + extras.getCharSequence(Notification.EXTRA_TEXT)
                        + (extras.containsKey(Notification.EXTRA_SUMMARY_TEXT) ? ", summary=" + extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT) : "")
                        + ", style=" + style.substring(style.lastIndexOf('$') + 1));
            }
        }
    }

    /** Android starts the activity with the extras; a picture of its screen is saved under target/. */
    private void open(String className, Bundle extras) throws Exception {
        Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
        // setup() creates and resumes it like a started screen; settle then runs work it posted.
        Activity activity = Robolectric.buildActivity(type, new Intent(app, type).putExtras(extras)).setup().get();
        activities.add(activity);
        settle();
        // An activity that finishes while starting has no screen to draw.
        if (activity.isFinishing()) {
            out.println("(" + type.getSimpleName() + " finished at once)");
            return;
        }
        View root = activity.getWindow().getDecorView();
        // The decor view is drawn at its laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // E.g. the second open of any screen writes target/<SimpleName>-2.png; FileOutputStream
        // throws if target/ does not exist.
        File file = new File("target", type.getSimpleName() + "-" + (++screens) + ".png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("screen: " + file);
    }

    /** The screen the app last started for a result answers; the extra "data" is the answer's URI. */
    private void result(int resultCode, List<String> words) {
        // Each call consumes one recorded start for a result from the current activity.
        ShadowActivity.IntentForResult started = shadowOf(currentActivity()).getNextStartedActivityForResult();
        if (started == null) {
            out.println("(no screen waits for a result)");
            return;
        }
        Intent data = null;
        // With no words the result carries no intent.
        if (!words.isEmpty()) {
            Bundle extras = extras(words, false);
            data = new Intent().putExtras(extras);
            if (extras.containsKey("data")) {
                // The data value becomes the intent's URI and also stays an extra.
                data.setData(Uri.parse(extras.getString("data")));
            }
        }
        // The answer goes back with the request code the screen was started with.
        shadowOf(currentActivity()).callOnActivityResult(started.requestCode, resultCode, data);
    }

    /** The system's permission dialog answers the last request. */
    private void permission(boolean granted) {
        // Searches newest activity first; one line answers one request.
        List<Activity> newestFirst = new ArrayList<Activity>(activities);
        Collections.reverse(newestFirst);
        for (Activity activity : newestFirst) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || request == answeredPermission) {
                continue;
            }
            answeredPermission = request;
            int[] results = new int[request.requestedPermissions.length];
            // Each requested permission gets the same answer; a denial also sets the rationale
            // flag, as after a refusal on a device.
            for (String permission : request.requestedPermissions) {
                if (granted) {
                    shadowOf(app).grantPermissions(permission);
                } else {
                    shadowOf(app).denyPermissions(permission);
                }
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !granted);
            }
            Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            Intent answer = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            // The framework routes results with this prefix to the activity's
            // onRequestPermissionsResult, carrying the names and results.
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
            return;
        }
        // Printed when no activity has an unanswered request.
        out.println("(no permission request waits)");
    }
}

package com.alnevan.aktwear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnevan.aktwear.ble.GattAttributes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Runs the app as Android would under Robolectric: starts an activity, lets the main thread's
 * delays pass, follows each activity that the one on screen starts, and reads the screen.
 */
public class AppRunner {

    /**
     * Starts the process again on what is stored now, as Android does after the app was stopped:
     * the server address setting points the app at the given stand-in first.
     */
    public static MApp restart(String serverUrl) {
        MApp app = (MApp) RuntimeEnvironment.getApplication();
        app.sp.edit().putString(Const.SERVER_URL, serverUrl).commit();
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** The activities the manifest offers in the launcher. */
    public static List<String> launchers() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> names = new ArrayList<String>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    /** Starts the activity, waits the given seconds, and follows every started activity. */
    public static Activity launch(Intent intent, int seconds) {
        Activity activity = start(intent);
        return follow(activity, seconds);
    }

    /**
     * Lets the given seconds pass, both on the main thread's clock and in real time (for timers on
     * other threads), opening each activity started meanwhile, until none is.
     */
    public static Activity follow(Activity activity, int seconds) {
        for (int hop = 0; hop < 10; hop++) {
            long end = System.currentTimeMillis() + seconds * 1000L;
            Intent next = null;
            for (int step = 0; next == null && (step < seconds * 10 || System.currentTimeMillis() < end); step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                sleep(25);
            }
            if (next == null) {
                return activity;
            }
            activity = start(next);
        }
        return activity;
    }

    /** Lets the given milliseconds of real time pass. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a wait checks. */
    public interface Condition {
        boolean holds();
    }

    /** Runs the main thread until the condition holds, as replies from other threads arrive. */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Taps the view and runs the main thread until it is idle. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** Types the text into the field, in place of what it held. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text the view shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A characteristic of the watch or band as the tests play it: the app may read it, write it
     * and be notified of it, switching the notices through its descriptor.
     */
    public static BluetoothGattCharacteristic characteristic(UUID id) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattAttributes.NOTIFY_ENABLE),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

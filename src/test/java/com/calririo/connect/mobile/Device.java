package com.calririo.connect.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as Android would: broadcasts are delivered to the manifest's receivers and to the
 * activities' own, and each started service runs until none is left.
 */
public final class Device {

    private Device() {
    }

    private static ShadowApplication application() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Runs every started service, and those they start, in order; returns what each got. */
    public static List<Intent> runServices() throws Exception {
        List<Intent> run = new ArrayList<>();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = application().getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent();
            } else {
                Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            run.add(intent);
        }
        return run;
    }

    /** The last started activity of that type, and forgets all started so far; null if none. */
    public static Intent startedActivity(Class<? extends Activity> type) {
        Intent found = null;
        for (Intent intent; (intent = application().getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /** The last broadcast sent with that action, or null. */
    public static Intent broadcast(String action) {
        Intent found = null;
        for (Intent intent : application().getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }
}

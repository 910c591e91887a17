package com.calririo.connect.mobile.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.calririo.connect.mobile.Device;
import com.calririo.connect.mobile.R;
import com.calririo.connect.mobile.app.RedirectActivity;
import com.calririo.connect.mobile.uep.DeviceRegistrationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storeUep() {
        // commit writes at once, so the stored address is there before any service reads it.
        context.getSharedPreferences(context.getString(R.string.preferences_file_key), Context.MODE_PRIVATE)
                .edit().putString("uep", "https://uep.example").commit();
    }

    /** Delivers a chat push as the push system would, and returns the notification it posted. */
    private Notification push(Object version, String category, String title) throws Exception {
        Bundle message = new Bundle();
        // The sender is the app's project id.
        message.putString("from", context.getString(R.string.gcm_project_id));
        // The version goes in as an int or as a string, whichever was passed, so both types can be
        // tried.
        if (version instanceof String) {
            message.putString("version", (String) version);
        } else {
            message.putInt("version", (Integer) version);
        }
        message.putString("category", category);
        message.putString("data/title", title);
        message.putString("data/body", "Lunch at noon?");
        message.putString("data/conversationId", "42");
        context.startService(new Intent(context, MessageListenerService.class).putExtras(message));
        Device.runServices();
        // Null when no notification with id 1 was posted.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Opens RedirectActivity as a tap would, and returns the view intent it starts. */
    private Intent redirect(Intent tap) {
        Robolectric.buildActivity(RedirectActivity.class, tap).setup();
        // The next started activity, or null when the redirect started none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aChatPushIsNotifiedAndItsTapOpensTheConversation() throws Exception {
        Notification notification = push(1, "MSG", "Ann");

        assertEquals("Ann", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lunch at noon?", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_connectme, notification.getSmallIcon().getResId());
        Intent view = redirect(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The conversation id 42 is appended to the stored address as "/#/conversations/42", and
        // the intent is pinned to one browser package.
        assertEquals("https://uep.example/#/conversations/42", view.getDataString());
        assertEquals("com.android.chrome", view.getPackage());
    }

    @Test
    public void onlyAWholeChatPushOfVersionOneIsNotified() throws Exception {
        // The one valid push comes last, because once notification 1 is posted the null checks
        // would see it. The int 2, the category "CALL", a missing category and a missing title
        // each post nothing, while a version "1" given as a string does post.
        assertNull(push(2, "MSG", "Ann"));
        assertNull(push(1, "CALL", "Ann"));
        assertNull(push(1, null, "Ann"));
        assertNull(push(1, "MSG", null));
        assertNotNull(push("1", "MSG", "Ann"));
    }

    @Test
    public void anAbsoluteLinkOpensAsItIsInAnyBrowserWithoutChrome() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // With checkActivities on, a start that no installed activity resolves fails. Only the
        // registered http browser can take the view intent, so it must carry no package.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Intent view = redirect(new Intent().putExtra("uep", "http://chat.example/rooms/7"));

        assertEquals("http://chat.example/rooms/7", view.getDataString());
        assertNull(view.getPackage());
    }

    @Test
    public void aTapWithoutAUsableLinkOpensNothing() {
        // A tap with no link gives nothing. With the stored address removed, a relative link has
        // nothing to build on and gives nothing either.
        assertNull(redirect(new Intent()));
        context.getSharedPreferences(context.getString(R.string.preferences_file_key), Context.MODE_PRIVATE)
                .edit().remove("uep").commit();
        assertNull(redirect(new Intent().putExtra("uep", "#/conversations/42")));
    }

    @Test
    public void aTokenRefreshHandsAFreshTokenOnToTheDeviceRegistration() throws Exception {
        context.startService(new Intent(context, RegistrationRefreshService.class));
        List<Intent> run = Device.runServices();

        Intent received = Device.broadcast(AbstractRegistrationReceiver.RECEIVER_ACTION);
        assertTrue(received.getBooleanExtra("status", false));
        // The broadcast carries exactly two extras: status and the token checked below.
        assertEquals(2, received.getExtras().size());
        // The registration service is the last one run, and it was started with the same non-null
        // token the broadcast carried.
        Intent registration = run.get(run.size() - 1);
        assertEquals(DeviceRegistrationService.class.getName(), registration.getComponent().getClassName());
        assertEquals(received.getStringExtra("token"), registration.getStringExtra("token"));
        assertNotNull(registration.getStringExtra("token"));
    }
}

/*
 * Tests push handling. MyFirebaseMessagingService turns a data message into a big-text
 * notification whose tap intent opens MainActivity. MainActivity builds a download dialog from
 * that intent. The token-refresh service subscribes to topics and stores a version code.
 * deliverAndTap starts the messaging service with the message as intent extras, checks the first
 * posted notification and returns the intent its content PendingIntent holds. Each test then hands
 * that intent to a new or running MainActivity.
 */
package com.dradevik.minecraftskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dradevik.minecraftskins.firebase.MyFirebaseInstanceIDService;
import com.dradevik.minecraftskins.firebase.MyFirebaseMessagingService;
import com.dradevik.minecraftskins.util.PreferenceStore;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PushTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Delivers a data message as the host does and taps the notification it posts. */
    private Intent deliverAndTap(String isOnlyMessage) {
        // The message's data fields travel as string extras, so isonlymessage is the text "true"
        // or "false", not a boolean.
        Intent message = new Intent(app, MyFirebaseMessagingService.class).putExtra("pkg", "com.example.other")
                .putExtra("title", "New app").putExtra("message", "A longer text").putExtra("textmessage", "Try it")
                .putExtra("isonlymessage", isOnlyMessage).putExtra("img", "http://www.content-host.example/app.png");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Only the first notification is checked here, and it is the one this call posted only
        // while no other was posted before it.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("New app", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A longer text", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessageNotificationOpensTheDownloadDialog() throws Exception {
        // "false" means a full message, so the dialog keeps its store button.
        Intent tap = deliverAndTap("false");
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Dialog download = dialogWith(R.id.playstore);
        assertEquals("New app", ((TextView) download.findViewById(R.id.title)).getText().toString());
        assertEquals("Try it", ((TextView) download.findViewById(R.id.textmessage)).getText().toString());
        download.findViewById(R.id.playstore).performClick();
        // The store button opens the package named in the message's pkg field, not this app's own
        // page.
        assertEquals(Uri.parse("market://details?id=com.example.other"), started(main).getData());
        download.findViewById(R.id.notnow).performClick();
        assertFalse(download.isShowing());
    }

    @Test
    public void eachNotificationOpensTheAppWithItsOwnMessage() {
        // Two messages are delivered, and each notification's saved intent must still carry its
        // own pkg. If one notification's extras replaced the other's, the set would hold a single
        // package and the equality would fail.
        deliverAndTap("false");
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("pkg", "com.example.second").putExtra("title", "Second")).create().startCommand(0, 1);
        Set<String> packages = new HashSet<>();
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            packages.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("pkg"));
        }
        assertEquals(new HashSet<>(Arrays.asList("com.example.other", "com.example.second")), packages);
    }

    @Test
    public void runningMainActivityGetsTheMessageWithoutStoreButtonWhenOnlyAMessage() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent hands the tap to the already-running activity instead of launching a new one.
        // With "true", the dialog still appears, but its store button is GONE.
        main.newIntent(deliverAndTap("true"));
        assertEquals(View.GONE, dialogWith(R.id.playstore).findViewById(R.id.playstore).getVisibility());
    }

    @Test
    public void tokenRefreshSubscribesToTheTopicsAndStoresVersionCode7() {
        // Clearing the recorded topics first means the check sees only what this service run
        // subscribed.
        FirebaseMessaging.getInstance().topics.clear();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(Arrays.asList("MinecraftSkins", "mc7")));
        // The stored 7 is the code MainActivityTest shows keeps the instance ID from being deleted
        // on start.
        assertEquals(7, new PreferenceStore(app).getTokenVersionCode());
    }
}

package com.dradevik.minecraftskins.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dradevik.minecraftskins.util.PreferenceStore;

/**
 * Service class for access the FCM token of this device.
 * The service needs to subscribe to a topic before any FCM message are received.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    private static final String MY_FIREBASE_APP_COUNTRY_SUBSCRIPTION = "MinecraftSkins";
    private static final String MY_FIREBASE_APP_VERSION_SUBSCRIPTION = "mc";
    private PreferenceStore settings;

	/**
	 * Called when the FCM token is refreshed: subscribes to the app topic, then to the versioned
	 * topic "mc7".
	 */
	@Override
	public void onTokenRefresh()
	{
		String token = FirebaseInstanceId.getInstance().getToken();
		Log.d("MyFirebaseIIDService", "FCM Token: " + token);
        FirebaseMessaging.getInstance().subscribeToTopic(MY_FIREBASE_APP_COUNTRY_SUBSCRIPTION);
        settings = new PreferenceStore(getApplicationContext());
        try {
            // The version code is saved only if the topic subscription does not throw; failures
            // are ignored.
            FirebaseMessaging.getInstance().subscribeToTopic(MY_FIREBASE_APP_VERSION_SUBSCRIPTION + 7);
            settings.setTokenVersionCode(7);
        }catch (Exception e){

        }
	}
}

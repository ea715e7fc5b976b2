/*
 * Turns incoming cloud messages into system notifications. onHandleIntent refreshes the app label
 * used as the fallback title and branches on the message type. Send errors and server-side
 * deletions are logged and passed to Notification's singleton as errors, while ordinary messages
 * have their extras wrapped in a NotificationPackage and handed to RaiseNotification.
 * RaiseNotification picks the icon, title and sound, and throttles sound, vibration and lights
 * using the last alert time kept in shared preferences. It then posts the notification and passes
 * the package on to Notification's singleton.
 */
package com.lorbeto;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

public class NotificationService extends IntentService {
    /**
     * Starts as the default app title; each handled intent overwrites it with the app label before
     * any notification is built.
     */
    private String _applicationName;
    private static final String TAG = NotificationService.class.getName();
    private static final String PREVIOUS_ALERT = "previous_alert";


    private static final int NOTIFICATION_ID = 1;
    private NotificationManager _notificationManager;

    public NotificationService() {
        super("NotificationService");
        _applicationName = Lorbeto.getDefaultAppTitle();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        PackageManager pkgManager = this.getPackageManager();
        ApplicationInfo appInfo = null;
        // If the package lookup fails, appInfo stays null and the default title from Lorbeto is
        // used instead.
        try {
            appInfo = pkgManager.getApplicationInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        // getApplicationLabel returns a CharSequence, so it is cast here.
        _applicationName = (String) ((appInfo != null) ? pkgManager.getApplicationLabel(appInfo) : Lorbeto.getDefaultAppTitle());

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Only the three types tested below lead to any action; any other type does nothing except
        // release the wake lock.
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                String error = "Send error: " + intent.getExtras().toString();
                Lorbeto.LOGE(TAG, error);
                Notification.getInstance().RaiseError(error);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                String error = "Deleted messages on server: " + intent.getExtras().toString();
                Lorbeto.LOGE(TAG, error);
                Notification.getInstance().RaiseError(error);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                NotificationPackage pack = new NotificationPackage();
                pack.setBundle(intent.getExtras());
                RaiseNotification(pack);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        NotificationReceiver.completeWakefulIntent(intent);
    }

    public void RaiseNotification(NotificationPackage pack) {
        if (_notificationManager == null)
            _notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        PackageManager pm = this.getPackageManager();
        // The launch intent opens the app's launcher activity when the notification is tapped.
        Intent currentIntent = pm.getLaunchIntentForPackage(this.getPackageName());

        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the activity instead of stacking
        // a new copy.
        currentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so only the
        // newest one can fire.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                currentIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // pref to store previous alerts and current alerts
        SharedPreferences pref = this.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // A stored value of 0 means no alert has been recorded yet, and the check below then never
        // suppresses anything.
        long previousAlert = pref.getLong(PREVIOUS_ALERT, 0L);
        long currentAlert = new Date().getTime();
        long dt = currentAlert - previousAlert;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean shouldAlertSound = true;
        boolean shouldAlertVibration = true;
        boolean shouldAlertLights = true;
        // Alerts within 10 seconds of the last recorded alert are silenced. For example, with
        // previous 1,000,000 ms and now 1,005,000 ms, dt is 5,000, which is under 10,000, so all
        // three flags are cleared.
        if ((previousAlert != 0L) && (dt < (10 * 1000))) {
            // we alerted before, but not long enough to trigger the alert
            shouldAlertSound = false;
            shouldAlertVibration = false;
            shouldAlertLights = false;
        }
        // Sound follows the vibration flag, so it is off inside the quiet window. It is also off
        // whenever music is playing.
        shouldAlertSound = shouldAlertVibration && !am.isMusicActive();

        Resources res = this.getResources();
        int icon = Lorbeto.getDefaultAppIcon(this);

        if (pack.hasIcon()) {
            String resource_icon = pack.getIcon();
            // The name is tried as a fully qualified resource name first, then within this
            // package, and then as a drawable in this package. An id of 0 means it was not found.
            icon = res.getIdentifier(resource_icon, null, null);
            if (icon <= 0)
                icon = res.getIdentifier(resource_icon, null, this.getPackageName());
            if (icon <= 0)
                icon = res.getIdentifier(resource_icon, "drawable", this.getPackageName());
            if (icon <= 0) {
                icon = Lorbeto.getDefaultAppIcon(this);
                Log.e(TAG, "Failed to locate '" + resource_icon + "' with this application. check 'res/drawable*/' for this icon. using default icon");
            }
        }

        String title = _applicationName;
        if (pack.hasTitle()) {
            title = pack.getTitle();
        }
        // These are the app's base flags; vibration, lights and possibly the platform sound are
        // OR'ed in below.
        int defaults = Lorbeto.getDefaultAppNotificationFlags();

        /**
         *  The builder class provides low-level notification control. Useful for
         *  modifying things like channels, alerts, icons, timestamps, etc.
         */
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pack.getMessage()))
                .setContentText(pack.getMessage())
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (shouldAlertSound) {
            if (pack.hasSound()) {
                Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/raw/" + pack.getSound());
                mBuilder.setSound(soundUri);
            } else if (Lorbeto.getDefaultAppSound() != null) {
                Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/raw/" + Lorbeto.getDefaultAppSound());
                mBuilder.setSound(soundUri);
            } else {
                // If no sound is named anywhere, the platform's default notification sound is
                // used.
                defaults |= android.app.Notification.DEFAULT_SOUND;
            }
        } else {
            Lorbeto.LOGW(TAG, "skipped playing a sound alert.");
        }
        if (shouldAlertVibration) {
            defaults |= android.app.Notification.DEFAULT_VIBRATE;
        }
        if (shouldAlertLights) {
            defaults |= android.app.Notification.DEFAULT_LIGHTS;
        }
        // The timestamp only moves forward when something alerted, so the 10-second window counts
        // from the last audible or visible alert, not from the last notification.
        if (shouldAlertSound || shouldAlertVibration || shouldAlertLights) {
            SharedPreferences.Editor prefEdit = pref.edit();
            prefEdit.putLong(PREVIOUS_ALERT, currentAlert);
            prefEdit.commit();
        }

        mBuilder.setDefaults(defaults);

        // The fixed tag and id replace any earlier notification from this service, so at most one
        // is shown at a time.
        _notificationManager.notify(TAG, 2, mBuilder.build());
        Notification.getInstance().RaiseNotification(pack);
    }
}

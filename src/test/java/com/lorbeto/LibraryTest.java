/*
 * Covers the library's device-side parts under Robolectric: GCM push handling through
 * NotificationService and its Unity bridge, certificate chain checks in Security.checkCert,
 * UserList lookup and sorting, and signup's local input checks. push() plays the platform: it
 * broadcasts the GCM intent, lets the main looper deliver it, then runs whatever service the
 * receiver started. Notification's enabled flag and UnityPlayer.currentActivity are static, so the
 * @After method restores them for later tests.
 */
package com.lorbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class LibraryTest extends BackendTestBase {
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /**
     * Notifications are posted under this tag, and it is also the class name the started service
     * must have.
     */
    private static final String TAG = NotificationService.class.getName();
    /** A self-signed P-256 certificate for CN=self, made once with openssl req -x509. */
    private static final String SELF_SIGNED = "MIIBdTCCARugAwIBAgIUfNZhrqx5FulJXhR1xRsVr3GBS5YwCgYIKoZIzj0EAwIwDzENMAsGA1UEAwwEc2VsZjAgFw0y"
            + "NjEyMTYwNTU1NDdaGA8yMTI2MTEyMjA1NTU0N1owDzENMAsGA1UEAwwEc2VsZjBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABHGc8pX/wP3o"
            + "4NCLTqV3vhaIDfbss6CVSw1qfosuht5kQqKE5JmHmRzjDPu1uh2BUBzjKQSu2wyE4vKskD/RkPKjUzBRMB0GA1UdDgQWBBSZs3ZxHEZY0Pue"
            + "28JciTCIYkHKwzAfBgNVHSMEGDAWgBSZs3ZxHEZY0Pue28JciTCIYkHKwzAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIBVO"
            + "xkuTSbx7M1olOdPsepDYfikQaa7SfBiYSFcQEzrAAiEAxxClCOscHZeviJbdcIdRfx2n5Gtzstb54Gu143jFM7g=";

    @After
    public void restoreNotification() {
        Notification.getInstance().setEnabled(true);
        UnityPlayer.currentActivity = null;
    }

    /** Sends a GCM broadcast as the platform would, then runs the service it started, if any. */
    private boolean push(String... extras) {
        Intent intent = new Intent(RECEIVE);
        // Extras come as key, value pairs, so an odd count would read past the array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        activity.sendOrderedBroadcast(intent, null);
        // Idling the main looper delivers the ordered broadcast, so the receiver has run before
        // the started service is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // No started service means the receiver dropped the push, as when notifications are
        // disabled.
        if (started == null) {
            return false;
        }
        assertEquals(TAG, started.getComponent().getClassName());
        // The IntentService is built and its onHandleIntent called directly, so the work runs on
        // the test thread.
        Robolectric.buildIntentService(NotificationService.class, started).create().get().onHandleIntent(started);
        return true;
    }

    @Test
    public void pushPostsNotificationAndTellsUnity() {
        newApp();
        ComponentName launcher = new ComponentName(activity.getPackageName(), "com.lorbeto.sample.Game");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Gives the package a MAIN/LAUNCHER activity, as an installed app has.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        assertTrue(push("title", "Your turn", "text", "Ann moved"));
        android.app.Notification posted = shadowOf(manager).getNotification(TAG, 2);
        assertEquals("Your turn", shadowOf(posted).getContentTitle().toString());
        assertEquals("Ann moved", shadowOf(posted).getContentText().toString());
        // No sound extra and no app default: the system's sound.
        assertNull(posted.sound);
        assertTrue((posted.defaults & android.app.Notification.DEFAULT_SOUND) != 0);
        // With no UnityPlayer.currentActivity, nothing is sent to Unity.
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

        manager.cancelAll();
        UnityPlayer.currentActivity = activity;
        assertTrue(push("title", "Again", "text", "Bob moved"));
        assertEquals("Again", shadowOf(shadowOf(manager).getNotification(TAG, 2)).getContentTitle().toString());
        String sent = ShadowLog.getLogsForTag("Unity").get(0).msg;
        // Unity receives the extras encoded as key###:###value.
        assertTrue(sent, sent.contains(" onMessage ") && sent.contains("text###:###Bob moved"));

        // Clearing the log makes index 0 this push's error message.
        ShadowLog.clear();
        manager.cancelAll();
        // A send_error push posts nothing and goes to Unity's onError instead.
        assertTrue(push("message_type", "send_error", "text", "lost"));
        assertEquals(0, shadowOf(manager).size());
        assertTrue(ShadowLog.getLogsForTag("Unity").get(0).msg.contains(" onError Send error: "));

        Notification.getInstance().setEnabled(false);
        // Disabled notifications stop the push before any service starts.
        assertFalse(push("title", "Muted", "text", "dropped"));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void checkCertTrustsOnlyThePlatformsChain() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509Certificate root = null;
        // Takes the first RSA root from the platform's default trust store as a certificate the
        // check must accept.
        for (X509Certificate issuer : ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()) {
            if (issuer.getPublicKey().getAlgorithm().equals("RSA")) {
                root = issuer;
                break;
            }
        }
        String trusted = Base64.encodeToString(root.getEncoded(), Base64.NO_WRAP);
        // The chain is a JSON object whose keys "0", "1" and on give the certificates in order as
        // base64 DER.
        assertTrue(Security.checkCert(new JSONObject().put("0", trusted).toString()));

        assertFalse(Security.checkCert(new JSONObject().put("0", SELF_SIGNED).toString()));
        // A trusted root after an untrusted first certificate doesn't make the chain trusted.
        assertFalse(Security.checkCert(new JSONObject().put("0", SELF_SIGNED).put("1", trusted).toString()));
        assertFalse(Security.checkCert(new JSONObject().put("0", "Z2FyYmFnZQ==").toString()));
        // Input that isn't JSON yields false rather than an exception.
        assertFalse(Security.checkCert("no json"));
    }

    @Test
    public void userListFindsAndSorts() throws Exception {
        LorbetoApp app = newApp();
        UserList list = new UserList(app);
        String[][] rows = {{"u2", "bob", "b@x.com"}, {"u1", "cid", "c@x.com"}, {"u3", "ann", "a@x.com"}};
        for (String[] row : rows) {
            User user = new User(app);
            user.setId(row[0]);
            user.setName(row[1]);
            user.setEmail(row[2]);
            list.add(user);
        }
        // Lookups return the stored instances; rows went in as bob, cid, ann.
        assertSame(list.get(1), list.findUserById("u1"));
        assertSame(list.get(2), list.findUserByName("ann"));
        assertSame(list.get(0), list.findUserByEmail("b@x.com"));
        assertNull(list.findUserByName("dan"));

        // By name gives ann, bob, cid; by email descending c, b, a gives cid, bob, ann; by id u1,
        // u2, u3 gives that same order.
        assertEquals(Arrays.asList("ann", "bob", "cid"), names(list.getUserList(UserList.UserFields.Name)));
        assertEquals(Arrays.asList("cid", "bob", "ann"), names(list.getUserListDescending(UserList.UserFields.Email)));
        assertEquals(Arrays.asList("cid", "bob", "ann"), names(list.getUserList(UserList.UserFields.Id)));
        // SessionId is not sortable: both directions throw, naming the field in the message.
        for (boolean descending : new boolean[] {false, true}) {
            try {
                if (descending) {
                    list.getUserListDescending(UserList.UserFields.SessionId);
                } else {
                    list.getUserList(UserList.UserFields.SessionId);
                }
                fail("SessionId sorted");
            } catch (Exception expected) {
                assertTrue(expected.getMessage().contains("SessionId"));
            }
        }
    }

    private static java.util.List<String> names(UserList list) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (User user : list) {
            names.add(user.getName());
        }
        return names;
    }

    @Test
    public void signupChecksNameAndEmailRules() {
        LorbetoApp app = newApp();
        char[] longName = new char[255];
        Arrays.fill(longName, 'n');
        // max is 254 characters, the longest accepted name; the full 255 is rejected.
        String max = new String(longName, 0, 254);
        // Inputs that pass the local checks report UNKNOWN, since the actions are never synced,
        // while failing ones already carry their error; names start at 3 characters, and an @
        // makes the input be checked as an email.
        assertEquals(StatusCodes.UNKNOWN, app.signup("ann@example.com").getStatusCode());
        assertEquals(StatusCodes.UNKNOWN, app.signup("ann").getStatusCode());
        assertEquals(StatusCodes.UNKNOWN, app.signup(max).getStatusCode());
        assertEquals(StatusCodes.USER_NAME_INVALID, app.signup("ab").getStatusCode());
        assertEquals(StatusCodes.USER_NAME_INVALID, app.signup(new String(longName)).getStatusCode());
        assertEquals(StatusCodes.USER_NAME_INVALID, app.signup(null).getStatusCode());
        assertEquals(StatusCodes.USER_EMAIL_INVALID, app.signup("bad@").getStatusCode());
    }
}

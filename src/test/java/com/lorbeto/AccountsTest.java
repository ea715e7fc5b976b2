/*
 * Runs LorbetoApp end to end against BackendServer. Each test builds fresh apps through
 * BackendTestBase, runs actions mostly with sync(), and asserts the StatusCodes value plus the
 * state left in User, the app's maps or the server's logs. Async tests call await() to run the
 * Robolectric main looper, where callbacks arrive, while the network threads work. One test stops
 * the server, and another points the app at a different server through the lorbeto.url property,
 * which the base class clears afterwards.
 */
package com.lorbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Accounts, app data, achievements, datastore, device and the request plumbing, against the
 * backend stand-in.
 */
public class AccountsTest extends BackendTestBase {

    /**
     * Signs up once by plain name and once by e-mail address. In each case the field not given
     * stays empty, the id and session id are set, and get() succeeds with the new session. A third
     * app then tries a taken name, a taken address and a malformed address, and each failed signup
     * must leave it with no id and no session.
     */
    @Test
    public void signupByNameAndByEmail() {
        LorbetoApp ann = signedUp("ann");
        User user = ann.getUser();
        assertEquals("ann", user.getName());
        assertEquals("", user.getEmail());
        assertTrue(user.hasId());
        assertTrue(user.hasSessionId());
        assertEquals(StatusCodes.SUCCESS, user.get().sync());

        LorbetoApp bob = newApp();
        ActionUserSignup signup = bob.signup("bob@example.com");
        assertEquals(StatusCodes.SUCCESS, signup.sync());
        assertFalse(signup.getSessionId().isEmpty());
        assertEquals(bob.getUser().getSessionId(), signup.getSessionId());
        assertEquals("bob@example.com", bob.getUser().getEmail());
        assertEquals("", bob.getUser().getName());
        assertNotEquals(user.getId(), bob.getUser().getId());
        assertEquals(StatusCodes.SUCCESS, bob.getUser().get().sync());

        LorbetoApp other = newApp();
        assertEquals(StatusCodes.USER_NAME_TAKEN, other.signup("ann").sync());
        assertEquals(StatusCodes.USER_EMAIL_TAKEN, other.signup("bob@example.com").sync());
        // Text holding an '@' that is not a valid address is refused as USER_EMAIL_INVALID, not as
        // a name error.
        assertEquals(StatusCodes.USER_EMAIL_INVALID, other.signup("bob@").sync());
        assertFalse(other.getUser().hasId());
        assertFalse(other.getUser().hasSessionId());
    }

    /**
     * Gives the user a password with update(), signs out so that get() fails with
     * APP_SESSION_ID_INVALID, and then signs in again with either the e-mail address or the name.
     */
    @Test
    public void signinWithPasswordAndSignout() {
        LorbetoApp app = signedUp("cid");
        User user = app.getUser();
        // Checks that refresh() keeps a signed-in session. The last lines check that it brings
        // none back after signout().
        app.refresh();
        assertTrue(user.hasSessionId());
        assertEquals(StatusCodes.SUCCESS, user.update("cid", "cid@example.com", "secret").sync());
        assertEquals(StatusCodes.SUCCESS, user.signout().sync());
        assertFalse(user.hasSessionId());
        assertEquals(StatusCodes.APP_SESSION_ID_INVALID, user.get().sync());

        // A wrong password gives USER_SIGNIN_ERROR and an unknown login gives
        // USER_SIGNIN_NOT_FOUND; neither one sets a session.
        assertEquals(StatusCodes.USER_SIGNIN_ERROR, app.signin("cid@example.com", "wrong").sync());
        assertEquals(StatusCodes.USER_SIGNIN_NOT_FOUND, app.signin("nobody", "secret").sync());
        assertFalse(user.hasSessionId());

        assertEquals(StatusCodes.SUCCESS, app.signin("cid@example.com", "secret").sync());
        assertEquals(StatusCodes.SUCCESS, app.signin("cid", "secret").sync());
        assertEquals("cid", user.getName());
        app.refresh();
        assertTrue(user.hasSessionId());
        assertEquals(StatusCodes.SUCCESS, user.get().sync());

        user.signout().sync();
        app.refresh();
        assertFalse(user.hasSessionId());
    }

    /**
     * Updates name, address and password, then signs in to the same account from a fresh app,
     * whose User has no e-mail until get() fetches it. bob may take neither ann's name nor her
     * address. getUserId resolves a name to ann's id, and a password reset succeeds only for a
     * known address.
     */
    @Test
    public void settingsRoundTripUserIdAndPasswordReset() {
        LorbetoApp ann = signedUp("ann");
        assertEquals(StatusCodes.SUCCESS, ann.getUser().update("anna", "ann@example.com", "pw").sync());
        assertEquals("anna", ann.getUser().getName());
        assertEquals("ann@example.com", ann.getUser().getEmail());

        // The same account from another device: sign-in brings no e-mail, get() does.
        LorbetoApp device = newApp();
        assertEquals(StatusCodes.SUCCESS, device.signin("anna", "pw").sync());
        assertEquals(ann.getUser().getId(), device.getUser().getId());
        assertEquals("", device.getUser().getEmail());
        assertEquals(StatusCodes.SUCCESS, device.getUser().get().sync());
        assertEquals("anna", device.getUser().getName());
        assertEquals("ann@example.com", device.getUser().getEmail());

        LorbetoApp bob = signedUp("bob");
        // 1003 is shared by USER_SIGNIN_ERROR and USER_UPDATE_ERROR; GetValue gives the first.
        assertEquals(StatusCodes.USER_SIGNIN_ERROR, bob.getUser().update("anna").sync());
        assertEquals(StatusCodes.USER_SIGNIN_ERROR, bob.getUser().update("ann@example.com").sync());
        // The refused updates leave bob's local name unchanged.
        assertEquals("bob", bob.getUser().getName());

        ActionUserGetUserId id = bob.getUserId("anna");
        assertEquals(StatusCodes.SUCCESS, id.sync());
        assertEquals(ann.getUser().getId(), id.getUserId());
        assertEquals(StatusCodes.USER_NOT_FOUND, bob.getUserId("nobody").sync());

        assertEquals(StatusCodes.SUCCESS, bob.passwordReset("ann@example.com").sync());
        assertEquals(StatusCodes.USER_RESET_PASSWORD_NOT_FOUND, bob.passwordReset("nobody@example.com").sync());
    }

    /**
     * getPlatform reports the current and minimum versions. Each log call sends one entry, and
     * server.logs() keeps the entries in send order with upper-case levels, so the list must match
     * element for element.
     */
    @Test
    public void platformAndLogLevels() throws Exception {
        LorbetoApp app = newApp();
        ActionAppPlatform platform = app.getPlatform();
        assertEquals(StatusCodes.SUCCESS, platform.sync());
        assertEquals("1.10", platform.getCurrent());
        assertEquals("1.0", platform.getMinimum());

        assertEquals(StatusCodes.SUCCESS, app.logInfo("i").sync());
        assertEquals(StatusCodes.SUCCESS, app.logDebug("d").sync());
        assertEquals(StatusCodes.SUCCESS, app.logWarning("w").sync());
        assertEquals(StatusCodes.SUCCESS, app.logError("e").sync());
        assertEquals(StatusCodes.SUCCESS, app.logCritical("c").sync());
        List<String> logs = new ArrayList<String>();
        for (JSONObject log : server.logs()) {
            logs.add(log.getString("level") + " " + log.getString("message"));
        }
        assertEquals(Arrays.asList("INFO i", "DEBUG d", "WARNING w", "ERROR e", "CRITICAL c"), logs);
    }

    /**
     * Rewards come back as item-to-count maps, one per occasion. ActionAchievementGetApp fills
     * app.getAchievements() keyed by id ("a1", "a2"). User progress is stored per achievement name
     * and keeps the last value set.
     */
    @Test
    public void rewardsAndAchievements() {
        LorbetoApp app = signedUp("ann");
        assertEquals(StatusCodes.SUCCESS, app.getRewards().get().sync());
        assertEquals(Collections.singletonMap("coins", 100), app.getRewards().getSignupReward());
        Map<String, Integer> facebookSignup = new HashMap<String, Integer>();
        facebookSignup.put("coins", 150);
        facebookSignup.put("gems", 1);
        assertEquals(facebookSignup, app.getRewards().getFacebookSignupReward());
        assertEquals(Collections.singletonMap("gems", 2), app.getRewards().getFacebookMatchReward());

        assertEquals(StatusCodes.SUCCESS, new ActionAchievementGetApp(app).sync());
        assertEquals(2, app.getAchievements().size());
        AppAchievement collector = app.getAchievements().get("a2");
        assertEquals("collector", collector.getName());
        assertEquals("Collector", collector.getTitle());
        assertEquals("Hold ten items", collector.getDescription());
        assertTrue(collector.getHidden());
        assertFalse(app.getAchievements().get("a1").getHidden());
        // Seconds from the server become dates of now, not of 1970.
        assertTrue(Math.abs(System.currentTimeMillis() - collector.getCreatedAt().getTime()) < 60000);

        UserAchievementMap achievements = app.getUser().achievements();
        assertEquals(StatusCodes.SUCCESS, achievements.set("first_win", 0.25).sync());
        assertEquals(StatusCodes.SUCCESS, achievements.set("first_win", 0.5).sync());
        assertEquals(StatusCodes.SUCCESS, achievements.set("collector", 1.0).sync());
        // A name with no matching app achievement is refused, and nothing is stored for it.
        assertEquals(StatusCodes.ACHIEVE_BAD_NAME, achievements.set("nope", 1.0).sync());
        assertEquals(StatusCodes.SUCCESS, achievements.get().sync());
        // There are two entries, not three, because both sets of first_win update one record, so
        // it ends at 0.5 rather than 0.25.
        assertEquals(2, achievements.size());
        assertEquals(0.5, achievements.findAchievement("first_win").getProgress(), 0);
        assertEquals(1.0, achievements.findAchievement("collector").getProgress(), 0);
        assertFalse(achievements.findAchievement("collector").getCreatedAt().isEmpty());
        assertNull(achievements.findAchievement("nope"));
    }

    /**
     * Objects are identified per user by type and name. A second create of hero/knight fails with
     * OBJECT_EXISTS, and get by type returns only that type. Update and delete act on one object
     * and report OBJECT_NOT_FOUND once it is gone, while another user may reuse a name.
     */
    @Test
    public void datastoreCreateGetUpdateDelete() {
        LorbetoApp app = signedUp("ann");
        Datastore store = app.getUser().datastore();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("hp", 10);
        assertEquals(StatusCodes.SUCCESS, new ActionDatastoreCreate(app, "hero", "knight", data).sync());
        assertEquals(1, store.size());
        // With one object in the store, the first value is the knight; its id is the map key used
        // for the lookups below.
        DatastoreObject knight = store.values().iterator().next();
        assertEquals("knight", knight.getName());
        assertEquals("hero", knight.getType());
        assertEquals(data, knight.getData());
        assertTrue(Math.abs(System.currentTimeMillis() - knight.getCreatedAt().getTime()) < 60000);
        assertEquals(StatusCodes.OBJECT_EXISTS, new ActionDatastoreCreate(app, "hero", "knight", data).sync());

        assertEquals(StatusCodes.SUCCESS, new ActionDatastoreCreate(app, "hero", "mage", null).sync());
        assertEquals(StatusCodes.SUCCESS, new ActionDatastoreCreate(app, "pet", "cat", null).sync());
        // Clearing the local map first proves that the get fills it from the server, not from what
        // create left behind.
        store.clear();
        assertEquals(StatusCodes.SUCCESS, new ActionDatastoreGet(app, "hero").sync());
        HashSet<String> names = new HashSet<String>();
        for (DatastoreObject object : store.values()) {
            names.add(object.getName());
        }
        assertEquals(new HashSet<String>(Arrays.asList("knight", "mage")), names);

        Map<String, Object> changed = Collections.<String, Object>singletonMap("hp", 7);
        assertEquals(StatusCodes.SUCCESS, new ActionDatastoreUpdate(app, "hero", "knight", changed).sync());
        // The local entry already holds the new data before any get.
        assertEquals(changed, store.get(knight.getId()).getData());
        store.clear();
        assertEquals(StatusCodes.SUCCESS, new ActionDatastoreGet(app, "hero", "knight").sync());
        assertEquals(changed, store.get(knight.getId()).getData());
        // An update must keep the original creation time.
        assertEquals(knight.getCreatedAt(), store.get(knight.getId()).getCreatedAt());

        assertEquals(StatusCodes.SUCCESS, new ActionDatastoreDelete(app, "hero", "knight").sync());
        // Delete also removes the local entry.
        assertNull(store.get(knight.getId()));
        assertEquals(StatusCodes.OBJECT_NOT_FOUND, new ActionDatastoreGet(app, "hero", "knight").sync());
        assertEquals(StatusCodes.OBJECT_NOT_FOUND, new ActionDatastoreUpdate(app, "hero", "knight", changed).sync());
        assertEquals(StatusCodes.OBJECT_NOT_FOUND, new ActionDatastoreDelete(app, "hero", "knight").sync());

        // Names are per user.
        LorbetoApp bob = signedUp("bob");
        assertEquals(StatusCodes.SUCCESS, new ActionDatastoreCreate(bob, "hero", "mage", null).sync());
    }

    /**
     * Registers the device and receives its token through the sync callback. mute, unmute and
     * setDeviceBadge need a session, so an app that never signed in gets APP_SESSION_ID_INVALID.
     */
    @Test
    public void deviceRegisterAndSettings() {
        LorbetoApp ann = signedUp("ann");
        Device device = ann.getUser().device();
        // A one-slot array lets the lambda store the token, since a captured local variable must
        // be effectively final.
        final String[] token = new String[1];
        // currentActivity is set only around register() and cleared in finally, so that later
        // tests start without it.
        UnityPlayer.currentActivity = activity;
        try {
            assertEquals(StatusCodes.SUCCESS, device.register("sender").sync((action, t) -> token[0] = t));
        } finally {
            UnityPlayer.currentActivity = null;
        }
        assertTrue(token[0].startsWith("gcm-"));
        // Looks for a message under the Unity tag that ends with " onRegister " followed by the
        // token.
        boolean heard = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            heard |= item.msg.endsWith(" onRegister " + token[0]);
        }
        assertTrue(heard);

        assertEquals(StatusCodes.SUCCESS, device.mute().sync());
        assertEquals(StatusCodes.SUCCESS, device.unmute().sync());
        assertEquals(StatusCodes.SUCCESS, device.setDeviceBadge(3).sync());
        assertEquals(StatusCodes.APP_SESSION_ID_INVALID, newApp().getUser().device().mute().sync());

        // The stand-in holds ann's token, so another user can't register the same one.
        LorbetoApp bob = signedUp("bob");
        assertEquals(StatusCodes.PUSH_TOKEN_TAKEN, bob.getUser().device().register("sender").sync());
        // ann can still unregister after bob's registration was refused.
        assertEquals(StatusCodes.SUCCESS, new ActionDeviceUnregister(ann).sync());
    }

    /**
     * An app built with an unknown API key fails with APP_API_KEY_INVALID. With dashboard version
     * 1, the first call fails with APP_DASHBOARD_VERSION_INVALID, after which the app reports
     * version 2 and the retry succeeds. The async path updates the version the same way.
     */
    @Test
    public void wrongKeyAndDashboardVersion() throws Exception {
        LorbetoApp wrong = new LorbetoApp("wrong-key", server.dashboardVersion(), 1.0f, activity);
        assertEquals(StatusCodes.APP_API_KEY_INVALID, wrong.getPlatform().sync());

        LorbetoApp app = newApp();
        app.setDashboardVersion(1);
        assertEquals(StatusCodes.APP_DASHBOARD_VERSION_INVALID, app.getPlatform().sync());
        assertEquals(2, app.getDashboardVersion());
        assertEquals(StatusCodes.SUCCESS, app.getPlatform().sync());

        app.setDashboardVersion(1);
        final ActionAppPlatform[] heard = new ActionAppPlatform[1];
        app.getPlatform().async(action -> heard[0] = action);
        await(() -> heard[0] != null);
        assertEquals(StatusCodes.APP_DASHBOARD_VERSION_INVALID, heard[0].getStatusCode());
        assertEquals(2, app.getDashboardVersion());
    }

    /**
     * Async callbacks run on the main looper's thread. After server.stop(), sync() reports UNKNOWN
     * while async() reports NETWORK_ERROR. A server that answers 401 with a failing JSON body
     * still has that body's error code reported.
     */
    @Test
    public void asyncOnMainLooperAndNoServer() throws Exception {
        LorbetoApp app = newApp();
        final ActionAppPlatform[] heard = new ActionAppPlatform[1];
        final Thread[] thread = new Thread[1];
        app.getPlatform().async(action -> {
            heard[0] = action;
            thread[0] = Thread.currentThread();
        });
        await(() -> heard[0] != null);
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
        assertEquals(StatusCodes.SUCCESS, heard[0].getStatusCode());
        assertEquals("1.10", heard[0].getCurrent());

        server.stop();
        assertEquals(StatusCodes.UNKNOWN, app.getPlatform().sync());
        heard[0] = null;
        app.getPlatform().async(action -> heard[0] = action);
        await(() -> heard[0] != null);
        assertEquals(StatusCodes.NETWORK_ERROR, heard[0].getStatusCode());

        // A server that answers with an error status still has its body read.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"fail\",\"error_code\":1}".getBytes("UTF-8");
            exchange.sendResponseHeaders(401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        // The property sends the app's next request to this server. BackendTestBase clears it
        // after the test.
        System.setProperty("lorbeto.url", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            assertEquals(StatusCodes.APP_API_KEY_INVALID, app.getPlatform().sync());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            failing.stop(0);
        }
    }

    /** Lets Volley's threads work and delivers on the main looper until done, for up to 5 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle() runs every task queued on the main looper, which is where the callbacks are
            // delivered. The 10 ms sleep gives the network threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test when the condition is still false after the 5000 ms deadline.
        assertTrue(done.getAsBoolean());
    }
}

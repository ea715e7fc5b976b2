/*
 * Base class for the backend tests. Before each test it starts a fresh BackendServer and a
 * Robolectric activity. After each test it stops the server and clears lorbeto.url, so a test that
 * changed the URL cannot affect the next one. Subclasses get their apps through newApp() or
 * signedUp().
 */
package com.lorbeto;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the backend stand-in for each test and builds apps as a game starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected BackendServer server;
    protected Activity activity;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        server.stop();
        System.clearProperty("lorbeto.url");
    }

    /** A new app with the stand-in's key; its preferences, shared by key, start empty. */
    protected LorbetoApp newApp() {
        LorbetoApp app = new LorbetoApp(server.apiKey(), server.dashboardVersion(), 1.0f, activity);
        // reset() must come before refresh(), so the new app loads nothing that an earlier app
        // with the same key stored.
        app.reset();
        app.refresh();
        return app;
    }

    /** A new app whose user has signed up under the name. */
    protected LorbetoApp signedUp(String name) {
        LorbetoApp app = newApp();
        // Fails at once when signup does not succeed, so the tests can rely on a user with an id
        // and a session.
        assertEquals(StatusCodes.SUCCESS, app.signup(name).sync());
        return app;
    }
}

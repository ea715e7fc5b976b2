/*
 * Drives the library through one session against the in-process backend. It signs up a user, reads
 * the platform versions, loads the achievement list, stores a datastore object and reads it back,
 * printing each answer. The server must start before LorbetoApp is built, and the finally block
 * stops it even when a step throws.
 */
package example;

import android.app.Activity;

import backend.BackendServer;

import com.lorbeto.ActionAchievementGetApp;
import com.lorbeto.ActionAppPlatform;
import com.lorbeto.ActionDatastoreCreate;
import com.lorbeto.ActionDatastoreGet;
import com.lorbeto.AppAchievement;
import com.lorbeto.DatastoreObject;
import com.lorbeto.LorbetoApp;
import com.lorbeto.User;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library as a game uses it. Run with: mvn -q test -Dtest=Example
 * The host's part is the backend (here its stand-in, which points lorbeto.url at itself) and an
 * Activity; the rest is the game's.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The API key and dashboard version are read from the server's own app.json, so
            // requests carry the Authorization and Dashboard-Version values its checks expect.
            LorbetoApp app = new LorbetoApp(server.apiKey(), server.dashboardVersion(), 1.0f, activity);

            System.out.println("signup: " + app.signup("ann").sync());
            User user = app.getUser();
            System.out.println("user: " + user.getId() + " " + user.getName());

            ActionAppPlatform platform = app.getPlatform();
            platform.sync();
            System.out.println("platform: current " + platform.getCurrent() + ", minimum " + platform.getMinimum());

            new ActionAchievementGetApp(app).sync();
            for (AppAchievement achievement : app.getAchievements().values()) {
                System.out.println("achievement: " + achievement.getName() + " \"" + achievement.getTitle() + "\"");
            }

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("level", 3);
            System.out.println("store: " + new ActionDatastoreCreate(app, "hero", "knight", data).sync());
            // Emptying the local datastore first means that any object the loop below prints was
            // put there after the clear, by the read.
            user.datastore().clear();
            System.out.println("read back: " + new ActionDatastoreGet(app, "hero", "knight").sync());
            for (DatastoreObject object : user.datastore().values()) {
                System.out.println("object: " + object.getType() + "/" + object.getName() + " " + object.getData());
            }
        } finally {
            server.stop();
        }
    }
}

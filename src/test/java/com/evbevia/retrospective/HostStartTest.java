/*
 * Starts the retrospective host against a database and checks startup behaviour over HTTP. It
 * checks that the six formats are seeded, that a restart on a file-backed HSQLDB database keeps
 * its rows and seeds nothing twice, and that an upgrade from an older model rewrites every
 * settings row. It also checks that anonymous and unknown callers are refused. The first and last
 * tests go through the shared host behind rest and call. The middle two start their own Host on a
 * new database file named by System.nanoTime and stop the second host in a finally block.
 */
package com.evbevia.retrospective;

import static com.evbevia.retrospective.HostClient.call;
import static com.evbevia.retrospective.HostClient.rest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

import standin.Host;

public class HostStartTest {

    /**
     * Sums the sizes of each format's columns array, so an empty formats array gives 0. Every
     * element must be an object with a columns array, or the Gson call fails.
     */
    private static int columns(JsonArray formats) {
        int columns = 0;
        for (int i = 0; i < formats.size(); i++) {
            columns += formats.get(i).getAsJsonObject().getAsJsonArray("columns").size();
        }
        return columns;
    }

    @Test
    public void newDatabaseRunsTheUpgradeTasksAndServesTheSixFormats() throws Exception {
        HostClient.Reply formats = rest("bob", "GET", "/settings/formats", null);
        assertEquals(200, formats.status);
        assertEquals(6, formats.json().getAsJsonArray().size());
        // 19 is the total over all six seeded formats, so adding or removing a seeded column
        // anywhere changes this count.
        assertEquals(19, columns(formats.json().getAsJsonArray()));
        // Index 5 is the last of the six, so the order in which formats are served is checked too.
        assertEquals("KALM", formats.json().getAsJsonArray().get(5).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void secondStartOnOneFileDatabaseKeepsTheDataAndSeedsNothingTwice() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("standin.port", "0");
        // Both starts read this same Properties object, so the second host opens the very file the
        // first one wrote, and nanoTime gives each run a file of its own.
        settings.setProperty("standin.db", "jdbc:hsqldb:file:target/test-db/" + System.nanoTime());
        Host first = Host.start(settings);
        String json = "{\"spaceKey\":\"TEAM\",\"isTemplate\":false,\"votes_per_player\":1,\"votes_per_card\":1,\"anonymous_players\":false,"
                + "\"preset_moderator_user_key\":\"\",\"formatId\":3,\"columns\":[{\"content\":\"Start\",\"color\":\"#7ED321\"}]}";
        // The POST answers with the new settings id as a bare JSON number, which the second host
        // must still resolve after the restart.
        int uuid = call(first, "ann", "POST", HostClient.REST + "/settings", json).json().getAsInt();
        first.stop();

        Host second = Host.start(settings);
        try {
            // Still six formats after the second start, so the start-up seeding did not add the
            // formats again.
            assertEquals(6, call(second, "ann", "GET", HostClient.REST + "/settings/formats", null).json().getAsJsonArray().size());
            // formatId 3 was sent in the POST above; reading it back shows the row survived the
            // restart.
            assertEquals(3, call(second, "ann", "GET", HostClient.REST + "/settings/" + uuid, null).json().getAsJsonObject().get("formatId").getAsInt());
        } finally {
            second.stop();
        }
    }

    @Test
    public void upgradeFromAnOlderModelReachesEverySettingsRow() throws Exception {
        Properties settings = new Properties();
        String url = "jdbc:hsqldb:file:target/test-db/" + System.nanoTime();
        settings.setProperty("standin.port", "0");
        settings.setProperty("standin.db", url);
        Host first = Host.start(settings);
        String json = "{\"spaceKey\":\"TEAM\",\"isTemplate\":false,\"votes_per_player\":0,\"votes_per_card\":0,\"anonymous_players\":false,"
                + "\"preset_moderator_user_key\":\"" + HostClient.ANN + "\",\"formatId\":1,\"columns\":[]}";
        int uuid = call(first, "ann", "POST", HostClient.REST + "/settings", json).json().getAsInt();
        first.stop();
        // Opens the same file database directly through JDBC once the first host has stopped, to
        // age the stored data before the next start.
        try (Connection db = DriverManager.getConnection(url, "SA", ""); Statement sql = db.createStatement()) {
            // Winding the stored model version back to 19 makes the second start see an older
            // model, and the assertions below expect every settings row to be upgraded.
            sql.executeUpdate("UPDATE HOST_AO_MODEL_VERSION SET VERSION = '19'");
            // Marking every row as a template lets the isTemplate assertion show that the upgrade
            // rewrote the row back to false.
            sql.executeUpdate("UPDATE NS_RETROS_SETTINGS SET IS_TEMPLATE = TRUE");
            // HSQLDB's SHUTDOWN writes and closes the file database, so the second host opens it
            // with these updates in place.
            sql.execute("SHUTDOWN");
        }

        Host second = Host.start(settings);
        try {
            JsonObject retro = call(second, "ann", "GET", HostClient.REST + "/settings/" + uuid, null).json().getAsJsonObject();
            // The row was stored with ann's key as preset moderator. After the upgrade it reads as
            // RETROS_DYNAMIC_MODERATOR and has no creatorUserKey member.
            assertEquals("RETROS_DYNAMIC_MODERATOR", retro.get("presetModeratorUserKey").getAsString());
            assertFalse(retro.get("isTemplate").getAsBoolean());
            assertFalse(retro.has("creatorUserKey"));
        } finally {
            second.stop();
        }
    }

    @Test
    public void anonymousCallsAndUnknownSignInsAreRefused() throws Exception {
        // A null user sends no sign-in. The REST path answers 403 with a fixed JSON message and
        // the configure servlet also answers 403, while a user name the host does not know gets
        // 401.
        HostClient.Reply anonymous = rest(null, "GET", "/settings/formats", null);
        assertEquals(403, anonymous.status);
        assertEquals("{\"message\":\"PERMISSION_REVOKED\"}", anonymous.body);
        assertEquals(403, call(null, "GET", "/plugins/servlet/retrospective/configure", null).status);
        assertEquals(401, call("nobody", "GET", "/settings/formats", null).status);
    }
}

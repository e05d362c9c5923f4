/*
 * Calls the running application over HTTP as sample users and checks three areas. These are the
 * admin-only timer settings and their one-to-sixty range, the user list of a space and its
 * permission check, and the JSON message bodies that errors produce.
 */
package com.evbevia.retrospective;

import static com.evbevia.retrospective.HostClient.ANN;
import static com.evbevia.retrospective.HostClient.rest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ConfigureAndUsersTest {

    /**
     * Builds a body with six timers where only summaryStopAfter varies, so each status below
     * depends on that one value.
     */
    private static String timers(int summaryStopAfter) {
        return "{\"sessionInterval\":2,\"thinkInterval\":7,\"groupInterval\":3,\"discussInterval\":4,\"summaryInterval\":5,\"summaryStopAfter\":"
                + summaryStopAfter + "}";
    }

    @Test
    public void administratorReadsAndSavesTheTimersWithinOneToSixty() throws Exception {
        // ann gets 403 both on reading and on saving the valid value 6, so the role is checked
        // regardless of the range.
        assertEquals(403, rest("ann", "GET", "/configure", null).status);
        assertEquals(403, rest("ann", "POST", "/configure", timers(6)).status);
        // 0 and 61 lie just outside the range and give 400, while 60 saves, so the upper end is
        // inclusive.
        assertEquals(400, rest("admin", "POST", "/configure", timers(61)).status);
        assertEquals(400, rest("admin", "POST", "/configure", timers(0)).status);
        HostClient.Reply saved = rest("admin", "POST", "/configure", timers(60));
        assertEquals("\"updated\"", saved.body);
        JsonObject read = rest("admin", "GET", "/configure", null).json().getAsJsonObject();
        assertEquals(7, read.get("thinkInterval").getAsInt());
        assertEquals(60, read.get("summaryStopAfter").getAsInt());
        // A body holding only sessionInterval is not rejected as a bad request; it fails with 500.
        assertEquals(500, rest("admin", "POST", "/configure", "{\"sessionInterval\":2}").status);
    }

    @Test
    public void spaceUsersAreItsPeopleDirectAndThroughGroupsOnce() throws Exception {
        JsonArray users = rest("ann", "GET", "/confluence/users/TEAM", null).json().getAsJsonArray();
        Set<String> names = new HashSet<>();
        users.forEach(user -> names.add(user.getAsJsonObject().get("userName").getAsString()));
        // Checking both the set of names and the size of 4 shows that no user is listed twice.
        assertEquals(Set.of("admin", "ann", "bob", "carl"), names);
        assertEquals(4, users.size());
        JsonObject ann = users.get(0).getAsJsonObject();
        assertTrue(ann.get("imageURI").getAsString().startsWith("/images/icons/profilepics/"));
        // bob sees three users of space PRIV. carl is refused with 403 and the PERMISSION_REVOKED
        // body.
        assertEquals(3, rest("bob", "GET", "/confluence/users/PRIV", null).json().getAsJsonArray().size());
        HostClient.Reply hidden = rest("carl", "GET", "/confluence/users/PRIV", null);
        assertEquals(403, hidden.status);
        assertEquals("{\"message\":\"PERMISSION_REVOKED\"}", hidden.body);
    }

    @Test
    public void errorsAnswerTheMappersMessages() throws Exception {
        // An unknown settings id gives 404 with a generic retry message. A settings body with only
        // spaceKey gives 500.
        HostClient.Reply notFound = rest("ann", "GET", "/settings/999999", null);
        assertEquals(404, notFound.status);
        assertEquals("{\"message\":\"Something went wrong, please try again in few seconds\"}", notFound.body);
        HostClient.Reply failed = rest("ann", "POST", "/settings", "{\"spaceKey\":\"TEAM\"}");
        assertEquals(500, failed.status);
        assertTrue(failed.json().getAsJsonObject().get("message").getAsString().startsWith("An internal server error has occurred"));
        // The retro is created in PRIV and linked to page 2001. carl gets PERMISSION_REVOKED on
        // its ideas, while ann reads them and is returned as creatorUserKey.
        int retro = HostClient.createRetro("ann", "PRIV", false, 0, 0, false, "");
        rest("ann", "PUT", "/workflow/" + retro, "2001");
        assertEquals("{\"message\":\"PERMISSION_REVOKED\"}", rest("carl", "GET", "/ideas?uuid=" + retro, null).body);
        assertEquals(200, rest("ann", "GET", "/ideas?uuid=" + retro, null).status);
        assertEquals(ANN, rest("ann", "GET", "/settings/" + retro, null).json().getAsJsonObject().get("creatorUserKey").getAsString());
    }
}

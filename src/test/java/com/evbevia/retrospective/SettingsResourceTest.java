/*
 * Checks the settings endpoints: creating a retro and reading back its columns and options, the
 * space checks on creation, and whether settings are still editable. It also checks the
 * inline-task listing of one column's action items, filtered by criteria. Retros come from the
 * HostClient helpers and from GroupResourceTest.groupingRetro, and actionItemId is also used by
 * ScreensTest.
 */
package com.evbevia.retrospective;

import static com.evbevia.retrospective.HostClient.ANN;
import static com.evbevia.retrospective.HostClient.BOB;
import static com.evbevia.retrospective.HostClient.changeView;
import static com.evbevia.retrospective.HostClient.createRetro;
import static com.evbevia.retrospective.HostClient.groupOf;
import static com.evbevia.retrospective.HostClient.rest;
import static com.evbevia.retrospective.HostClient.startedRetro;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

public class SettingsResourceTest {

    @Test
    public void createdRetroIsReadBackWithItsColumnsAndColors() throws Exception {
        // Creates a retro with 3 votes per player, anonymous players and an empty preset
        // moderator, which reads back as RETROS_DYNAMIC_MODERATOR.
        int uuid = createRetro("ann", false, 3, 2, true, "");
        JsonObject settings = rest("ann", "GET", "/settings/" + uuid, null).json().getAsJsonObject();
        assertEquals(2, settings.getAsJsonArray("columns").size());
        assertEquals("Went wrong", settings.getAsJsonArray("columns").get(1).getAsJsonObject().get("content").getAsString());
        // columnColors is keyed by column id; C2 is the second column, Went wrong.
        assertEquals("#D0021B", settings.getAsJsonObject("columnColors").get("C2").getAsString());
        assertEquals(3, settings.get("votesPerPlayer").getAsInt());
        assertTrue(settings.get("anonymousPlayersAllowed").getAsBoolean());
        assertEquals("RETROS_DYNAMIC_MODERATOR", settings.get("presetModeratorUserKey").getAsString());
        assertEquals(ANN, settings.get("creatorUserKey").getAsString());
    }

    @Test
    public void spaceIsCheckedUnlessTheRetroIsATemplateWithoutSpace() throws Exception {
        // carl is refused in space PRIV with 403 whether or not the retro is a template.
        assertEquals(403, rest("carl", "POST", "/settings", "{\"spaceKey\":\"PRIV\",\"isTemplate\":false,\"votes_per_player\":0,\"votes_per_card\":0,"
                + "\"anonymous_players\":false,\"preset_moderator_user_key\":\"\",\"formatId\":1,\"columns\":[]}").status);
        assertEquals(403, rest("carl", "POST", "/settings", "{\"spaceKey\":\"PRIV\",\"isTemplate\":true,\"votes_per_player\":0,\"votes_per_card\":0,"
                + "\"anonymous_players\":false,\"preset_moderator_user_key\":\"\",\"formatId\":1,\"columns\":[]}").status);
        // With an empty space key, carl may create a template, and it reads back as a template.
        int template = createRetro("carl", "", true, 0, 0, false, "");
        assertTrue(rest("carl", "GET", "/settings/" + template, null).json().getAsJsonObject().get("isTemplate").getAsBoolean());
        // formatId 99 matches no seeded format and gets 400.
        assertEquals(400, rest("ann", "POST", "/settings", "{\"spaceKey\":\"TEAM\",\"isTemplate\":false,\"votes_per_player\":0,\"votes_per_card\":0,"
                + "\"anonymous_players\":false,\"preset_moderator_user_key\":\"\",\"formatId\":99,\"columns\":[]}").status);
    }

    @Test
    public void settingsStayEditableUntilTheRetroLeavesWait() throws Exception {
        int uuid = startedRetro(0, 0, false);
        // available is true while the retro waits and turns false once it has moved to think.
        assertTrue(rest("bob", "GET", "/settings/" + uuid + "/permissions/", null).json().getAsJsonObject().get("available").getAsBoolean());
        changeView("ann", uuid, "think");
        assertFalse(rest("bob", "GET", "/settings/" + uuid + "/permissions/", null).json().getAsJsonObject().get("available").getAsBoolean());
        // The page-based check answers true for bob on page 1002; carl gets 403 on page 2001, and
        // the unknown uuid 999999 gives 404.
        assertTrue(rest("bob", "GET", "/settings/page/1002/permissions", null).json().getAsJsonObject().get("available").getAsBoolean());
        assertEquals(403, rest("carl", "GET", "/settings/page/2001/permissions", null).status);
        assertEquals(404, rest("ann", "GET", "/settings/999999/permissions/", null).status);
    }

    @Test
    public void confluenceTasksListAColumnsActionItemsByCriteria() throws Exception {
        // groupingRetro returns an array whose first element is the uuid; that retro holds the
        // Pairing and Reviews groups used below.
        int uuid = GroupResourceTest.groupingRetro(0, 0)[0];
        changeView("ann", uuid, "vote");
        int pairing = groupOf(uuid, "Pairing");
        int reviews = groupOf(uuid, "Reviews");
        rest("ann", "POST", "/group/" + pairing + "/actionitems?uuid=" + uuid + "&userKey=" + ANN, "{\"description\":\"Pair daily\"}");
        rest("ann", "POST", "/group/" + reviews + "/actionitems?uuid=" + uuid + "&userKey=" + ANN, "{\"description\":\"Review faster\"}");
        String tasks = "/settings/" + uuid + "/confluence-tasks?pageId=1001&columnId=C1&criteria=";
        // While the retro is only in vote, the listing is refused with 400 even though both items
        // exist.
        assertEquals(400, rest("ann", "GET", tasks + "all", null).status);

        int pairDaily = actionItemId(uuid, pairing);
        int reviewFaster = actionItemId(uuid, reviews);
        // Pair daily is marked done and Review faster is assigned to bob, so each filter below
        // keeps a different item.
        rest("ann", "PUT", "/group/" + pairing + "/actionitems/" + pairDaily + "/togglecomplete?uuid=" + uuid + "&userKey=" + ANN, null);
        rest("ann", "PUT", "/group/" + reviews + "/actionitems/" + reviewFaster + "/assignee?uuid=" + uuid,
                "{\"userKey\":\"" + BOB + "\",\"name\":\"bob\",\"fullName\":\"Bob Baker\",\"imageURI\":\"\"}");
        // discuss then result completes the retro, and only after that does the listing answer 200
        // in this test.
        changeView("ann", uuid, "discuss");
        changeView("ann", uuid, "result");

        // Each criteria value keeps a different subset. all keeps both items and onlyResolved
        // keeps only the done Pair daily. onlyUnresolved drops Pair daily, onlyUnassigned drops
        // the assigned Review faster, and a user key keeps only that user's items with a userkey
        // attribute.
        String all = content(rest("ann", "GET", tasks + "all", null));
        assertTrue(all.contains("class=\"checked\">Pair daily") && all.contains("Review faster"));
        assertTrue(all.contains("data-inline-tasks-content-id=\"1001\"") && all.contains("<span>Went well</span>"));
        assertEquals(true, content(rest("ann", "GET", tasks + "onlyResolved", null)).contains("Pair daily"));
        assertFalse(content(rest("ann", "GET", tasks + "onlyResolved", null)).contains("Review faster"));
        assertFalse(content(rest("ann", "GET", tasks + "onlyUnresolved", null)).contains("Pair daily"));
        assertFalse(content(rest("ann", "GET", tasks + "onlyUnassigned", null)).contains("Review faster"));
        String bobs = content(rest("ann", "GET", tasks + BOB, null));
        assertTrue(bobs.contains("Review faster") && bobs.contains("userkey=\"" + BOB + "\"") && !bobs.contains("Pair daily"));
        // bob gets 403 for the same listing that ann may read.
        assertEquals(403, rest("bob", "GET", tasks + "all", null).status);
        // An unknown column C9 and an empty criteria value are both answered with 400.
        assertEquals(400, rest("ann", "GET", "/settings/" + uuid + "/confluence-tasks?pageId=1001&columnId=C9&criteria=all", null).status);
        assertEquals(400, rest("ann", "GET", "/settings/" + uuid + "/confluence-tasks?pageId=1001&columnId=C1&criteria=", null).status);
    }

    /**
     * Returns the id of the first action item of a group as HostClient.group returns it; the
     * callers use it right after adding that group's only item.
     */
    static int actionItemId(int uuid, int groupId) throws Exception {
        return HostClient.group(uuid, groupId).getAsJsonArray("actionItems").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * Asserts a 200 status before parsing, so a failed call stops the test here rather than with a
     * JSON error, then returns the content string.
     */
    private static String content(HostClient.Reply reply) {
        assertEquals(200, reply.status);
        return reply.json().getAsJsonObject().get("content").getAsString();
    }
}

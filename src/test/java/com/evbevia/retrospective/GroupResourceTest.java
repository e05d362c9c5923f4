/*
 * Tests the group endpoints of a running retro over HTTP. The cases cover building a draft group
 * from ideas, then naming, saving, reopening and breaking it; voting within per-player and
 * per-card limits; and managing a group's action items. Every test starts from groupingRetro,
 * which adds three ideas in the think view and then moves to the group view.
 */
package com.evbevia.retrospective;

import static com.evbevia.retrospective.HostClient.ANN;
import static com.evbevia.retrospective.HostClient.BOB;
import static com.evbevia.retrospective.HostClient.addIdea;
import static com.evbevia.retrospective.HostClient.changeView;
import static com.evbevia.retrospective.HostClient.group;
import static com.evbevia.retrospective.HostClient.groupOf;
import static com.evbevia.retrospective.HostClient.groups;
import static com.evbevia.retrospective.HostClient.rest;
import static com.evbevia.retrospective.HostClient.startedRetro;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

public class GroupResourceTest {

    /** A started retro in group with the ideas Pairing, Reviews (ann, C1) and Builds (bob, C2); returns uuid and idea ids. */
    static int[] groupingRetro(int votesPerPlayer, int votesPerCard) throws Exception {
        int uuid = startedRetro(votesPerPlayer, votesPerCard, false);
        changeView("ann", uuid, "think");
        addIdea("ann", uuid, "Pairing", "C1");
        addIdea("ann", uuid, "Reviews", "C1");
        addIdea("bob", uuid, "Builds", "C2");
        changeView("ann", uuid, "group");
        JsonArray ideas = rest("ann", "GET", "/ideas?uuid=" + uuid, null).json().getAsJsonArray();
        // Element 0 is the uuid. Elements 1 to 3 are the first three idea ids, in the order GET
        // /ideas lists them.
        int[] ids = new int[4];
        ids[0] = uuid;
        for (int i = 0; i < 3; i++) {
            ids[i + 1] = ideas.get(i).getAsJsonObject().get("id").getAsInt();
        }
        return ids;
    }

    private static String idea(int id) {
        return "{\"thinkElement\":{\"id\":" + id + "}}";
    }

    @Test
    public void draftGroupIsBuiltRenamedSavedEditedAndBroken() throws Exception {
        int[] retro = groupingRetro(0, 0);
        int uuid = retro[0];
        String q = "?uuid=" + uuid;
        // With no draft yet, the current-group endpoint answers an empty body, not JSON.
        assertEquals("", rest("ann", "GET", "/group/current" + q, null).body);
        // POST opens the draft with one idea and PUT adds to it. retro[2] is added twice but
        // counts once, and retro[3] is added and then removed, so the draft ends with 2 ids.
        rest("ann", "POST", "/group/idea" + q, idea(retro[1]));
        rest("ann", "PUT", "/group/idea" + q, idea(retro[2]));
        rest("ann", "PUT", "/group/idea" + q, idea(retro[2]));
        rest("ann", "PUT", "/group/idea" + q, idea(retro[3]));
        rest("ann", "DELETE", "/group/idea/" + retro[3] + q, null);
        // The name is trimmed and its run of inner spaces collapsed, giving "Team work".
        assertEquals(200, rest("ann", "PUT", "/group/idea/name" + q, "{\"name\":\"  Team   work \"}").status);
        JsonObject draft = rest("ann", "GET", "/group/current" + q, null).json().getAsJsonObject();
        assertEquals("Team work", draft.get("name").getAsString());
        assertEquals(2, draft.getAsJsonArray("ids").size());
        // A 256-character name is refused with 400, and the draft keeps "Team work".
        assertEquals(400, rest("ann", "PUT", "/group/idea/name" + q, "{\"name\":\"" + "x".repeat(256) + "\"}").status);

        // Saving gives a group whose description is the draft name and which holds the two ideas.
        JsonObject saved = rest("ann", "POST", "/group" + q, null).json().getAsJsonObject();
        assertEquals("Team work", saved.get("description").getAsString());
        assertEquals(2, saved.getAsJsonArray("ideas").size());
        assertEquals(400, rest("ann", "POST", "/group" + q, null).status);
        // Name checks ignore case: "team WORK" clashes with "Team work" and gives 409.
        assertEquals(409, rest("ann", "GET", "/group/validate-name" + q + "&name=team%20WORK", null).status);
        assertEquals(200, rest("ann", "GET", "/group/validate-name" + q + "&name=Other", null).status);
        int teamWork = groupOf(uuid, "Pairing");
        // excludeGroupId leaves that group out of the check, so a group may keep its own name.
        assertEquals(200, rest("ann", "GET", "/group/validate-name" + q + "&name=team%20work&excludeGroupId=" + teamWork, null).status);
        assertEquals(2, groups("ann", uuid).size());

        // A new draft holding Builds cannot take the saved name in another case. DELETE /group
        // then drops the draft without saving it.
        rest("ann", "POST", "/group/idea" + q, idea(retro[3]));
        assertEquals(409, rest("ann", "PUT", "/group/idea/name" + q, "{\"name\":\"Team Work\"}").status);
        rest("ann", "DELETE", "/group" + q, null);
        assertEquals("", rest("ann", "GET", "/group/current" + q, null).body);

        // PUT on a saved group id reopens it as the draft, with its name and groupId.
        assertEquals(200, rest("ann", "PUT", "/group/" + teamWork + q, null).status);
        JsonObject reopened = rest("ann", "GET", "/group/current" + q, null).json().getAsJsonObject();
        assertEquals("Team work", reopened.get("name").getAsString());
        assertEquals(teamWork, reopened.get("groupId").getAsInt());
        // Deleting a reopened draft breaks the saved group, so only the bucket is left and it
        // holds all three ideas.
        rest("ann", "DELETE", "/group" + q, null);
        assertEquals(1, groups("ann", uuid).size());
        assertEquals(3, groups("ann", uuid).get(0).getAsJsonObject().getAsJsonArray("ideas").size());
    }

    @Test
    public void votesStayWithinThePlayerAndCardLimitsAndAboveZero() throws Exception {
        int[] retro = groupingRetro(3, 2);
        int uuid = retro[0];
        changeView("ann", uuid, "vote");
        String vote = "/group/vote?uuid=" + uuid;
        String pairing = "{\"group\":{\"id\":" + groupOf(uuid, "Pairing") + "}}";
        String reviews = "{\"group\":{\"id\":" + groupOf(uuid, "Reviews") + "}}";
        String builds = "{\"group\":{\"id\":" + groupOf(uuid, "Builds") + "}}";
        // Two votes on Pairing reach its card limit of 2, so the third is refused. The refusal
        // comes back as applied=false, not as an error status.
        assertTrue(applied(rest("ann", "POST", vote, pairing)));
        assertTrue(applied(rest("ann", "POST", vote, pairing)));
        assertFalse(applied(rest("ann", "POST", vote, pairing)));
        // The Reviews vote is ann's third, so Builds is refused by the player limit of 3. It
        // succeeds once increased=false takes a vote back from Reviews.
        assertTrue(applied(rest("ann", "POST", vote, reviews)));
        assertFalse(applied(rest("ann", "POST", vote, builds)));
        assertTrue(applied(rest("ann", "POST", vote + "&increased=false", reviews)));
        assertTrue(applied(rest("ann", "POST", vote, builds)));
        // bob has no vote on Builds, so taking one back is refused and a count never drops below
        // zero.
        assertFalse(applied(rest("bob", "POST", vote + "&increased=false", builds)));
        assertTrue(applied(rest("bob", "POST", vote, builds)));
        JsonObject pairingGroup = group(uuid, groupOf(uuid, "Pairing"));
        // votesPerUser is keyed by user key. The voteList of Builds holds two entries, one for ann
        // and one for bob.
        assertEquals(2, pairingGroup.getAsJsonObject("votesPerUser").get(ANN).getAsInt());
        assertEquals(2, group(uuid, groupOf(uuid, "Builds")).getAsJsonArray("voteList").size());
    }

    @Test
    public void unlimitedVotesAreNeverRefused() throws Exception {
        // Limits of 0 mean no limit, so five votes by one player on one card are all applied.
        int[] retro = groupingRetro(0, 0);
        changeView("ann", retro[0], "vote");
        String pairing = "{\"group\":{\"id\":" + groupOf(retro[0], "Pairing") + "}}";
        for (int i = 0; i < 5; i++) {
            assertTrue(applied(rest("ann", "POST", "/group/vote?uuid=" + retro[0], pairing)));
        }
    }

    /**
     * Asserts status 200 first, so a refused vote must come back as applied=false.
     */
    private static boolean applied(HostClient.Reply reply) {
        assertEquals(200, reply.status);
        return reply.json().getAsJsonObject().get("applied").getAsBoolean();
    }

    /**
     * Finds an action item of the group by id and fails the test if the group has no item with
     * that id.
     */
    private static JsonObject item(int uuid, int groupId, int id) throws Exception {
        for (JsonElement item : group(uuid, groupId).getAsJsonArray("actionItems")) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no action item " + id);
    }

    @Test
    public void actionItemsAreAddedAssignedCompletedAndDeleted() throws Exception {
        int[] retro = groupingRetro(0, 0);
        int uuid = retro[0];
        changeView("ann", uuid, "vote");
        changeView("ann", uuid, "discuss");
        int pairing = groupOf(uuid, "Pairing");
        String items = "/group/" + pairing + "/actionitems";
        assertEquals(400, rest("ann", "POST", items + "?uuid=" + uuid + "&userKey=", "{\"description\":\"Pair daily\"}").status);
        // The description is HTML-escaped when stored: "Pair <daily>" comes back as "Pair
        // &lt;daily&gt;".
        rest("bob", "POST", items + "?uuid=" + uuid + "&userKey=" + BOB, "{\"description\":\"Pair <daily>\"}");
        rest("bob", "POST", items + "?uuid=" + uuid + "&userKey=" + BOB, "{\"description\":\"Rotate pairs\"}");
        JsonArray added = group(uuid, pairing).getAsJsonArray("actionItems");
        assertEquals(2, added.size());
        // The item order is not assumed; the item is picked by its "Pair" prefix.
        JsonObject first = added.get(0).getAsJsonObject().get("description").getAsString().startsWith("Pair")
                ? added.get(0).getAsJsonObject() : added.get(1).getAsJsonObject();
        assertEquals("Pair &lt;daily&gt;", first.get("description").getAsString());
        int id = first.get("id").getAsInt();
        // C1 is the column of Pairing, the group's first idea.
        assertEquals("C1", first.get("columnId").getAsString());
        String item = items + "/" + first.get("id").getAsInt();

        // An unknown user key gives 404 and an empty one gives 400. A known key with name details
        // assigns bob.
        assertEquals(404, rest("ann", "PUT", item + "/assignee?uuid=" + uuid, "{\"userKey\":\"nobody\"}").status);
        assertEquals(400, rest("ann", "PUT", item + "/assignee?uuid=" + uuid, "{\"userKey\":\"\"}").status);
        assertEquals(200, rest("ann", "PUT", item + "/assignee?uuid=" + uuid,
                "{\"userKey\":\"" + BOB + "\",\"name\":\"bob\",\"fullName\":\"Bob Baker\",\"imageURI\":\"\"}").status);
        assertEquals(BOB, item(uuid, pairing, id).getAsJsonObject("assigneeUser").get("userKey").getAsString());
        rest("ann", "PUT", item + "/togglecomplete?uuid=" + uuid + "&userKey=" + ANN, null);
        assertTrue(item(uuid, pairing, id).get("complete").getAsBoolean());
        rest("ann", "DELETE", item + "/assignee?uuid=" + uuid, null);
        assertFalse(item(uuid, pairing, id).has("assigneeUser"));
        int other = groupOf(uuid, "Builds");
        // With another group's id in the path, both toggling and deleting the item give 400, so an
        // item can be reached only through its own group.
        assertEquals(400, rest("ann", "PUT", "/group/" + other + "/actionitems/" + id + "/togglecomplete?uuid=" + uuid
                + "&userKey=" + ANN, null).status);
        assertEquals(400, rest("ann", "DELETE", "/group/" + other + "/actionitems/" + id + "?uuid=" + uuid + "&userKey=" + ANN, null).status);
        rest("ann", "DELETE", item + "?uuid=" + uuid + "&userKey=" + ANN, null);
        // After the Pair item is deleted, "Rotate pairs" sits at index 0.
        assertEquals("Rotate pairs", group(uuid, pairing).getAsJsonArray("actionItems").get(0).getAsJsonObject().get("description").getAsString());
    }
}

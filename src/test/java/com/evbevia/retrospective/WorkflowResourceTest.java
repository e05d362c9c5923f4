/*
 * Drives the workflow endpoints of a retro over HTTP: linking it to a page, moving through the
 * phases, reopening, handing over the moderator role, presence flags, discussion topics and the
 * export of all sessions. Most tests start from startedRetro, where ann moderates and bob is
 * connected. Each then reads the resulting state back through session-data.
 */
package com.evbevia.retrospective;

import static com.evbevia.retrospective.HostClient.ANN;
import static com.evbevia.retrospective.HostClient.BOB;
import static com.evbevia.retrospective.HostClient.CARL;
import static com.evbevia.retrospective.HostClient.addIdea;
import static com.evbevia.retrospective.HostClient.changeView;
import static com.evbevia.retrospective.HostClient.createRetro;
import static com.evbevia.retrospective.HostClient.groups;
import static com.evbevia.retrospective.HostClient.join;
import static com.evbevia.retrospective.HostClient.putOnPage;
import static com.evbevia.retrospective.HostClient.rest;
import static com.evbevia.retrospective.HostClient.startedRetro;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

public class WorkflowResourceTest {

    /**
     * Returns the session as the given user sees it. A retro not yet linked to a page answers 404,
     * and then the JSON read fails.
     */
    private static JsonObject session(String user, int uuid) throws Exception {
        return rest(user, "GET", "/workflow/session-data?uuid=" + uuid, null).json().getAsJsonObject();
    }

    /**
     * Looks the user key up in baseUsers as ann sees them and fails the test when the key is
     * absent.
     */
    private static JsonObject participant(int uuid, String userKey) throws Exception {
        for (JsonElement user : session("ann", uuid).getAsJsonArray("baseUsers")) {
            if (user.getAsJsonObject().get("userKey").getAsString().equals(userKey)) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no participant " + userKey);
    }

    @Test
    public void retroIsLinkedToItsPageOnceAndInItsOwnSpace() throws Exception {
        int uuid = createRetro("ann", false, 0, 0, false, "");
        // Until the retro is linked to a page it has no session, hence 404.
        assertEquals(404, rest("ann", "GET", "/workflow/session-data?uuid=" + uuid, null).status);
        // carl may not link the retro to page 2001 and gets 403.
        assertEquals(403, rest("carl", "PUT", "/workflow/" + uuid, "2001").status);
        HostClient.Reply linked = rest("ann", "PUT", "/workflow/" + uuid, "1001");
        assertEquals(200, linked.status);
        // Linking answers 200 with session data that includes thinkInterval, and the new session
        // starts in wait.
        assertTrue(linked.json().getAsJsonObject().has("thinkInterval"));
        assertEquals("wait", session("carl", uuid).get("viewName").getAsString());
        // A second link request to 2001 is sent, and carl still reads the session with 200.
        rest("ann", "PUT", "/workflow/" + uuid, "2001");
        assertEquals(200, rest("carl", "GET", "/workflow/session-data?uuid=" + uuid, null).status);

        int other = createRetro("ann", false, 0, 0, false, "");
        // A fresh retro in the same space cannot be linked to page 2001 and gets 400.
        assertEquals(400, rest("ann", "PUT", "/workflow/" + other, "2001").status);
    }

    @Test
    public void phasesFollowTheStepRulesAndOnlyTheModeratorMovesThem() throws Exception {
        int uuid = startedRetro(0, 0, false);
        assertEquals(ANN, session("ann", uuid).getAsJsonObject("moderator").get("userKey").getAsString());
        // Only the moderator moves phases, so bob gets 403, and jumping from wait straight to vote
        // is 400.
        assertEquals(403, changeView("bob", uuid, "think").status);
        assertEquals(400, changeView("ann", uuid, "vote").status);
        assertEquals(200, changeView("ann", uuid, "think").status);
        addIdea("ann", uuid, "Pairing", "C1");
        addIdea("bob", uuid, "Builds", "C2");
        // From think, discuss is refused with 400 while group is accepted; the accepted order here
        // is think, group, vote, discuss, result.
        assertEquals(400, changeView("ann", uuid, "discuss").status);
        assertEquals(200, changeView("ann", uuid, "group").status);
        assertEquals(200, changeView("ann", uuid, "vote").status);
        JsonArray board = groups("ann", uuid);
        // Two ideas give three groups on the board, and the first group has no ideas member.
        assertEquals(3, board.size());
        assertTrue(board.get(0).getAsJsonObject().get("ideas") == null);
        // completionDate stays an empty string until result, then holds a stamp in the form
        // yyyy/MM/dd HH:mm:ss.
        assertEquals("", session("ann", uuid).get("completionDate").getAsString());
        assertEquals(200, changeView("ann", uuid, "discuss").status);
        assertEquals(200, changeView("ann", uuid, "result").status);
        JsonObject result = session("bob", uuid);
        assertEquals("result", result.get("viewName").getAsString());
        assertTrue(result.get("completionDate").getAsString().matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // After result, ideas are no longer editable and the retro is not reported as expired.
        assertFalse(rest("ann", "GET", "/ideas?uuid=" + uuid, null).json().getAsJsonArray().get(0).getAsJsonObject().get("editable").getAsBoolean());
        assertEquals("false", rest("ann", "GET", "/workflow/retros-expired/" + uuid, null).body);
        // From result, the moderator can still move back to group.
        assertEquals(200, changeView("ann", uuid, "group").status);
    }

    @Test
    public void onlyTheCreatorOrPresetModeratorReopens() throws Exception {
        // bob is set as preset moderator, and once both have joined he, not the creator ann, is
        // the moderator.
        int uuid = createRetro("ann", false, 0, 0, false, BOB);
        rest("ann", "PUT", "/workflow/" + uuid, "1001");
        putOnPage(1001, uuid);
        join("ann", ANN, uuid, 1001);
        join("bob", BOB, uuid, 1001);
        assertEquals(BOB, session("ann", uuid).getAsJsonObject("moderator").get("userKey").getAsString());
        changeView("bob", uuid, "think");
        changeView("bob", uuid, "group");
        changeView("bob", uuid, "vote");
        changeView("bob", uuid, "result");
        String completed = session("ann", uuid).get("completionDate").getAsString();
        // carl is refused with 403, while the preset moderator and the creator can both reopen.
        assertEquals(403, rest("carl", "GET", "/workflow/reopen?uuid=" + uuid, null).status);
        assertEquals(200, rest("bob", "GET", "/workflow/reopen?uuid=" + uuid, null).status);
        assertEquals(200, rest("ann", "GET", "/workflow/reopen?uuid=" + uuid, null).status);
        JsonObject reopened = session("ann", uuid);
        // Reopening puts the retro back in think and keeps the first completion date unchanged.
        assertEquals("think", reopened.get("viewName").getAsString());
        assertEquals(completed, reopened.get("completionDate").getAsString());
        // Right after reopening, the moderator may move straight to vote.
        assertEquals(200, changeView("bob", uuid, "vote").status);
    }

    @Test
    public void moderatorHandsOverTheRole() throws Exception {
        int uuid = startedRetro(0, 0, false);
        // Only the moderator hands over the role, and an empty target key is 400; after the
        // hand-over ann loses the right to change views.
        assertEquals(403, rest("bob", "PUT", "/workflow/set-moderator?uuid=" + uuid + "&userKey=" + BOB, null).status);
        assertEquals(400, rest("ann", "PUT", "/workflow/set-moderator?uuid=" + uuid + "&userKey=", null).status);
        assertEquals(200, rest("ann", "PUT", "/workflow/set-moderator?uuid=" + uuid + "&userKey=" + BOB + "&prevMod=" + ANN, null).status);
        assertEquals(BOB, session("ann", uuid).getAsJsonObject("moderator").get("userKey").getAsString());
        assertEquals(403, changeView("ann", uuid, "think").status);
        assertEquals(200, changeView("bob", uuid, "think").status);
    }

    @Test
    public void presenceFlagsFollowHeartbeatReadyAndDisconnect() throws Exception {
        int uuid = startedRetro(0, 0, false);
        // bob starts connected. Each im-ready call flips his ready flag, so two calls bring it
        // back to false, and disconnect clears connected.
        assertTrue(participant(uuid, BOB).get("connected").getAsBoolean());
        rest("bob", "PUT", "/workflow/im-ready?uuid=" + uuid + "&userKey=" + BOB, null);
        assertTrue(participant(uuid, BOB).get("ready").getAsBoolean());
        rest("bob", "PUT", "/workflow/im-ready?uuid=" + uuid + "&userKey=" + BOB, null);
        assertFalse(participant(uuid, BOB).get("ready").getAsBoolean());
        rest("bob", "POST", "/workflow/disconnect?uuid=" + uuid + "&userKey=" + BOB, null);
        assertFalse(participant(uuid, BOB).get("connected").getAsBoolean());
        // A heartbeat with an empty user key is 400, while carl's heartbeat adds him as a
        // participant.
        assertEquals(400, rest("bob", "POST", "/workflow/heartbeat?uuid=" + uuid + "&userKey=", null).status);
        rest("carl", "POST", "/workflow/heartbeat?uuid=" + uuid + "&userKey=" + CARL, null);
        assertEquals(CARL, participant(uuid, CARL).get("userKey").getAsString());
        assertEquals(200, rest("ann", "DELETE", "/workflow/flush?uuid=" + uuid, null).status);
    }

    @Test
    public void discussionTopicsStayWithinTheGroups() throws Exception {
        int uuid = startedRetro(0, 0, false);
        changeView("ann", uuid, "think");
        addIdea("ann", uuid, "Pairing", "C1");
        addIdea("bob", uuid, "Builds", "C2");
        changeView("ann", uuid, "group");
        changeView("ann", uuid, "vote");
        changeView("ann", uuid, "discuss");
        String next = "/workflow/nexttopic?uuid=" + uuid + "&userKey=" + ANN;
        String previous = "/workflow/previoustopic?uuid=" + uuid + "&userKey=" + ANN;
        assertEquals(403, rest("bob", "PUT", next, null).status);
        assertEquals(403, rest("bob", "PUT", previous, null).status);
        // Three next steps stop at index 2, the last of the three groups, and three previous steps
        // stop at 0, so the index never leaves the group list.
        for (int i = 0; i < 3; i++) {
            rest("ann", "PUT", next, null);
        }
        assertEquals(2, session("ann", uuid).get("discussGroupIndex").getAsInt());
        for (int i = 0; i < 3; i++) {
            rest("ann", "PUT", previous, null);
        }
        assertEquals(0, session("ann", uuid).get("discussGroupIndex").getAsInt());
    }

    @Test
    public void exportHoldsOnlyVisibleRetrosAndNoAuthorsOfAnonymousOnes() throws Exception {
        // This retro lives in space PRIV and is linked to page 2001, which the tests above show
        // carl cannot reach.
        int hidden = createRetro("ann", "PRIV", false, 0, 0, false, "");
        rest("ann", "PUT", "/workflow/" + hidden, "2001");
        session("ann", hidden);
        int anonymous = startedRetro(0, 0, true);
        changeView("ann", anonymous, "think");
        addIdea("bob", anonymous, "Builds", "C2");
        changeView("ann", anonymous, "group");
        // The loop below matches numericPageId against retro uuids. The trailing comma keeps a
        // uuid such as 12 from also matching 123.
        String uuidOf = "\"numericPageId\":";
        assertTrue(rest("ann", "GET", "/workflow/export", null).body.contains(uuidOf + hidden + ","));
        // carl's export leaves out the retro in space PRIV that ann's export holds.
        JsonArray export = rest("carl", "GET", "/workflow/export", null).json().getAsJsonArray();
        assertFalse(export.toString().contains(uuidOf + hidden + ","));
        for (JsonElement session : export) {
            if (session.getAsJsonObject().getAsJsonObject("sessionData").get("numericPageId").getAsInt() == anonymous) {
                JsonObject idea = session.getAsJsonObject().getAsJsonObject("groupCollection").getAsJsonArray("groupList")
                        .get(0).getAsJsonObject().getAsJsonArray("ideas").get(0).getAsJsonObject();
                assertEquals("Builds", idea.get("idea").getAsString());
                // In the anonymous retro, the exported idea keeps its text but has no user member.
                assertNull(idea.get("user"));
                return;
            }
        }
        // Reached only when the anonymous retro is missing from carl's export.
        throw new AssertionError("anonymous retro not exported");
    }
}

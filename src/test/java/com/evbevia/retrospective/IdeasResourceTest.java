/*
 * Drives the idea endpoints of a started retro over HTTP as fixture users: adding, editing and
 * deleting ideas, and what each viewer sees. Every helper re-reads the whole idea list of the
 * retro, so each assertion sees the server's current state. Both tests first move the retro to
 * think as ann, then add ideas into columns C1 and C2.
 */
package com.evbevia.retrospective;

import static com.evbevia.retrospective.HostClient.ANN;
import static com.evbevia.retrospective.HostClient.BOB;
import static com.evbevia.retrospective.HostClient.addIdea;
import static com.evbevia.retrospective.HostClient.changeView;
import static com.evbevia.retrospective.HostClient.rest;
import static com.evbevia.retrospective.HostClient.startedRetro;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

public class IdeasResourceTest {

    /**
     * Returns one retro's ideas as the given user sees them; the masking test shows the content
     * depends on the viewer and the phase.
     */
    private static JsonArray ideas(String user, int uuid) throws Exception {
        return rest(user, "GET", "/ideas?uuid=" + uuid, null).json().getAsJsonArray();
    }

    private static JsonObject idea(JsonArray ideas, int index) {
        return ideas.get(index).getAsJsonObject();
    }

    /**
     * Finds an idea by id in that user's list and returns its text, or null when the id is not in
     * the list.
     */
    private static String text(String user, int uuid, int id) throws Exception {
        JsonArray ideas = ideas(user, uuid);
        for (int i = 0; i < ideas.size(); i++) {
            if (idea(ideas, i).get("id").getAsInt() == id) {
                return idea(ideas, i).get("idea").getAsString();
            }
        }
        return null;
    }

    @Test
    public void ideasAreAddedEditedAndDeletedByTheirAuthorsOnly() throws Exception {
        int uuid = startedRetro(0, 0, false);
        changeView("ann", uuid, "think");
        // The markup in the text comes back HTML-escaped, as the read below checks with &lt;b&gt;.
        assertEquals(200, addIdea("ann", uuid, "Pairing <b>", "C1").status);
        addIdea("bob", uuid, "Builds", "C2");
        JsonArray added = ideas("ann", uuid);
        assertEquals(2, added.size());
        assertEquals("Pairing &lt;b&gt;", idea(added, 0).get("idea").getAsString());
        assertEquals(ANN, idea(added, 0).getAsJsonObject("user").get("userKey").getAsString());
        // The ids rely on list order: ann's idea was added first and sits at index 0, bob's at
        // index 1.
        int anns = idea(added, 0).get("id").getAsInt();
        int bobs = idea(added, 1).get("id").getAsInt();

        rest("ann", "PUT", "/ideas/" + anns + "?uuid=" + uuid, "{\"idea\":\"Pair daily\"}");
        // ann edits bob's idea; the later read showing bob's text still as Builds proves the edit
        // has no effect.
        rest("ann", "PUT", "/ideas/" + bobs + "?uuid=" + uuid, "{\"idea\":\"Hacked\"}");
        // Empty text is rejected with 400, and the text from the previous edit, Pair daily, stays.
        assertEquals(400, rest("ann", "PUT", "/ideas/" + anns + "?uuid=" + uuid, "{\"idea\":\"\"}").status);
        assertEquals("Pair daily", text("ann", uuid, anns));
        assertEquals("Builds", text("bob", uuid, bobs));

        // ann deleting bob's idea leaves both ideas in place; only deleting her own idea drops the
        // count to 1.
        rest("ann", "DELETE", "/ideas?uuid=" + uuid + "&id=" + bobs, null);
        assertEquals(2, ideas("ann", uuid).size());
        rest("ann", "DELETE", "/ideas?uuid=" + uuid + "&id=" + anns, null);
        assertEquals(1, ideas("ann", uuid).size());
        // A delete without an id parameter answers 404.
        assertEquals(404, rest("ann", "DELETE", "/ideas?uuid=" + uuid, null).status);
    }

    @Test
    public void othersTextIsMaskedInThinkAndAuthorsHiddenInAnonymousRetros() throws Exception {
        // The true flag makes the retro anonymous, which hides authors from the other viewers.
        int uuid = startedRetro(0, 0, true);
        changeView("ann", uuid, "think");
        addIdea("ann", uuid, "Pairing", "C1");
        JsonObject seenByBob = idea(ideas("bob", uuid), 0);
        assertNotEquals("Pairing", seenByBob.get("idea").getAsString());
        // In think, another viewer gets ten letters in place of the text, a user key starting with
        // anonymous and no fullName, while the author still sees the real text.
        assertTrue(seenByBob.get("idea").getAsString().matches("[A-Za-z]{10}"));
        assertTrue(seenByBob.getAsJsonObject("user").get("userKey").getAsString().startsWith("anonymous"));
        assertNull(seenByBob.getAsJsonObject("user").get("fullName"));
        assertEquals("Pairing", idea(ideas("ann", uuid), 0).get("idea").getAsString());
        // Moving to group lifts the text masking for bob, and ann still sees her own key on her
        // idea.
        changeView("ann", uuid, "group");
        assertEquals("Pairing", idea(ideas("bob", uuid), 0).get("idea").getAsString());
        assertEquals(ANN, idea(ideas("ann", uuid), 0).getAsJsonObject("user").get("userKey").getAsString());
    }
}

/*
 * Checks the rendered HTML around a retro: the board servlet, the configure and post-install
 * pages, page views with the embedded macro, and template copies per page. It also covers exports,
 * the editor placeholder and the migration upload. Page content is set with putOnPage or by
 * posting an editpage body, and the viewed page is then searched for the iframe URL carrying the
 * retro uuid and page id. Several tests step a retro through think, group, vote and result with
 * changeView as ann before asserting on what the pages show.
 */
package com.evbevia.retrospective;

import static com.evbevia.retrospective.HostClient.ANN;
import static com.evbevia.retrospective.HostClient.BOB;
import static com.evbevia.retrospective.HostClient.CARL;
import static com.evbevia.retrospective.HostClient.addIdea;
import static com.evbevia.retrospective.HostClient.call;
import static com.evbevia.retrospective.HostClient.changeView;
import static com.evbevia.retrospective.HostClient.createRetro;
import static com.evbevia.retrospective.HostClient.groupOf;
import static com.evbevia.retrospective.HostClient.putOnPage;
import static com.evbevia.retrospective.HostClient.rest;
import static com.evbevia.retrospective.HostClient.startedRetro;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ScreensTest {

    /**
     * Matches the iframe source as it appears HTML-escaped, with &amp; between parameters; group 1
     * is the retro uuid and group 2 the page id.
     */
    private static final Pattern IFRAME = Pattern.compile("/plugins/servlet/retrospective\\?uuid=(\\d+)&amp;pageId=(\\d+)");

    /**
     * Views the page as the user and returns the framed uuid. It fails when no iframe appears or
     * the framed page id differs. The tests below rely on this view to create template copies and
     * add viewers to the session.
     */
    private static int framedUuid(String user, long pageId) throws Exception {
        Matcher frame = IFRAME.matcher(call(user, "GET", "/pages/viewpage.action?pageId=" + pageId, null).body);
        assertTrue(frame.find());
        assertEquals(String.valueOf(pageId), frame.group(2));
        return Integer.parseInt(frame.group(1));
    }

    /**
     * A plain substring test on the session-data body read as ann, so any occurrence of the quoted
     * userKey counts as joined.
     */
    private static boolean joined(int uuid, String userKey) throws Exception {
        return rest("ann", "GET", "/workflow/session-data?uuid=" + uuid, null).body.contains("\"userKey\":\"" + userKey + "\"");
    }

    @Test
    public void boardPageGetsTheUserRetroAndLicenceValues() throws Exception {
        int uuid = startedRetro(0, 0, false);
        // %3Cb%3E decodes to <b>, which the board must echo escaped as &lt;b&gt; in data-page-id.
        String board = call("bob", "GET", "/plugins/servlet/retrospective?uuid=" + uuid + "&pageId=1001%3Cb%3E", null).body;
        assertTrue(board.contains("data-uuid=\"" + uuid + "\""));
        assertTrue(board.contains("data-page-id=\"1001&lt;b&gt;\""));
        assertTrue(board.contains("data-user-key=\"" + BOB + "\""));
        assertTrue(board.contains("data-session-completed=\"false\"") && board.contains("data-reopened=\"false\""));
        assertTrue(board.contains("data-preset-moderator=\"RETROS_DYNAMIC_MODERATOR\""));
        // Without a licence the board sets data-valid-license to false and shows the notice text.
        assertTrue(board.contains("data-valid-license=\"false\"") && board.contains("license of this app is not valid"));
        changeView("ann", uuid, "think");
        changeView("ann", uuid, "group");
        changeView("ann", uuid, "vote");
        changeView("ann", uuid, "result");
        String done = call("bob", "GET", "/plugins/servlet/retrospective?uuid=" + uuid + "&pageId=1001", null).body;
        // After result, both the completed and reopened flags read true and the completion date is
        // no longer empty.
        assertTrue(done.contains("data-session-completed=\"true\"") && done.contains("data-reopened=\"true\""));
        assertFalse(done.contains("data-completion-date=\"\""));
        // A uuid that is not a number makes the servlet answer 500.
        assertEquals(500, call("bob", "GET", "/plugins/servlet/retrospective?uuid=x&pageId=1001", null).status);
    }

    @Test
    public void configureAndPostInstallPagesRender() throws Exception {
        String configure = call("admin", "GET", "/plugins/servlet/retrospective/configure", null).body;
        assertTrue(configure.contains("<input type=\"number\" name=\"summaryStopAfter\""));
        assertTrue(configure.contains("\"/rest/retros/1.0/configure\""));
        for (String page : new String[]{"post-install", "post-update"}) {
            String body = call("admin", "GET", "/plugins/servlet/retrospective/" + page, null).body;
            // Both pages show the same fixed version string and link back to the configure page.
            assertTrue(body.contains("Version 1767724476122"));
            assertTrue(body.contains("href=\"/plugins/servlet/retrospective/configure\""));
        }
    }

    /** Moves a retro whose moderator is ann to result, where the session lists every user who joined. */
    private static void finish(int uuid) throws Exception {
        // ann's heartbeat puts her into the session before the views change.
        rest("ann", "POST", "/workflow/heartbeat?uuid=" + uuid + "&userKey=" + ANN, null);
        for (String view : new String[]{"think", "group", "vote", "result"}) {
            // Each step must answer 200; the workflow tests show that skipping a phase is refused
            // with 400.
            assertEquals(200, changeView("ann", uuid, view).status);
        }
    }

    @Test
    public void viewingThePageRendersTheMacroAndJoinsTheViewer() throws Exception {
        int uuid = createRetro("ann", false, 0, 0, false, "");
        // Links the retro to page 1002 before the page carries its macro.
        rest("ann", "PUT", "/workflow/" + uuid, "1002");
        putOnPage(1002, uuid);
        assertEquals(uuid, framedUuid("ann", 1002));
        finish(uuid);
        // Replacing the page body with plain text removes the macro, so carl's view of the page
        // does not join him.
        call("ann", "POST", "/pages/editpage.action?pageId=1002", "<p>No retro here</p>");
        call("carl", "GET", "/pages/viewpage.action?pageId=1002", null);
        assertFalse(joined(uuid, CARL));
        // Once the macro is back, carl's view frames the retro and adds him to the session, even
        // though the retro has already reached result.
        putOnPage(1002, uuid);
        assertEquals(uuid, framedUuid("carl", 1002));
        assertTrue(joined(uuid, CARL));
        // With a macro that has no uuid parameter, the iframe on page 1002 carries 1002 as its
        // uuid.
        call("ann", "POST", "/pages/editpage.action?pageId=1002", "<ac:structured-macro ac:name=\"agile Retrospectives for Confluence\"/>");
        assertEquals(1002, framedUuid("carl", 1002));
        // A page id the host does not hold answers 404.
        assertEquals(404, call("carl", "GET", "/pages/viewpage.action?pageId=2001", null).status);
    }

    @Test
    public void templateGetsOneCopyPerPage() throws Exception {
        // A template with 4 votes per player and anonymous players, as the settings read back
        // below confirm.
        int template = createRetro("ann", true, 4, 2, true, "");
        putOnPage(1002, template);
        // The first view of a page holding a template frames a new retro rather than the template.
        // bob's later view reuses that copy, and page 1001 gets a copy of its own.
        int copy = framedUuid("ann", 1002);
        assertNotEquals(template, copy);
        assertEquals(copy, framedUuid("bob", 1002));
        putOnPage(1001, template);
        assertNotEquals(copy, framedUuid("ann", 1001));
        JsonObject settings = rest("ann", "GET", "/settings/" + copy, null).json().getAsJsonObject();
        assertFalse(settings.get("isTemplate").getAsBoolean());
        assertEquals(4, settings.get("votesPerPlayer").getAsInt());
        assertTrue(settings.get("anonymousPlayersAllowed").getAsBoolean());
        // The copy also takes over the template's columns, here Went wrong as the second column.
        assertEquals("Went wrong", settings.getAsJsonArray("columns").get(1).getAsJsonObject().get("content").getAsString());
        rest("ann", "PUT", "/workflow/" + copy, "1002");
        finish(copy);
        // bob viewed page 1002 earlier, so finishing the copy lists him among the users who
        // joined.
        assertTrue(joined(copy, BOB));
    }

    @Test
    public void exportsReportColumnsParticipantsAndActionItems() throws Exception {
        int uuid = startedRetro(0, 0, false);
        // carl joins on page 1001 so that his full name shows up in the participant table of the
        // export.
        HostClient.join("carl", CARL, uuid, 1001);
        changeView("ann", uuid, "think");
        // Exported before any action item exists, the pdf report shows the empty-list text.
        String empty = call("ann", "GET", "/pages/export.action?pageId=1001&type=pdf", null).body;
        assertTrue(empty.contains("There are no action items."));
        addIdea("ann", uuid, "Pairing", "C1");
        addIdea("bob", uuid, "Builds", "C2");
        changeView("ann", uuid, "group");
        changeView("ann", uuid, "vote");
        int pairing = groupOf(uuid, "Pairing");
        // Adds an action item to the Pairing group, assigns it to bob and marks it done. The
        // export renders this as [done] Pair daily - Bob Baker.
        rest("ann", "POST", "/group/" + pairing + "/actionitems?uuid=" + uuid + "&userKey=" + ANN, "{\"description\":\"Pair daily\"}");
        int item = SettingsResourceTest.actionItemId(uuid, pairing);
        rest("ann", "PUT", "/group/" + pairing + "/actionitems/" + item + "/assignee?uuid=" + uuid,
                "{\"userKey\":\"" + BOB + "\",\"name\":\"bob\",\"fullName\":\"Bob Baker\",\"imageURI\":\"\"}");
        rest("ann", "PUT", "/group/" + pairing + "/actionitems/" + item + "/togglecomplete?uuid=" + uuid + "&userKey=" + ANN, null);
        for (String type : new String[]{"pdf", "word", "html_export"}) {
            String report = call("ann", "GET", "/pages/export.action?pageId=1001&type=" + type, null).body;
            assertTrue(report.contains("<li style=\"color: #D0021B\">Went wrong</li>"));
            // Went wrong appears as a coloured list item but not as an h4 heading, while Went well
            // does get an h4.
            assertTrue(report.contains("<h4>Went well</h4>") && !report.contains("<h4>Went wrong</h4>"));
            assertTrue(report.contains("[done] Pair daily - Bob Baker"));
            assertTrue(report.contains("<td>Ann Archer</td>") && report.contains("<td>Carl Cooper</td>"));
            // Splitting on <tr> yields one more piece than there are rows, so this asserts exactly
            // two table rows.
            assertEquals(2, report.split("<tr>").length - 1);
        }
        // doc is not one of the three export types used above and is answered with 400.
        assertEquals(400, call("ann", "GET", "/pages/export.action?pageId=1001&type=doc", null).status);
    }

    @Test
    public void editorShowsTheRenewPlaceholderWithoutALicence() throws Exception {
        int uuid = createRetro("ann", false, 0, 0, false, "");
        putOnPage(1001, uuid);
        String editor = call("ann", "GET", "/pages/editpage.action?pageId=1001", null).body;
        // Captures the resource path of the placeholder image, served from the loopback address at
        // 590 by 197.
        Matcher image = Pattern.compile("src=\"http://127\\.0\\.0\\.1:\\d+/(download/resources/[^\"]+)\" width=\"590\" height=\"197\"").matcher(editor);
        assertTrue(image.find());
        assertTrue(image.group(1).endsWith("/images/macro-placeholder-renew.png"));
        // The captured resource path must itself be downloadable with 200.
        assertEquals(200, call("ann", "GET", "/" + image.group(1), null).status);
        // carl is refused the editor of page 1001 with 403.
        assertEquals(403, call("carl", "GET", "/pages/editpage.action?pageId=1001", null).status);
    }

    @Test
    public void migrationUploadsEveryRetroMappedOrFailsWhole() throws Exception {
        int uuid = startedRetro(0, 0, false);
        changeView("ann", uuid, "think");
        addIdea("bob", uuid, "Builds", "C2");
        changeView("ann", uuid, "group");
        changeView("ann", uuid, "vote");
        // bob votes once for the group holding his idea, which the upload reports as totalVotes 1.
        rest("bob", "POST", "/group/vote?uuid=" + uuid, "{\"group\":{\"id\":" + groupOf(uuid, "Builds") + "}}");
        // The migration is open to admin only; ann gets 403.
        assertEquals(403, call("ann", "POST", "/admin/migration?transferId=t-ann", null).status);
        JsonObject upload = JsonParser.parseString(call("admin", "POST", "/admin/migration?transferId=t-ok", null).body).getAsJsonObject();
        assertEquals("SUCCESS", upload.get("serverMigrationStatus").getAsString());
        // The upload lists every retro, so this loop picks the entry whose retroServerId equals
        // this retro's uuid.
        JsonObject retro = null;
        for (JsonElement migrated : upload.getAsJsonArray("retrospectives")) {
            if (migrated.getAsJsonObject().getAsJsonObject("serverMigration").get("retroServerId").getAsInt() == uuid) {
                retro = migrated.getAsJsonObject();
            }
        }
        assertEquals("5b10ac8d82e05b22cc7d4ef5", retro.get("createdBy").getAsString());
        assertEquals(2, retro.getAsJsonArray("columns").size());
        JsonObject issue = retro.getAsJsonArray("issues").get(0).getAsJsonObject();
        assertEquals("Builds", issue.get("title").getAsString());
        assertEquals(1, issue.get("totalVotes").getAsInt());
        assertEquals("5b10ac8d82e05b22cc7d4ef6", issue.getAsJsonArray("notes").get(0).getAsJsonObject().get("accountId").getAsString());
        JsonArray players = retro.getAsJsonArray("players");
        assertEquals(2, players.size());

        // Putting the retro into an unknown view makes the whole upload fail: the status is FAILED
        // and the list is empty, so not just this one retro is left out.
        changeView("ann", uuid, "unknown");
        JsonObject failed = JsonParser.parseString(call("admin", "POST", "/admin/migration?transferId=t-failed", null).body).getAsJsonObject();
        assertEquals("FAILED", failed.get("serverMigrationStatus").getAsString());
        assertEquals(0, failed.getAsJsonArray("retrospectives").size());
        rest("ann", "GET", "/workflow/reopen?uuid=" + uuid, null);
    }
}

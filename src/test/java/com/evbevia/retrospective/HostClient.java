package com.evbevia.retrospective;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import standin.Host;

/**
 * Starts the host stand-in once for the tests (in-memory database, free port, the sample data)
 * and calls it over HTTP as a signed-in sample user, whose password is the user name.
 */
public class HostClient {

    public static final String ADMIN = "8a7f808a0001";
    public static final String ANN = "8a7f808a0002";
    public static final String BOB = "8a7f808a0003";
    public static final String CARL = "8a7f808a0004";
    public static final String REST = "/rest/retros/1.0";

    private static Host host;
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    public static class Reply {
        public final int status;
        public final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public JsonElement json() {
            return JsonParser.parseString(body);
        }
    }

    public static synchronized Host host() throws Exception {
        if (host == null) {
            Properties settings = new Properties();
            settings.setProperty("standin.port", "0");
            settings.setProperty("standin.db", "jdbc:hsqldb:mem:tests");
            settings.setProperty("standin.migration", "target/test-migration");
            host = Host.start(settings);
        }
        return host;
    }

    /** Calls the host as the named user (null: anonymous), with a JSON body where one is given. */
    public static Reply call(String user, String method, String path, String body) throws Exception {
        return call(host(), user, method, path, body);
    }

    public static Reply call(Host host, String user, String method, String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(host.baseUrl() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .header("Content-Type", "application/json");
        if (user != null) {
            String credentials = Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8));
            request.header("Authorization", "Basic " + credentials);
        }
        HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
        return new Reply(response.statusCode(), response.body());
    }

    public static Reply rest(String user, String method, String path, String body) throws Exception {
        return call(user, method, REST + path, body);
    }

    /** Creates a retro in space TEAM with two columns and returns its uuid. */
    public static int createRetro(String user, boolean template, int votesPerPlayer, int votesPerCard, boolean anonymous, String moderator) throws Exception {
        return createRetro(user, "TEAM", template, votesPerPlayer, votesPerCard, anonymous, moderator);
    }

    public static int createRetro(String user, String space, boolean template, int votesPerPlayer, int votesPerCard, boolean anonymous, String moderator) throws Exception {
        String json = "{\"spaceKey\":\"" + space + "\",\"isTemplate\":" + template + ",\"votes_per_player\":" + votesPerPlayer
                + ",\"votes_per_card\":" + votesPerCard + ",\"anonymous_players\":" + anonymous + ",\"preset_moderator_user_key\":\""
                + moderator + "\",\"formatId\":1,\"columns\":[{\"content\":\"Went well\",\"color\":\"#7ED321\"},{\"content\":\"Went wrong\",\"color\":\"#D0021B\"}]}";
        return rest(user, "POST", "/settings", json).json().getAsInt();
    }

    /** Saves the page, as ann (an editor of pages 1001, 1002 and 2001), with the macro of each uuid. */
    public static void putOnPage(long pageId, int... uuids) throws Exception {
        StringBuilder body = new StringBuilder("<p>Retrospective</p>");
        for (int uuid : uuids) {
            body.append("<ac:structured-macro ac:name=\"agile Retrospectives for Confluence\">")
                    .append("<ac:parameter ac:name=\"agile-retrospectives-for-confluence-uuid\">").append(uuid)
                    .append("</ac:parameter></ac:structured-macro>");
        }
        assertEquals(200, call("ann", "POST", "/pages/editpage.action?pageId=" + pageId, body.toString()).status);
    }

    /** The user opens the page holding the retro, which joins them, and the board sends its heartbeat. */
    public static void join(String user, String userKey, int uuid, long pageId) throws Exception {
        assertEquals(200, call(user, "GET", "/pages/viewpage.action?pageId=" + pageId, null).status);
        rest(user, "POST", "/workflow/heartbeat?uuid=" + uuid + "&userKey=" + userKey, null);
    }

    /** A retro created by ann, linked to page 1001 and joined by ann and then bob, so ann moderates. */
    public static int startedRetro(int votesPerPlayer, int votesPerCard, boolean anonymous) throws Exception {
        int uuid = createRetro("ann", false, votesPerPlayer, votesPerCard, anonymous, "");
        rest("ann", "PUT", "/workflow/" + uuid, "1001");
        putOnPage(1001, uuid);
        join("ann", ANN, uuid, 1001);
        join("bob", BOB, uuid, 1001);
        return uuid;
    }

    public static Reply addIdea(String user, int uuid, String text, String column) throws Exception {
        return rest(user, "POST", "/ideas?uuid=" + uuid, "{\"idea\":\"" + text + "\",\"columnId\":\"" + column + "\"}");
    }

    /** The groups of the board; the first is the bucket of ungrouped ideas. */
    public static JsonArray groups(String user, int uuid) throws Exception {
        return rest(user, "GET", "/group?uuid=" + uuid, null).json().getAsJsonObject().getAsJsonArray("groupList");
    }

    public static JsonObject group(int uuid, int groupId) throws Exception {
        for (JsonElement group : groups("ann", uuid)) {
            if (group.getAsJsonObject().get("id").getAsInt() == groupId) {
                return group.getAsJsonObject();
            }
        }
        throw new AssertionError("no group " + groupId);
    }

    /** The id of the saved group holding the idea with this text. */
    public static int groupOf(int uuid, String idea) throws Exception {
        JsonArray groups = groups("ann", uuid);
        for (int i = 1; i < groups.size(); i++) {
            if (groups.get(i).toString().contains("\"idea\":\"" + idea + "\"")) {
                return groups.get(i).getAsJsonObject().get("id").getAsInt();
            }
        }
        throw new AssertionError("no group holds " + idea);
    }

    public static Reply changeView(String user, int uuid, String view) throws Exception {
        return rest(user, "PUT", "/workflow/change-view?uuid=" + uuid + "&viewName=" + view, null);
    }
}

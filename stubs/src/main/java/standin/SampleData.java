/*
 * Gson fills the lists from JSON, then index builds maps of host objects by name, key and id;
 * access checks scan the lists, so editing a page needs both an editors entry and sight of its
 * space.
 */
package standin;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUserImpl;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host stand-in: the people, groups, spaces and pages of the Confluence instance, read from a JSON
 * file (the sample data shipped in stubs/ unless a setting names another file).
 */
public class SampleData {

    static class UserData {
        String key;
        String name;
        String fullName;
        String password;
        String picture;
        String accountId;
        boolean deactivated;
    }

    static class GroupData {
        String name;
        List<String> members = new ArrayList<>();
    }

    static class SpaceData {
        String key;
        String name;
        List<String> users = new ArrayList<>();
        List<String> groups = new ArrayList<>();
    }

    static class PageData {
        long id;
        String space;
        String title;
        String body;
        List<String> editors = new ArrayList<>();
    }

    List<UserData> users = new ArrayList<>();
    List<GroupData> groups = new ArrayList<>();
    List<String> administrators = new ArrayList<>();
    List<SpaceData> spaces = new ArrayList<>();
    List<PageData> pages = new ArrayList<>();

    final transient Map<String, UserData> usersByName = new LinkedHashMap<>();
    final transient Map<String, ConfluenceUserImpl> confluenceUsers = new LinkedHashMap<>();
    final transient Map<String, Space> spacesByKey = new LinkedHashMap<>();
    final transient Map<Long, Page> pagesById = new LinkedHashMap<>();

    /** Reads the named file, or the sample data on the class path when the name is null. */
    static SampleData load(String file) throws IOException {
        try (InputStream in = file == null ? SampleData.class.getResourceAsStream("/sample-data.json") : Files.newInputStream(Paths.get(file))) {
            SampleData data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), SampleData.class);
            data.index();
            return data;
        }
    }

    private void index() {
        users.forEach(u -> {
            usersByName.put(u.name, u);
            confluenceUsers.put(u.name, new ConfluenceUserImpl(u.key, u.name, u.fullName));
        });
        spaces.forEach(s -> spacesByKey.put(s.key, new Space(s.key, s.name)));
        pages.forEach(p -> pagesById.put(p.id, new Page(p.id, spacesByKey.get(p.space), p.title, p.body)));
    }

    ConfluenceUserImpl userByKey(String key) {
        return users.stream().filter(u -> u.key.equals(key)).findFirst().map(u -> confluenceUsers.get(u.name)).orElse(null);
    }

    SpaceData space(String key) {
        return spaces.stream().filter(s -> s.key.equals(key)).findFirst().orElse(null);
    }

    PageData page(long id) {
        return pages.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    boolean isMember(String userName, String group) {
        return groups.stream().anyMatch(g -> g.name.equals(group) && g.members.contains(userName));
    }

    /** The people of a space are those it names and the members of the groups it names. */
    boolean canSee(String userName, String spaceKey) {
        SpaceData space = space(spaceKey);
        // A null user name or an unknown space key gives false before any list is searched.
        return userName != null && space != null
                && (space.users.contains(userName) || space.groups.stream().anyMatch(g -> isMember(userName, g)));
    }

    boolean canEdit(String userName, long pageId) {
        PageData page = page(pageId);
        return page != null && page.editors.contains(userName) && canSee(userName, page.space);
    }
}

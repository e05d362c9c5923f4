/*
 * Checks that equals, hashCode and sort order of GroupElement and SessionData agree, so hash sets
 * and sorted lists treat equal objects alike.
 */
package com.evbevia.retrospective;

import static org.junit.Assert.assertEquals;

import com.evbevia.retrospective.model.GroupElement;
import com.evbevia.retrospective.model.SessionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class ModelTest {

    private static SessionData session(String pageId) {
        SessionData session = new SessionData();
        session.setPageId(pageId);
        return session;
    }

    @Test
    public void groupsAndSessionsHashAndSortByWhatTheirEqualsReads() {
        List<GroupElement> groups = new ArrayList<>(List.of(new GroupElement(), new GroupElement("Team", new ArrayList<>())));
        groups.get(1).setVotes(2);
        // Only the second group has votes (2), and after sorting it comes first, ahead of the
        // default group.
        Collections.sort(groups);
        assertEquals("Team", groups.get(0).getDescription());
        // Two groups built from separate empty lists count as one set member, and so do two
        // sessions with the same page id.
        assertEquals(1, new HashSet<>(List.of(new GroupElement(new ArrayList<>()), new GroupElement(new ArrayList<>()))).size());
        assertEquals(1, new HashSet<>(List.of(session("1001"), session("1001"))).size());
    }
}

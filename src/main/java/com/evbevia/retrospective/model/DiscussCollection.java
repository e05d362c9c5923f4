/*
 * Holds the list of groups taken into discussion; the no-arg constructor starts it empty, and
 * setTopics replaces the list reference outright.
 */
package com.evbevia.retrospective.model;

import java.util.ArrayList;
import java.util.List;

public class DiscussCollection {

    private List<GroupElement> topics;

    public DiscussCollection() {
        topics = new ArrayList<>();
    }

    public List<GroupElement> getTopics() {
        return topics;
    }

    public void setTopics(List<GroupElement> topics) {
        this.topics = topics;
    }
}

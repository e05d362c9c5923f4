/*
 * Wraps a list of groups together with an optional total issue count; the count is stored as given
 * and never derived from the list.
 */
package com.evbevia.retrospective.model;

import java.util.ArrayList;
import java.util.List;

public class GroupCollection {

    private List<GroupElement> groupList;
    /**
     * Integer so it can be absent: it stays null after the no-arg and the one-argument
     * constructors.
     */
    private Integer totalIssues;

    public GroupCollection() {
        groupList = new ArrayList<>();
    }

    public GroupCollection(List<GroupElement> groupList) {
        this.groupList = groupList;
    }

    public GroupCollection(List<GroupElement> groupList, Integer totalIssues) {
        this.groupList = groupList;
        this.totalIssues = totalIssues;
    }

    public List<GroupElement> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<GroupElement> groupList) {
        this.groupList = groupList;
    }

    public Integer getTotalIssues() {
        return totalIssues;
    }

    public void setTotalIssues(Integer totalIssues) {
        this.totalIssues = totalIssues;
    }
}

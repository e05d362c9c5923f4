/*
 * Models one group of ideas as it moves through a session, with a description, a vote total,
 * per-user vote counts, voters, votes and action items. The constructor chosen sets the starting
 * state: the no-arg one leaves votes, ideas and userKeys null and grouped false, the ideas-only
 * one marks it ungrouped with zero votes, and the description one marks it grouped with zero
 * votes. The class annotation makes Jackson skip JSON properties that have no matching field.
 * Identity rests only on the grouped flag and the description, while ordering rests only on votes.
 */
package com.evbevia.retrospective.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupElement implements Comparable<GroupElement>{
    private int id;
    /**
     * All three constructors create this map empty, so it is null only if setVotesPerUser is
     * passed null.
     */
    private HashMap<String,Integer> votesPerUser;
    private String description;
    private List<ThinkElement> ideas;
    /**
     * Boxed Boolean that setGrouped can set to null; equals and hashCode go through Objects, so a
     * null here is compared and hashed without failing.
     */
    private Boolean grouped;
    private Integer votes;
    private List<ActionItem> actionItems;
    private Set<String> userKeys;
    private List<VoteElement> voteList;

    public GroupElement(){
        this.grouped = false;
        this.votesPerUser = new HashMap<>();
    }
    /**
     * The only constructor that takes a description; it marks the group as grouped and starts it
     * with no votes and an empty voter set.
     */
    public GroupElement(String decription, List<ThinkElement> ideas){
        this.description = decription;
        this.ideas = ideas;
        this.grouped = true;
        this.votes = 0;
        this.userKeys = new HashSet<>();
        this.votesPerUser = new HashMap<>();
    }
    public GroupElement(List<ThinkElement> ideas){
        this.ideas = ideas;
        this.grouped = false;
        this.votes = 0;
        this.userKeys = new HashSet<>();
        this.votesPerUser = new HashMap<>();
    }
    @Override
    public int compareTo(GroupElement ge) {
        // The arguments are swapped so that sorting puts the most votes first; 5 votes sorts
        // before 2. A null votes, as after the no-arg constructor, counts as 0.
        return Integer.compare(ge.getVotes() == null ? 0 : ge.getVotes(), votes == null ? 0 : votes);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ThinkElement> getIdeas() {
        return ideas;
    }

    public void setIdeas(List<ThinkElement> ideas) {
        this.ideas = ideas;
    }

    public void setGrouped(Boolean grouped) {
        this.grouped = grouped;
    }

    public Boolean isGrouped() {
        return this.grouped;
    }

    public Integer getVotes() {
        return votes;
    }

    public void setVotes(Integer votes) {
        this.votes = votes;
    }

    public List<ActionItem> getActionItems() {
        return actionItems;
    }

    public void setActionItems(List<ActionItem> actionItems) {
        this.actionItems = actionItems;
    }

    public Set<String> getUserKeys() {
        return userKeys;
    }

    public void setUserKeys(Set<String> userKeys) {
        this.userKeys = userKeys;
    }

    public HashMap<String, Integer> getVotesPerUser() {
        return votesPerUser;
    }

    public void setVotesPerUser(HashMap<String, Integer> votesPerUser) {
        this.votesPerUser = votesPerUser;
    }

    /**
     * Never returns null: the list is created on the first read, and a null stored through
     * setVoteList is replaced by a fresh empty list on the next read.
     */
    public List<VoteElement> getVoteList() {
        if(this.voteList == null){
            this.voteList = new ArrayList<VoteElement>(); 
        }
        return voteList;
    }

    public void setVoteList(List<VoteElement> voteList) {
        this.voteList = voteList;
    }
    
    /**
     * Two groups are equal when their grouped flags and descriptions match; ids, ideas and votes
     * play no part, so two ungrouped elements with null descriptions compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof GroupElement)) {
            return false;
        }
        GroupElement groupElement = (GroupElement) obj;
        if(!Objects.equals(groupElement.isGrouped(), this.grouped)){
            return false;
        }
        if(!Objects.equals(groupElement.getDescription(), this.description)){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Hashes the same two fields as equals. Either may be null, as equals allows.
        result = 31 * result + Objects.hashCode(this.description);
        result = 31 * result + Objects.hashCode(this.grouped);
        return result;
    }

}

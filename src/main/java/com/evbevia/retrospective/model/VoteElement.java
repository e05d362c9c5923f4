package com.evbevia.retrospective.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The votes one user gave a group, as stored in a VoteEntity row.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VoteElement {

    private int id;
    private String userKey;
    private int votes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }
}

/*
 * A mutable bean for one session participant. It holds identity fields (row id, user key, short
 * and full name, page, image) and four flags for connection, moderator role, readiness and
 * participation. No setter checks its input or links it to another field, so callers must keep the
 * fields consistent.
 */
package com.evbevia.retrospective.model;

/**
 * A participant of a session, as stored in a SessionUserEntity row.
 */
public class BaseUser {

    private int id;
    private String userKey;
    private String name;
    private String fullName;
    /**
     * The page is kept twice, as text and as a long. The two setters are independent, so setting
     * one leaves the other as it was and a caller must set both.
     */
    private String pageId;
    private long numericPageId;
    private String imageUri;
    private boolean connected;
    private boolean moderator;
    private boolean ready;
    private boolean participant;

    /**
     * Leaves every field at its Java default: the id and numeric page id are 0, strings are null
     * and all four flags are false.
     */
    public BaseUser() {
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public long getNumericPageId() {
        return numericPageId;
    }

    public void setNumericPageId(long numericPageId) {
        this.numericPageId = numericPageId;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isModerator() {
        return moderator;
    }

    public void setModerator(boolean moderator) {
        this.moderator = moderator;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isParticipant() {
        return participant;
    }

    public void setParticipant(boolean participant) {
        this.participant = participant;
    }
}

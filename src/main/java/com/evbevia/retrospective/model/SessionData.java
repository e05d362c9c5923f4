/*
 * Describes one retrospective session: its page id in string and numeric form, the current view
 * name, the participants, the moderator, a preset moderator key, a completion date string and
 * which discussion group is current. Identity is the string page id alone, and toString returns
 * that same id.
 */
package com.evbevia.retrospective.model;

import java.util.Objects;

public class SessionData {

    private String viewName;
    private String pageId;
    private long numericPageId;
    private String completionDate;
    private BaseUser[] baseUsers;
    /**
     * Index into the discussion groups, 0 until set; nothing here bounds it.
     */
    private int discussGroupIndex;
    private BaseUser moderator;
    private String presetModeratorUserKey;
    
    public SessionData() {
    }
    
    public void setDiscussGroupIndex(int discussGroupIndex) {
        this.discussGroupIndex = discussGroupIndex;
    }
    
    public int getDiscussGroupIndex() {
        return this.discussGroupIndex;
    }
    
    public void setCompletionDate(String completionDate){
        this.completionDate = completionDate;
    }
    
    public String getCompletionDate(){
        return this.completionDate;
    }
    
    public String getViewName() {
        return viewName;
    }
    
    public void setViewName(String name) {
        this.viewName = name;
    }

    public String getPageId() {
        return pageId;
    }
    
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * Stores the participant array as given; it is read back through getBaseUsers.
     */
    public void setParticipants(BaseUser[] users) {
        this.baseUsers = users;
    }
    
    public BaseUser[] getBaseUsers() {
        return this.baseUsers;
    }
 
    @Override
    public String toString() {
        return pageId;
    }    

    /**
     * Compares pageId with the other object's toString, so a session whose pageId is p1 equals any
     * other session with that id and also the plain String p1; pageId must be set before this is
     * called.
     */
    @Override
    public boolean equals(Object object) {
        return this.pageId.equals(object.toString());
    }

    /**
     * Hashes pageId, the one field equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.pageId);
    }

    public long getNumericPageId() {
        return numericPageId;
    }

    public void setNumericPageId(long numericPageId) {
        this.numericPageId = numericPageId;
    }

    public BaseUser getModerator() {
        return moderator;
    }

    public void setModerator(BaseUser moderator) {
        this.moderator = moderator;
    }

    public String getPresetModeratorUserKey() {
        return presetModeratorUserKey;
    }

    public void setPresetModeratorUserKey(String presetModeratorUserKey) {
        this.presetModeratorUserKey = presetModeratorUserKey;
    }
}

/*
 * Bundles a session, its settings and its group collection into one object for export, each held
 * by reference and replaceable through its setter.
 */
package com.evbevia.retrospective.model;

public class SessionExport {

    private SessionData sessionData;
    private GroupCollection groupCollection;
    private RetrosSettings retrosSettings;

    /**
     * The parameter order is session, settings, groups, which differs from the field order, so
     * callers must pass the group collection last.
     */
    public SessionExport(SessionData sessionData, RetrosSettings retrosSettings, GroupCollection groupCollection) {
        this.sessionData = sessionData;
        this.groupCollection = groupCollection;
        this.retrosSettings = retrosSettings;
    }


    public void setSessionData(SessionData sessionData) {
        this.sessionData = sessionData;
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public void setGroupCollection(GroupCollection groupCollection) {
        this.groupCollection = groupCollection;
    }

    public GroupCollection getGroupCollection() {
        return this.groupCollection;
    }

    public void setRetrosSettings(RetrosSettings retrosSettings) {
        this.retrosSettings = retrosSettings;
    }

    public RetrosSettings getRetrosSettings() {
        return this.retrosSettings;
    }
}

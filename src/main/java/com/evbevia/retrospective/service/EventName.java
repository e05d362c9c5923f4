/*
 * Lists the kinds of events as enum constants, covering topic and view changes, ideas, groups,
 * votes, users, logins, action items and a heartbeat.
 */
package com.evbevia.retrospective.service;

public enum EventName {
    CHANGE_TOPIC,
    CHANGE_VIEW,
    NEW_GROUP,
    DELETE_IDEA,
    DISCONNECTED_USER,
    IM_READY,
    NEW_IDEA,
    GROUP_IDEA,
    NEW_VOTE,
    NEW_MODERATOR,
    RESET_IM_READY,
    LOGIN_PROCESS,
    NEW_USER,
    SYNC_USER,
    SYNC_VIEW,
    SELF_LOGIN,
    ACTION_ITEM,
    HEARTBEAT
}

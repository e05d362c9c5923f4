/*
 * Carries the participants, the moderator and a preset moderator user key together, so one object
 * can be passed or returned as a unit. The constructor stores all three references exactly as
 * given, and each setter replaces one of them on its own.
 */
package com.evbevia.retrospective.dto;

import com.evbevia.retrospective.model.BaseUser;

public class BaseUserWithModerator {
    /**
     * The array reference is kept as passed, so changes the caller makes to that array show
     * through this object.
     */
    private BaseUser[] participants;
    private BaseUser moderator;
    private String presetModeratorUserKey;

    public BaseUserWithModerator(BaseUser[] participants, BaseUser moderator, String presetModeratorUserKey) {
        this.participants = participants;
        this.moderator = moderator;
        this.presetModeratorUserKey = presetModeratorUserKey;
    }

    public BaseUser[] getParticipants() {
        return participants;
    }

    public BaseUser getModerator() {
        return moderator;
    }

    public void setModerator(BaseUser moderator) {
        this.moderator = moderator;
    }

    public void setParticipants(BaseUser[] participants) {
        this.participants = participants;
    }

    public String getPresetModeratorUserKey() {
        return presetModeratorUserKey;
    }

    public void setPresetModeratorUserKey(String presetModeratorUserKey) {
        this.presetModeratorUserKey = presetModeratorUserKey;
    }
}

/*
 * Answers two separate moderator questions for a retrospective session, returning false rather
 * than throwing when data is missing. The preset check compares the current user key with the
 * moderator key fixed in the retro settings, where the DYNAMIC_MODERATOR marker means there is no
 * fixed moderator. The live check builds the current user from the Confluence user and compares
 * that user with the moderator found in the session's participant data from SessionDataService.
 */
package com.evbevia.retrospective.securityControl;

import com.evbevia.retrospective.dto.BaseUserWithModerator;
import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.model.User;
import com.evbevia.retrospective.service.RetrospectiveUserService;
import com.evbevia.retrospective.service.SessionDataService;
import com.evbevia.retrospective.service.SettingsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ModeratorValidator {
    private final SessionDataService _sessionDataService;
    private final RetrospectiveUserService _retrospectiveUserService;
    private final SettingsService _settingsService;

    @Autowired
    public ModeratorValidator(final SessionDataService sessionDataService, final RetrospectiveUserService retrospectiveUserService, final SettingsService settingsService) {
        _sessionDataService = sessionDataService;
        _retrospectiveUserService = retrospectiveUserService;
        _settingsService = settingsService;
    }

    /**
     * A null or empty current key returns false before the preset key is read, so a blank preset
     * can never be matched by a blank key. The DYNAMIC_MODERATOR test runs before the comparison,
     * so it returns false even for a user whose key equals that marker.
     */
    public boolean isCurrentUserPresetModeratorForRetro(final long sessionId) {
        final RetrosSettings retrosSettings = _settingsService.getRetrosSettingsById(sessionId);

        final String userKey = _retrospectiveUserService.getCurrentUserKey();
        if (userKey != null && !userKey.isEmpty()) {
            if (RetrosSettings.DYNAMIC_MODERATOR.equals(retrosSettings.getPresetModeratorUserKey())) {
                return false;
            } else {
                return userKey.equals(retrosSettings.getPresetModeratorUserKey());
            }
        } else {
            return false;
        }
    }

    public boolean isCurrentUserModeratorForRetro(final long sessionId) {
        // Both the built user and its key must be non-null; either missing gives false without
        // querying the session.
        final User currentUser = _retrospectiveUserService.makeRetrospectiveUser(_retrospectiveUserService.getConfluenceUser());
        if (currentUser != null && currentUser.getUserKey() != null) {
            // The moderator here comes from session participant data rather than from
            // RetrosSettings, and null is passed as the second argument of getSessionParticipants.
            final BaseUserWithModerator participantsWithModerator = _sessionDataService.getSessionParticipants(sessionId, null);
            // A session with no moderator assigned has nobody who passes this check.
            if (participantsWithModerator.getModerator() == null) {
                return false;
            } else {
                return currentUser.getUserKey().equals(participantsWithModerator.getModerator().getUserKey());
            }
        } else {
            return false;
        }
    }

}

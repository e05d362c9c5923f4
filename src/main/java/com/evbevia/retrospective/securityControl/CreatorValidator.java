/*
 * Decides whether a user counts as the creator of a retrospective by comparing a user key with the
 * creator key stored in that retrospective's settings, which are loaded through SettingsService.
 * The current-user variant takes the key from RetrospectiveUserService and delegates to the same
 * comparison, so both paths follow one rule: a blank stored creator key lets every caller through.
 */
package com.evbevia.retrospective.securityControl;

import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.service.RetrospectiveUserService;
import com.evbevia.retrospective.service.SettingsService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CreatorValidator {

    private final SettingsService _settingsService;
    private final RetrospectiveUserService _retrospectiveUserService;

    @Autowired
    public CreatorValidator(final SettingsService settingsService, final RetrospectiveUserService retrospectiveUserService) {
        _settingsService = settingsService;
        _retrospectiveUserService = retrospectiveUserService;
    }


    /**
     * The uuid is used directly as the settings id. Matching uses String.equals, so it is exact
     * and case-sensitive, and a null userKey never matches a non-blank creator key.
     */
    public boolean isUserCreatorForRetro(final long uuid, final String userKey) {
        final RetrosSettings retrosSettings = _settingsService.getRetrosSettingsById(uuid);

        // StringUtils.isBlank treats null, "" and whitespace-only keys alike, so a creator key of
        // "  " also opens the check to all users.
        if (StringUtils.isBlank(retrosSettings.getCreatorUserKey())) {
            // No creator recorded for this retro: any user is accepted
            return true;
        } else {
            final String creatorUserKey = retrosSettings.getCreatorUserKey();

            return creatorUserKey.equals(userKey);
        }
    }

    public boolean isCurrentUserCreatorForRetro(final long uuid) {
        return isUserCreatorForRetro(uuid, _retrospectiveUserService.getCurrentUserKey());
    }
}

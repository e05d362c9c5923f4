/*
 * Rejects a user key that is null or whitespace-only with BAD_REQUEST. Otherwise it asks
 * RetrospectiveUserService for the matching user and rejects with NOT_FOUND when none comes back.
 */
package com.evbevia.retrospective.securityControl;

import com.evbevia.retrospective.exception.FourHundredException;
import com.evbevia.retrospective.model.User;
import com.evbevia.retrospective.service.RetrospectiveUserService;

import java.util.Objects;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UserValidator {

    private final Logger LOG = LoggerFactory.getLogger(UserValidator.class);
    private final RetrospectiveUserService _retrospectiveUserService;

    public UserValidator(final RetrospectiveUserService retrospectiveUserService) {
        _retrospectiveUserService = retrospectiveUserService;
    }

    public void validateUserKey(final String userKey) throws FourHundredException {
        // Because of trim(), a key of "  " counts as empty, and a null or blank key never reaches
        // the service lookup.
        if (userKey == null || userKey.trim().isEmpty()) {
            LOG.error("[agile-retrospectives-for-confluence] Empty or null userKey provided.");
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }

        // Only a non-null result counts as a valid user, so returning normally means the key
        // resolved to one.
        final User validUser = _retrospectiveUserService.getValidUserFromUserKey(userKey);

        if (Objects.isNull(validUser)) {
            LOG.error("[agile-retrospectives-for-confluence] No existing Confluence user for key: " + userKey);
            throw new FourHundredException(Response.Status.NOT_FOUND);
        }
    }

}

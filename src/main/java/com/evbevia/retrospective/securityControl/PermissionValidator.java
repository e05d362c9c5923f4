/*
 * Guards retrospective operations by checking what the current Confluence user may see and edit,
 * and signals denial with PermissionRevokedException or a FourHundredException carrying an HTTP
 * status. Read checks rely on ContentService and SpaceService returning null for content the
 * caller cannot view. Retro-based checks first load RetrosSettingsEntity through Active Objects to
 * find the linked page id. The edit check chains three gates: the page must be readable,
 * PermissionManager must grant EDIT on the Page loaded through PageManager, and OperationService
 * must list an UPDATE operation for it. A separate check requires application-wide ADMINISTER.
 */
package com.evbevia.retrospective.securityControl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.model.permissions.OperationCheckResult;
import com.atlassian.confluence.api.model.permissions.OperationKey;
import com.atlassian.confluence.api.model.permissions.Target;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.api.service.content.SpaceService;
import com.atlassian.confluence.api.service.permissions.OperationService;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.user.User;
import com.evbevia.retrospective.exception.FourHundredException;
import com.evbevia.retrospective.exception.PermissionRevokedException;
import com.evbevia.retrospective.model.entity.RetrosSettingsEntity;

import java.lang.reflect.Method;
import java.util.Optional;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PermissionValidator {

    @ConfluenceImport
    private final ContentService contentService;
    @ConfluenceImport
    private final SpaceService spaceService;
    @ComponentImport
    private final ActiveObjects activeObjects;
    @ConfluenceImport
    private final PermissionManager permissionManager;
    @ConfluenceImport
    private final PageManager pageManager;
    @ConfluenceImport
    private final OperationService operationService;

    private final Logger LOG = LoggerFactory.getLogger(PermissionValidator.class);

    @Autowired
    public PermissionValidator(
            final ContentService contentService,
            final SpaceService spaceService,
            final ActiveObjects activeObjects,
            final PermissionManager permissionManager,
            final OperationService operationService,
            final PageManager pageManager) {
        this.contentService = contentService;
        this.spaceService = spaceService;
        this.activeObjects = activeObjects;
        this.permissionManager = permissionManager;
        this.operationService = operationService;
        this.pageManager = pageManager;
    }

    /**
     * Checks visibility only. A page that does not exist and one the current user cannot view both
     * come back as null, and both end in PermissionRevokedException rather than a status-coded
     * error.
     */
    public void validatePagePermission(final long pageId) throws FourHundredException {


        Content page = contentService.find()
                .withType(ContentType.PAGE)
                .withId(ContentId.of(pageId))
                .fetchOrNull();
        if (page == null) {
            LOG.error("[agile-retrospectives-for-confluence] - no page - pageId: {}", pageId);
            throw new PermissionRevokedException();
        }
    }

    /**
     * Uses the same pattern for spaces, looked up by key: a space that is absent or hidden from
     * the user ends in PermissionRevokedException.
     */
    public void validateSpacePermission(final String spaceKey) throws FourHundredException {
        Space space = spaceService.find()
                .withKeys(spaceKey)
                .fetchOrNull();
        if (space == null) {
            LOG.error("[agile-retrospectives-for-confluence] - no space - spaceKey: {}", spaceKey);
            throw new PermissionRevokedException();
        }
    }

    /**
     * A missing entity and a missing page id both give NOT_FOUND before any Confluence lookup;
     * only a retro linked to a page reaches the visibility check.
     */
    public void validatePagePermissionByRetroId(final int retroId) throws FourHundredException {
        RetrosSettingsEntity retrosSettingsEntity = activeObjects.get(RetrosSettingsEntity.class, retroId);
        if (retrosSettingsEntity == null) {
            LOG.error("[agile-retrospectives-for-confluence] - no entity - retroId: {}", retroId);
            throw new FourHundredException(Response.Status.NOT_FOUND);
        }

        Long pageId = retrosSettingsEntity.getPageId();
        if (pageId == null) {
            LOG.error("[agile-retrospectives-for-confluence] - no page - retroId: {}", retroId);
            throw new FourHundredException(Response.Status.NOT_FOUND);
        }

        validatePagePermission(pageId);
    }

    /**
     * Lenient variant: a retro with no linked page passes, while an absent entity still fails. For
     * example, an entity whose pageId is null returns normally.
     */
    public void validatePagePermissionsIfExistsByRetroId(final int retroId) throws FourHundredException {
        RetrosSettingsEntity retrosSettingsEntity = activeObjects.get(RetrosSettingsEntity.class, retroId);
        if (retrosSettingsEntity == null) {
            LOG.error("[agile-retrospectives-for-confluence] - no entity - retroId: {}", retroId);
            throw new FourHundredException(Response.Status.NOT_FOUND);
        }

        Long pageId = retrosSettingsEntity.getPageId();
        if (pageId != null)
            validatePagePermission(pageId);
    }

    /**
     * Edit rights on the supplied page are checked first, so a caller without them gets FORBIDDEN
     * even when the retro id does not exist. After that, the page must match the one stored for
     * the retro, and a retro with no stored page accepts any editable page. For example, stored 42
     * and supplied 43 give FORBIDDEN.
     */
    public void validatePageEditPermissionByRetroId(final int retroId, final Long pageId) throws FourHundredException {

        validateEditPagePermission(pageId);
        RetrosSettingsEntity retrosSettingsEntity = activeObjects.get(RetrosSettingsEntity.class, retroId);
        if (retrosSettingsEntity == null) {
            LOG.error("[agile-retrospectives-for-confluence] - no entity - retroId: {} pageId: {}", retroId, pageId);
            throw new FourHundredException(Response.Status.NOT_FOUND);
        }

        Long savedPageId = retrosSettingsEntity.getPageId();
        if (savedPageId != null && !savedPageId.equals(pageId)) {
            LOG.error("[agile-retrospectives-for-confluence] - pageId doesn't match - retroId: {} pageId: {}", retroId, pageId);
            throw new FourHundredException(Response.Status.FORBIDDEN);
        }

    }

    /**
     * Each of the three gates described above fails with FORBIDDEN, and the read-only transaction
     * spans all of the lookups.
     */
    @Transactional(readOnly = true)
    public void validateEditPagePermission(long pageId) throws FourHundredException {
        // A page that cannot be fetched is treated as not editable.
        Content page = contentService.find(
                new Expansion("space"),
                new Expansion("history"),
                new Expansion("ancestors"),
                new Expansion("container"),
                new Expansion("version"))
                .withType(ContentType.PAGE)
                .withId(ContentId.of(pageId))
                .fetchOrNull(); // this method will return null if the given ID is not found or the user cannot read the given page
        if (page == null) {
            LOG.error("[agile-retrospectives-for-confluence] - no page - pageId: {}", pageId);
            throw new FourHundredException(Response.Status.FORBIDDEN);
        }

        // PermissionManager works on the Page object, so the id of the fetched API Content is
        // resolved back to a Page through PageManager.
        Page confluencePage = this.pageManager.getPage(page.getId().asLong());
        // Starts false, so every failure path in the lookups below ends in the FORBIDDEN that
        // follows.
        boolean hasPermission = false;
        try {
            // Use the ConfluenceUser overload when available, otherwise fall back to the User overload via reflection
            permissionManager.getClass().getMethod("hasPermission", ConfluenceUser.class, Permission.class, Object.class);

            // This line is reached only when the ConfluenceUser overload exists, and it calls that
            // overload directly with EDIT on the page.
            hasPermission = permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.EDIT, confluencePage);
            LOG.info("[agile-retrospectives-for-confluence] -  class ConfluenceUser - PageId: {} hasPermission: {}", pageId, hasPermission);
        }
        catch (NoSuchMethodException e) {
            LOG.info("[agile-retrospectives-for-confluence] - method not found hasPermission with Confluence User", pageId, hasPermission);
            try {
                // The fallback looks up the User-typed overload and invokes it reflectively with
                // the same user, EDIT and page. Any failure here is logged and leaves
                // hasPermission false.
                Method hasPermissionMethod = permissionManager.getClass().getMethod("hasPermission", User.class, Permission.class, Object.class);
                hasPermission = (Boolean) hasPermissionMethod.invoke(permissionManager, AuthenticatedUserThreadLocal.get(), Permission.EDIT, confluencePage);
                LOG.info("[agile-retrospectives-for-confluence] - class User - PageId: {} hasPermission: {}", pageId, hasPermission);
            }
            catch (Exception ex) {
                LOG.error("[agile-retrospectives-for-confluence] - class User - PageId: {} hasPermission: {}", pageId, hasPermission);
                ex.printStackTrace();
            }
        }

         catch (Exception e) {
            // Any other exception from the probe or the direct call is logged instead of
            // propagating, so the method then denies access.
            LOG.error("[agile-retrospectives-for-confluence] - pageId: {} hasPermission: {}", pageId, hasPermission);
            e.printStackTrace();
        }

        if (!hasPermission) {
            LOG.error("[agile-retrospectives-for-confluence] - user has no edit permissions - pageId: {}", pageId);
            throw new FourHundredException(Response.Status.FORBIDDEN);
        }

        // Even with EDIT granted, the page must also offer UPDATE among the operations
        // OperationService reports for it. Only whether a match exists matters.
        Optional<OperationCheckResult> updateOperation = operationService.getAvailableOperations(Target.forModelObject(page)).stream()
                .filter((operationCheckResult) -> operationCheckResult.getOperationKey().equals(OperationKey.UPDATE))
                .findFirst();

        if (!updateOperation.isPresent()) throw new FourHundredException(Response.Status.FORBIDDEN);

    }

    /**
     * Returns normally for a user who holds ADMINISTER on the whole application; any other user
     * gets FORBIDDEN.
     */
    public void isConfluenceAdmin() throws FourHundredException {
        ConfluenceUser cUser = AuthenticatedUserThreadLocal.get();
        if (!permissionManager.hasPermission(cUser, Permission.ADMINISTER, PermissionManager.TARGET_APPLICATION)) {
            throw new FourHundredException(Response.Status.FORBIDDEN);
        }
    }

}

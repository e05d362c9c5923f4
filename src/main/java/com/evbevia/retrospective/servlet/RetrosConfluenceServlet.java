/*
 * Renders the main retrospective view for one session. The uuid request parameter selects the
 * stored session data and settings, which fill the body template's context along with the current
 * user's key, the license state and fixed asset timestamps. A missing session ends the request
 * with a ServletException. Completion state comes from the session's view name and its completion
 * date.
 */
package com.evbevia.retrospective.servlet;

import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.model.SessionData;
import com.evbevia.retrospective.service.SessionDataService;
import com.evbevia.retrospective.service.SettingsService;
import com.evbevia.retrospective.version.LicenseProperties;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.encoder.Encode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A servlet that allows us to display the main Retros Service View
 */
@Scanned
public class RetrosConfluenceServlet extends HttpServlet
{

    private final SettingsService settingsService;

    private final SessionDataService sessionDataService;

    private final Logger LOG = LoggerFactory.getLogger(RetrosConfluenceServlet.class);
    private static final String BODY_TEMPLATE = "templates/body.vm";

    /**
     * Keys under which values are placed in the Velocity context for the body template.
     */
    private static final String USER_KEY = "userKey";
    private static final String PAGE_ID = "pageId";
    private static final String UUID = "uuid";
    private static final String VALID_LICENSE = "validLicense";
    private static final String SESSION_COMPLETED = "sessionCompleted";
    private static final String COMPLETION_DATE = "completionDate";
    private static final String TIMESTAMP = "timestamp";
    private static final String TIMESTAMPCSS = "timestampcss";
    private static final String TIMESTAMPJS = "timestampjs";
    private static final String PRESET_MODERATOR = "presetModerator";
    private static final String IS_REOPENED = "isReopened";

    /**
     * Internal to the servlet licenseManager to check the service plugin status.
     */
    @ComponentImport
    private final PluginLicenseManager licenseManager;

    @Inject
    public RetrosConfluenceServlet(PluginLicenseManager licenseManager, SessionDataService sessionDataService, SettingsService settingsService)
    {
        this.licenseManager = licenseManager;
        this.sessionDataService = sessionDataService;
        this.settingsService = settingsService;
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException
    {
        // Both parameters are read unchanged from the request; only pageId is HTML-encoded before
        // it enters the template context.
        final String uuid = req.getParameter("uuid");
        final String pageId = req.getParameter("pageId");
        String contextPath = req.getContextPath();
        LOG.info("[agile-retrospectives-for-confluence] - PageId: {} UUID: {}", pageId, uuid);

        // A missing or non-numeric uuid makes parseLong throw NumberFormatException before any
        // lookup.
        long retroId = Long.parseLong(uuid);
        SessionData sessionData = sessionDataService.getSessionDataByUUID(retroId);
        RetrosSettings retrosSettings = settingsService.getRetrosSettingsById(retroId);
        LOG.info("[agile-retrospectives-for-confluence] - retrosSettingsId {} pageId {} uuid {}", retrosSettings.getId(), pageId, uuid);

        // Without session data there is no view name or completion date to render, so the request
        // fails here.
        if (sessionData == null) {
            LOG.error("[agile-retrospectives-for-confluence] - Error retrieving and creating new session data with pageId {} and uuid {}", pageId, uuid);
            throw new ServletException("The retrospective session can't be found");
        }

        Map contextMap = MacroUtils.defaultVelocityContext();
        // Encoded for HTML because the value comes directly from the request.
        contextMap.put(PAGE_ID, Encode.forHtml(pageId));
        // The key is read from the current authenticated user; an anonymous visitor has none and
        // gets an empty key.
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        contextMap.put(USER_KEY, user == null ? "" : user.getKey().getStringValue());
        contextMap.put(VALID_LICENSE, isLicenseValid());
        contextMap.put(UUID, uuid);
        // The session counts as completed only when its view name is exactly "result".
        contextMap.put(SESSION_COMPLETED, sessionData.getViewName().equals("result"));
        // These fixed strings match the ones used in the other servlets; the CSS and JS entries
        // add file suffixes.
        contextMap.put(TIMESTAMP, "1767724476122");
        contextMap.put(TIMESTAMPCSS, "1767724476122.css");
        contextMap.put(TIMESTAMPJS, "1767724476122.js");
        // A session with a non-empty completion date gets that date and isReopened true; a null or
        // empty one gets "" and false.
        contextMap.put(COMPLETION_DATE, getCompletionDate(sessionData));
        // Preset moderator user key from the settings, passed to the template unchanged.
        contextMap.put(PRESET_MODERATOR, retrosSettings.getPresetModeratorUserKey());
        contextMap.put(IS_REOPENED, isReopened(sessionData));
        contextMap.put("contextPath", contextPath);

        resp.getWriter().write(VelocityUtils.getRenderedTemplate(BODY_TEMPLATE, contextMap));
    }

    private boolean isLicenseValid(){
        // With licensing enabled, the license is valid only if one is defined and it carries no
        // error; with licensing disabled, every request is treated as licensed.
        if(LicenseProperties.enabled){
            return licenseManager.getLicense().isDefined() && !((PluginLicense) licenseManager.getLicense().get()).getError().isDefined();
        } else {
            return true;
        }
    }

    /**
     * Turns a null completion date into an empty string, so the template always receives a string.
     */
    private String getCompletionDate(SessionData sessionData){
        String date = sessionData.getCompletionDate();
        if (date == null || date.isEmpty()) {
            return "";
        } else {
            return date;
        }
    }

    /**
     * True whenever a completion date is recorded; both null and "" give false.
     */
    private boolean isReopened(SessionData sessionData){
        String completionDate = sessionData.getCompletionDate();
        return completionDate != null && !completionDate.isEmpty();
    }
}

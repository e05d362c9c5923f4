package com.evbevia.retrospective.listener;

import com.atlassian.confluence.event.events.content.page.PageViewEvent;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUserImpl;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.evbevia.retrospective.service.SessionDataService;
import com.evbevia.retrospective.service.SettingsService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of the listener that keeps track of currently viewing participants
 */
@Component
public class UserJoinListener implements DisposableBean {
    private static final Logger LOGGER = Logger.getLogger(UserJoinListener.class.getName());
    /**
     * Plain substring searched in the page body to decide whether the page holds the macro at all.
     */
    private static final String MACRO_NAME = "agile Retrospectives for Confluence";

    private final SessionDataService sessionDataService;
    private final EventPublisher eventPublisher;
    private final UserAccessor userAccessor;
    private final SettingsService settingsService;

    @Autowired
    public UserJoinListener(
            @ComponentImport EventPublisher eventPublisher,
            @ComponentImport UserAccessor userAccessor,
            SessionDataService sessionDataService,
            SettingsService settingsService
    ) {
        this.userAccessor = userAccessor;
        this.eventPublisher = eventPublisher;
        this.sessionDataService = sessionDataService;
        this.settingsService = settingsService;

        // Registered here and unregistered in destroy, so events arrive only while the bean is
        // alive.
        eventPublisher.register(this);
    }

    /**
     * Method that receives the page view event and allocates the user in a page
     *
     * @param pageViewEvent PageViewEvent
     */
    @EventListener
    public void userJoinEvent(PageViewEvent pageViewEvent) {
        //If macro in the page, add the user to the session, else ignore the user connection
        if (isMacroInPage(pageViewEvent)) {

            // Each macro instance found on the page gets its own session, keyed by its uuid.
            Long[] macroUUIDs = searchForMacroUUIDs(pageViewEvent);
            long key = pageViewEvent.getPage().getId();

            for (Long macroUUID : macroUUIDs) {
                // When a retro template is linked to this page and uuid, the user joins the
                // template's session instead of the uuid's.
                Long retroTemplateId = settingsService.searchRetroTemplate(key, macroUUID);
                if (retroTemplateId != null) {
                    addParticipant(retroTemplateId);

                } else {
                    addParticipant(macroUUID);

                }
            }

            // If macroUUIDs is empty it confirms that the user is viewing
            // a page with an old instance of the macro or a page which macro was removed.
            // As a result it attach the user in the session with the id equals to the pageId
            if (macroUUIDs.length == 0) {
                addParticipant(key);
            }
        }
    }

    /**
     * Creates or re-use an existing session given the uuid.
     */
    private void addParticipant(long key) {
        //Create a new session or get the existing one
        sessionDataService.getSessionDataByUUID(key);
        // The cast expects the authenticated user to be a ConfluenceUserImpl. Its key string marks
        // the user as connected under the same key the session was created with. An anonymous
        // visitor has no user and joins no session.
        ConfluenceUserImpl confluenceUser = getConfluenceUser();
        if (confluenceUser == null) {
            return;
        }
        //Register the user being in a page
        sessionDataService.getUserByPageIdOrCreate(key);
        //Update user status to connected
        sessionDataService.setUserAsConnected(confluenceUser.getKey().getStringValue(), key);
    }

    /**
     * Helper to search uuids that belong to the retros template, parse
     * the page content and looking for uuids / pageIds based on the parameter
     */
    Long[] searchForMacroUUIDs(PageViewEvent pageViewEvent) {
        String pageContent = getPageContent(pageViewEvent);
        // A quick substring check runs first, and the regex runs only when the parameter name
        // occurs.
        boolean containsUuid = pageContent.contains("agile-retrospectives-for-confluence-uuid");

        if (!containsUuid) {
            return new Long[0];

        } else {
            // parameter with "agile-retrospectives-for-confluence-uuid"
            Pattern patt = Pattern.compile("<ac:parameter ac:name=\"agile-retrospectives-for-confluence-uuid\">([0-9]*)</ac:parameter>");
            Matcher matcher = patt.matcher(pageContent);
            List<Long> uuids = new ArrayList<>();
            // A failed parse, such as an empty match or a value above Long.MAX_VALUE, is logged
            // and ends the scan. Uuids parsed before it are still returned.
            try {

                while (matcher.find()) {
                    uuids.add(Long.parseLong(matcher.group(1)));
                }

            } catch (Exception ex) {
                LOGGER.warning(ex.getMessage());
            }
            // Keeps page order and duplicates, so a uuid that appears twice is processed twice.
            return uuids.toArray(new Long[uuids.size()]);
        }
    }

    //It allows us to isolate the call of the method
    String getPageContent(PageViewEvent pageViewEvent) {
        return pageViewEvent.getPage().getBodyContent().getBody();
    }

    //It allows us to isolate the call of the method and to have a more readable code
    boolean isMacroInPage(PageViewEvent pageViewEvent) {
        return getPageContent(pageViewEvent).contains(MACRO_NAME);
    }

    //It allows us to isolate the call of the method
    ConfluenceUserImpl getConfluenceUser() {
        return (ConfluenceUserImpl) AuthenticatedUserThreadLocal.get();
    }

    /**
     * Method that is called when the bean is destroyed
     *
     * @throws Exception in case of error generating the destroy
     */
    public void destroy() throws Exception {
        // Pairs with the register call in the constructor.
        eventPublisher.unregister(this);
    }
}

/*
 * REST endpoints under /workflow that drive a live retrospective session: starting it, handing
 * over the moderator role, moving between views, tracking presence and readiness, stepping through
 * discussion topics, reopening, checking expiry and exporting. Most endpoints first run a
 * PermissionValidator check on the page or retro. Where the action is restricted, a moderator or
 * creator check follows, and only then are the services called, which hold the shared session
 * state. View changes are gated by isValidStepTransition, and expiry is decided by
 * verifyRetroAvailability, which compares the stored completion date with getCurrentDate.
 */
package com.evbevia.retrospective.rest;

import com.google.gson.Gson;
import com.evbevia.retrospective.exception.FourHundredException;
import com.evbevia.retrospective.model.GlobalSettings;
import com.evbevia.retrospective.model.GroupCollection;
import com.evbevia.retrospective.model.GroupElement;
import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.model.SessionData;
import com.evbevia.retrospective.model.SessionExport;
import com.evbevia.retrospective.model.ThinkElement;
import com.evbevia.retrospective.securityControl.CreatorValidator;
import com.evbevia.retrospective.securityControl.ModeratorValidator;
import com.evbevia.retrospective.securityControl.PermissionValidator;
import com.evbevia.retrospective.service.ConfigureService;
import com.evbevia.retrospective.service.GroupService;
import com.evbevia.retrospective.service.SessionDataService;
import com.evbevia.retrospective.service.SettingsService;
import com.evbevia.retrospective.service.ThinkService;
import com.evbevia.retrospective.util.DateUtil;
import com.evbevia.retrospective.util.PayloadValidationHelper;
import com.evbevia.retrospective.util.SanitizationUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;

@Path("/workflow")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON})
@Component
public class WorkflowResource {

    private final Logger LOG = LoggerFactory.getLogger(WorkflowResource.class);
    private static final Gson GSON = new Gson();
    private final ThinkService thinkService;
    private final GroupService groupService;
    private final SettingsService settingsService;
    private final SessionDataService sessionDataService;
    private final ModeratorValidator _moderatorValidator;
    private final CreatorValidator _creatorValidator;
    private final PermissionValidator permissionValidator;
    private final ConfigureService configureService;

    @Autowired
    public WorkflowResource(SessionDataService sessionDataService,
                            ThinkService thinkService,
                            GroupService groupService,
                            SettingsService settingsService,
                            ModeratorValidator moderatorValidator,
                            CreatorValidator creatorValidator,
                            PermissionValidator permissionValidator,
                            ConfigureService configureService) {
        this.sessionDataService = sessionDataService;
        this.thinkService = thinkService;
        this.groupService = groupService;
        this.settingsService = settingsService;
        this._moderatorValidator = moderatorValidator;
        this._creatorValidator = creatorValidator;
        this.permissionValidator = permissionValidator;
        this.configureService = configureService;
    }


    @PUT
    @Path("/{retroId}")
    public Response initSettings(@PathParam("retroId") int retroId, @RequestBody long pageId) throws FourHundredException{
        permissionValidator.validatePagePermission(pageId);
        settingsService.initSettings(retroId, pageId);
        GlobalSettings globalSettings = configureService.getGlobalSettings();
        return Response.ok(GSON.toJson(globalSettings)).build();
    }

    @PUT
    @Path("/set-moderator")
    public Response setModerator(@DefaultValue("") @QueryParam("userKey") String userKey,
                                 @QueryParam("uuid") int uuid,
                                 @DefaultValue("") @QueryParam("prevMod") String prevModUserKey) throws FourHundredException{
        permissionValidator.validatePagePermissionByRetroId(uuid);
        PayloadValidationHelper.validateNotEmptyString(userKey);
        // Only the current moderator may hand the role over. Anyone else gets a 403 response that
        // is returned directly rather than thrown.
        if(!_moderatorValidator.isCurrentUserModeratorForRetro(uuid)){
            return Response.status(Response.Status.FORBIDDEN).build();
        }else{
            sessionDataService.setModerator(userKey, uuid);
        }
        return Response.ok().build();
    }

    @PUT
    @Path("/change-view")
    public Response changeView(@QueryParam("uuid") int uuid, @DefaultValue("") @QueryParam("viewName") String viewName) throws FourHundredException{
        permissionValidator.validatePagePermissionByRetroId(uuid);
        if(!_moderatorValidator.isCurrentUserModeratorForRetro(uuid)){
            throw new FourHundredException(Response.Status.FORBIDDEN);
        }
        // The view name is escaped before the transition check, so the comparisons against
        // "think", "vote" and the other literals run on the escaped value.
        viewName = SanitizationUtil.escapeHtml(viewName);
        SessionData sessionData = sessionDataService.getSessionDataByUUID(uuid);
        // Checks run in a fixed order: page permission, then moderator (403), then transition
        // validity (400). The session data is read only after the caller has passed both
        // permission checks.
        if (!isValidStepTransition(sessionData, viewName)) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        // Entering the vote step first hands the current ideas to processNonGroupedIdeas, so ideas
        // outside any group are processed before voting starts.
        if(viewName.equals("vote")){
            groupService.processNonGroupedIdeas(uuid, thinkService.getThinkElementsList(uuid));

        }
        // Ideas are read again after the vote-step processing, so setView receives the list as
        // stored now rather than the copy read earlier.
        List<ThinkElement> ideas = thinkService.getThinkElementsList(uuid);
        sessionDataService.setView(uuid,viewName, ideas);
        return Response.ok().build();
    }

    @DELETE
    @Path("/flush")
    public Response flushByPageId(@QueryParam("uuid") int uuid) throws FourHundredException{
        permissionValidator.validatePagePermissionByRetroId(uuid);
        return Response.ok().build();
    }

    // Disconnect, heartbeat and ready-toggling share one shape: a page check, a non-empty user
    // key, then a single SessionDataService call keyed by that user and retro.
    @POST
    @Path("/disconnect")
    public Response disconnectUser(@DefaultValue("") @QueryParam("userKey") String userKey, @QueryParam("uuid") int uuid) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        PayloadValidationHelper.validateNotEmptyString(userKey);
        sessionDataService.setUserAsDisconnected(userKey, uuid);
        return Response.ok().build();
    }

    @POST
    @Path("/heartbeat")
    public Response heartbeat(@DefaultValue("") @QueryParam("userKey") String userKey, @QueryParam("uuid") int uuid) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        PayloadValidationHelper.validateNotEmptyString(userKey);
        sessionDataService.hearthbeat(userKey, uuid);
        return Response.ok().build();
    }

    @PUT
    @Path("/im-ready")
    public Response imReady(@DefaultValue("") @QueryParam("userKey") String userKey, @QueryParam("uuid") int uuid) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        PayloadValidationHelper.validateNotEmptyString(userKey);
        sessionDataService.toggleIsReadyByUserKeyAndPageId(userKey, uuid);
        return Response.ok().build();
    }

    @GET
    @Path("/reopen")
    public Response fillRetrospectiveMaps(@QueryParam("uuid") int uuid) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        // Reopening is allowed for the retro's creator or its preset moderator. Either role alone
        // suffices, and a user with neither gets a 403.
        if(!_creatorValidator.isCurrentUserCreatorForRetro(uuid) && !_moderatorValidator.isCurrentUserPresetModeratorForRetro(uuid)){
            throw new FourHundredException(Response.Status.FORBIDDEN);
        }
        sessionDataService.reopen(uuid);
        return Response.ok().build();
    }

    @GET
    @Path("/retros-expired/{uuid}")
    public Response isRetroExpired(@PathParam("uuid") int uuid) throws Exception {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        // The response body is the JSON literal true when the retro has expired and false
        // otherwise, the inverse of verifyRetroAvailability.
        boolean isExpired = !verifyRetroAvailability(uuid);
        return Response.ok(GSON.toJson(isExpired)).build();
    }

    @GET
    @Path("/session-data")
    public Response getSessionData(@QueryParam("uuid") int uuid) throws Exception {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        // The service result is serialized as is, so a missing session gives the JSON literal
        // null.
        SessionData sessionData = sessionDataService.getSessionDataByUUID(uuid);
        return Response.ok(GSON.toJson(sessionData)).build();
    }

    @PUT
    @Path("/nexttopic")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response nextTopic(@DefaultValue("") @QueryParam("userKey") String userKey, @QueryParam("uuid") int uuid) throws FourHundredException{
        permissionValidator.validatePagePermissionByRetroId(uuid);
        PayloadValidationHelper.validateNotEmptyString(userKey);
        if(!_moderatorValidator.isCurrentUserModeratorForRetro(uuid)){
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        // The limit is the index of the last topic: with 4 groups it is 3, and with no groups it
        // is -1. Groups are recomputed from the current ideas on each call. After the move, the
        // given user key is recorded as a participant.
        int limit = groupService.getGroupsByPageId(uuid, thinkService.getThinkElementsList(uuid)).getGroupList().size() - 1;
        sessionDataService.nextTopic(uuid, limit);
        sessionDataService.setUserAsParticipant(uuid, userKey);
        return Response.ok().build();
    }

    @PUT
    @Path("/previoustopic")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response previousTopic(@DefaultValue("") @QueryParam("userKey") String userKey, @QueryParam("uuid") int uuid) throws FourHundredException{
        permissionValidator.validatePagePermissionByRetroId(uuid);
        PayloadValidationHelper.validateNotEmptyString(userKey);
        // Unlike nextTopic, no upper limit is computed here, and a non-moderator gets a thrown 403
        // rather than a returned one.
        if(!_moderatorValidator.isCurrentUserModeratorForRetro(uuid)){
            throw new FourHundredException(Response.Status.FORBIDDEN);
        }
        sessionDataService.previousTopic(uuid);
        sessionDataService.setUserAsParticipant(uuid, userKey);
        return Response.ok().build();
    }

    @GET
    @Path("/export")
    public Response exportData(){
        // Every stored session is visited. Sessions the caller may not view are skipped with an
        // info log instead of failing the whole export, so the result lists only permitted retros.
        List<SessionData> sessionDataList = sessionDataService.getSessionDatas();
        List<SessionExport> sessions = new ArrayList<SessionExport>();
        for (SessionData sessionData : sessionDataList) {
            Long uuid = sessionData.getNumericPageId();
            RetrosSettings retrosSettings = settingsService.getRetrosSettingsById(uuid);
            try {
                // The Long page ID is narrowed with intValue for the permission check, while the
                // service calls keep the long value.
                permissionValidator.validatePagePermissionByRetroId(uuid.intValue());
            } catch (FourHundredException e) {
                LOG.info("[agile-retrospectives-for-confluence] - No permission to export retro: {}", uuid);
                continue;
            }
            GroupCollection collection = groupService.getGroupsByPageId(uuid, thinkService.getThinkElementsList(uuid));
            // When anonymous players are allowed, the user of every idea in every non-null group
            // is set to null before serialization, so exported ideas carry no author.
            if(retrosSettings.isAnonymousPlayersAllowed()){
                for(GroupElement group : collection.getGroupList()){
                    if(group != null && group.getIdeas() != null){
                        for(ThinkElement idea : group.getIdeas() ){
                            idea.setUser(null);
                        }
                    }
                }
            }
            sessions.add(new SessionExport(sessionData, retrosSettings, collection));
        }
        return Response.ok(GSON.toJson(sessions)).build();
    }

    // A retro is available when it has no completion date, or one less than 60 whole minutes old.
    // The gap is taken in milliseconds and integer-divided by 60000, so 59 min 59 s gives 59
    // (available) and exactly 60 min gives 60 (expired). A completion date in the future gives a
    // negative gap and stays available.
    boolean verifyRetroAvailability(long uuid) throws Exception {
        SessionData sessionData = sessionDataService.getSessionDataByUUID(uuid);
        String completionDate = sessionData.getCompletionDate();
        if(completionDate != null && !completionDate.equals("")){
            Date current = getCurrentDate();
            long diff = (current.getTime() - DateUtil.parseStringDate(completionDate).getTime()) / (60 * 1000 );
            if(diff >= 60){
                return false;
            }
        }
        return true;
    }

    // Kept as a separate non-private method, so a subclass in the same package can override the
    // clock used by verifyRetroAvailability.
    Date getCurrentDate() {
        return new Date();
    }

    // A reopened session, meaning one with a non-empty completion date, may move to any view.
    // Otherwise the allowed moves are: wait→think only; think→think or group; group→think, group
    // or vote; and vote or discuss→any view. An unrecognized current view rejects every target.
    // For example, wait→group is refused, and changeView answers 400.
    private boolean isValidStepTransition(SessionData sessionData, String targetView) {
        String completionDate = sessionData.getCompletionDate();
        boolean isReopened = completionDate != null && !completionDate.isEmpty();
        if (isReopened) return true;

        String currentView = sessionData.getViewName();
        switch (currentView) {
            case "wait":
                return targetView.equals("think");
            case "think":
                return targetView.equals("think") || targetView.equals("group");
            case "group":
                return targetView.equals("think") || targetView.equals("group") || targetView.equals("vote");
            case "vote":
                return true;
            case "discuss":
                return true;
            default:
                return false;
        }
    }
}

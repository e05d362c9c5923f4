/*
 * Serves the /group REST endpoints that let participants of a retro build groups from submitted
 * ideas, name the groups, vote on them and manage action items under each group. Every handler
 * first checks page permission for the retro id passed as the uuid query parameter. Many handlers
 * then check that the path ids (group, idea, action item) belong to that retro. Most then resolve
 * the caller through the session data service and answer 401 when no user comes back. Most
 * handlers that change state then call the group or vote service and, on success, mark the
 * resolved user as a participant of the retro.
 */
package com.evbevia.retrospective.rest;

import com.google.gson.Gson;
import com.evbevia.retrospective.exception.FourHundredException;
import com.evbevia.retrospective.model.ActionItem;
import com.evbevia.retrospective.model.GroupCollection;
import com.evbevia.retrospective.model.GroupElement;
import com.evbevia.retrospective.model.GroupIdeaRequest;
import com.evbevia.retrospective.model.GroupRequest;
import com.evbevia.retrospective.model.GroupedIdea;
import com.evbevia.retrospective.model.ThinkElement;
import com.evbevia.retrospective.model.User;
import com.evbevia.retrospective.model.VoteRequest;
import com.evbevia.retrospective.securityControl.PermissionValidator;
import com.evbevia.retrospective.securityControl.ResourceHierarchyValidator;
import com.evbevia.retrospective.securityControl.UserValidator;
import com.evbevia.retrospective.service.GroupService;
import com.evbevia.retrospective.service.SessionDataService;
import com.evbevia.retrospective.service.ThinkService;
import com.evbevia.retrospective.service.VoteService;
import com.evbevia.retrospective.service.response.wrappers.VoteResponse;
import com.evbevia.retrospective.util.NormalizeStringUtil;
import com.evbevia.retrospective.util.SanitizationUtil;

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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/group")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Component
public class GroupResource {

    /**
     * One Gson instance, which holds no per-call state, is shared by every handler for serializing
     * responses.
     */
    private final static Gson GSON = new Gson();

    private final ThinkService thinkService;
    private final GroupService groupService;
    private final VoteService voteService;
    private final SessionDataService sessionDataService;
    private final PermissionValidator permissionValidator;
    private final ResourceHierarchyValidator resourceHierarchyValidator;
    private final UserValidator userValidator;

    @Autowired
    public GroupResource(ThinkService thinkService, GroupService groupService, VoteService voteService, SessionDataService sessionDataService, PermissionValidator permissionValidator, ResourceHierarchyValidator resourceHierarchyValidator, UserValidator userValidator) {
        this.thinkService = thinkService;
        this.groupService = groupService;
        this.voteService = voteService;
        this.sessionDataService = sessionDataService;
        this.permissionValidator = permissionValidator;
        this.resourceHierarchyValidator = resourceHierarchyValidator;
        this.userValidator = userValidator;
    }

    /**
     * Builds the full group view by handing the retro's current think elements to the group
     * service, so the groups are computed against the ideas as they stand at request time.
     * validateAndGetUser is called only so that it throws 401, and its result is discarded.
     */
    @GET
    public Response getCompleteIdeasCollection(@QueryParam("uuid") int uuid) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid); // validate that at least the user can see the page
        validateAndGetUser(uuid);

        GroupCollection groupCollection = groupService.getGroupsByPageId(uuid, thinkService.getThinkElementsList(uuid));

        return Response.ok(GSON.toJson(groupCollection)).build();
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response saveGroup(@QueryParam("uuid") int uuid) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        User user = validateAndGetUser(uuid);
        List<ThinkElement> list = thinkService.getThinkElementsList(uuid);
        // The retro's whole idea list goes to the group service as an array, and the service
        // decides what the group contains.
        GroupElement group = groupService.saveGroupedIdeaAsGroup(uuid, list.toArray(new ThinkElement[list.size()]));

        // Returning here skips the participant marking below, so a rejected save leaves the
        // caller's participation unchanged.
        if (group == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, user.getUserKey());

        return Response.ok(GSON.toJson(group)).build();
    }

    @PUT
    @Path("/{groupId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response editGroup(@QueryParam("uuid") int uuid, @PathParam("groupId") int groupId) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        // Ownership of the group by this retro is checked before the user lookup runs, so a group
        // id from another retro is rejected first.
        resourceHierarchyValidator.validateGroupBelongsRetro(groupId, uuid);
        User user = validateAndGetUser(uuid);
        // Only the retro id and group id are passed, because the request carries no body. What the
        // edit changes is decided inside the group service.
        groupService.editGroup(uuid, groupId);

        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, user.getUserKey());

        return Response.ok().build();
    }

    @DELETE
    @Consumes(MediaType.APPLICATION_JSON)
    public Response breakGroup(@QueryParam("uuid") int uuid) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        User user = validateAndGetUser(uuid);
        // No group id is taken: the group service receives only the retro id.
        groupService.breakGroup(uuid);

        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, user.getUserKey());

        return Response.ok().build();
    }

    @PUT
    @Path("/idea")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response putIdeaInGroup(@QueryParam("uuid") int uuid, GroupIdeaRequest request) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        // The idea id is read from the request body, so a body without a think element fails here
        // with an exception before the user is resolved.
        resourceHierarchyValidator.validateIdeaBelongsRetros(request.getThinkElement().getId(), uuid);
        User user = validateAndGetUser(uuid);

        // The whole think element from the body is handed to the service, not just its id.
        groupService.addIdeaToGroupedIdea(uuid, request.getThinkElement());

        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, user.getUserKey());

        return Response.ok().build();
    }

    @PUT
    @Path("/idea/name")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response editGroupIdeaName(@QueryParam("uuid") int uuid, GroupRequest request) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        User user = validateAndGetUser(uuid);
        
        // Escaping runs before normalization, and the 255 limit below applies to the processed
        // text rather than to the raw input.
        String name = NormalizeStringUtil.normalizeString(SanitizationUtil.escapeHtml(request.getName()));
        // A null name skips the length check and is still passed to the service.
        if (name != null) {
            if (name.length() > 255) {
                return Response.status(Response.Status.BAD_REQUEST).build();
            }
        }

        boolean updated = groupService.updateGroupedIdeaName(uuid, name);
        
        // A false result from the service is reported as 409 Conflict, and the caller is not
        // marked as a participant.
        if (!updated) {
            return Response.status(Response.Status.CONFLICT).build();
        }

        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, user.getUserKey());

        return Response.ok().build();
    }

    @DELETE
    @Path("/idea/{ideaId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response deleteIdeaInGroup(@QueryParam("uuid") int uuid, @PathParam("ideaId") int ideaId) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        User user = validateAndGetUser(uuid);

        // The idea id from the path goes to the service together with the retro id.
        groupService.removeIdeaFromGroupedIdea(uuid, ideaId);

        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, user.getUserKey());

        return Response.ok().build();
    }

    @POST
    @Path("/idea")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response postIdeaInGroup(@QueryParam("uuid") int uuid, GroupIdeaRequest request) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        resourceHierarchyValidator.validateIdeaBelongsRetros(request.getThinkElement().getId(), uuid);
        User user = validateAndGetUser(uuid);

        // Starts a new grouped idea around the given element with the fixed title "Untitled
        // group", and the trailing -1 is passed through unchanged.
        groupService.createGroupedIdea(uuid, request.getThinkElement(), "Untitled group", -1);

        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, user.getUserKey());

        return Response.ok().build();
    }

    @POST
    @Path("/vote")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response postVote(@DefaultValue("true") @QueryParam("increased") boolean increased, @QueryParam("uuid") int uuid, VoteRequest request) throws Exception {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        resourceHierarchyValidator.validateGroupBelongsRetro(request.getGroup().getId(), uuid);
        User user = validateAndGetUser(uuid);

        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, user.getUserKey());

        VoteResponse voteResponse = voteService.vote(uuid, request, increased, user.getUserKey());

        // The body is the vote service's VoteResponse serialized to JSON.
        return Response.ok(GSON.toJson(voteResponse)).build();
    }

    @GET
    @Path("/current")
    public Response getGroupedIdea(@QueryParam("uuid") int uuid) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        validateAndGetUser(uuid);

        GroupedIdea groupedIdea = groupService.getGroupedIdea(uuid);

        // When there is no current grouped idea the answer is 200 with an empty body rather than
        // 404, so clients must accept a success that carries no body.
        if (groupedIdea == null) {
            return Response.ok().build();
        }

        return Response.ok(GSON.toJson(groupedIdea)).build();
    }

    /**
     * Checks a proposed group name without saving it. It answers 400 when the name is longer than
     * 255 characters, 409 when the group service reports a duplicate, and 200 otherwise. Unlike
     * editGroupIdeaName, the length is measured on the raw name with no escaping or normalization.
     * excludeGroupId is null when the parameter is absent, and the caller is never marked as a
     * participant.
     */
    @GET
    @Path("/validate-name")
    public Response validateGroupName(
            @QueryParam("uuid") int uuid,
            @QueryParam("name") String name,
            @QueryParam("excludeGroupId") Integer excludeGroupId) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        validateAndGetUser(uuid);

        if (name != null) {
            if (name.length() > 255) {
                return Response.status(Response.Status.BAD_REQUEST).build();
            }
        }

        boolean isDuplicate = groupService.isGroupNameDuplicate(uuid, name, excludeGroupId);
        
        if (isDuplicate) {
            return Response.status(Response.Status.CONFLICT).build();
        }

        return Response.ok().build();
    }

    @POST
    @Path("/{groupId}/actionitems")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response addActionItem(
            @DefaultValue("") @QueryParam("userKey") String userKey,
            @QueryParam("uuid") int uuid,
            @PathParam("groupId") int groupId,
            ActionItem actionItem
    ) throws FourHundredException{
        permissionValidator.validatePagePermissionByRetroId(uuid);
        resourceHierarchyValidator.validateGroupBelongsRetro(groupId, uuid);
        // The userKey query parameter is only checked for being non-empty, and this check runs
        // after the ownership check. The participant marked below is the session user, not this
        // value.
        if (userKey.isEmpty()) {
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }

        User user = validateAndGetUser(uuid);

        // Sanitize the action item description
        String sanitizedDescription = SanitizationUtil.escapeHtml(actionItem.getDescription());
        actionItem.setDescription(sanitizedDescription);

        groupService.addActionItem(uuid, groupId, actionItem);

        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, user.getUserKey());

        return Response.ok().build();
    }

    @DELETE
    @Path("/{groupId}/actionitems/{actionItemId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response deleteActionItem(
            @DefaultValue("") @QueryParam("userKey") String userKey,
            @QueryParam("uuid") int uuid,
            @PathParam("groupId") int groupId,
            @PathParam("actionItemId") int actionItemId
    ) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        resourceHierarchyValidator.validateGroupBelongsRetro(groupId, uuid);
        // Both links are checked, action item to group and group to retro, so ids mixed from
        // different retros are caught before the delete. The delete itself receives only the
        // action item id.
        resourceHierarchyValidator.validateActionItemBelongsGroup(actionItemId, groupId);
        if (userKey.isEmpty()) {
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }

        User user = validateAndGetUser(uuid);

        groupService.removeActionItem(actionItemId);

        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, user.getUserKey());

        return Response.ok().build();
    }

    @PUT
    @Path("/{groupId}/actionitems/{actionItemId}/assignee")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response setAssignee(
        @QueryParam("uuid") int uuid,
        @PathParam("groupId") int groupId,
        @PathParam("actionItemId") int actionItemId,
        User user
    ) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        resourceHierarchyValidator.validateGroupBelongsRetro(groupId, uuid);
        resourceHierarchyValidator.validateActionItemBelongsGroup(actionItemId, groupId);
        // The assignee comes from the request body, not the session. Only its user key is
        // validated, and this handler resolves no session user and marks no participant.
        userValidator.validateUserKey(user.getUserKey());

        // Any page ids in the body are overwritten with the retro id in both string and numeric
        // form. For example, uuid 42 gives pageId "42" and numericPageId 42.
        user.setPageId(String.valueOf(uuid));
        user.setNumericPageId(uuid);
        // Only these three display fields are HTML-escaped, and the validated user key is stored
        // as received.
        user.setFullName(SanitizationUtil.escapeHtml(user.getFullName()));
        user.setName(SanitizationUtil.escapeHtml(user.getName()));
        user.setImageURI(SanitizationUtil.escapeHtml(user.getImageURI()));

        groupService.setActionItemAssignee(uuid, actionItemId, user);

        return Response.ok().build();
    }

    @DELETE
    @Path("/{groupId}/actionitems/{actionItemId}/assignee")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response clearAssignee(
        @QueryParam("uuid") int uuid,
        @PathParam("groupId") int groupId,
        @PathParam("actionItemId") int actionItemId
    ) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        resourceHierarchyValidator.validateGroupBelongsRetro(groupId, uuid);
        resourceHierarchyValidator.validateActionItemBelongsGroup(actionItemId, groupId);
        // Clearing needs no user: once the ownership chain is checked, only the action item id is
        // passed.
        groupService.removeActionItemAssignee(actionItemId);

        return Response.ok().build();
    }

    @PUT
    @Path("/{groupId}/actionitems/{actionItemId}/togglecomplete")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response toggleCompleteActionItem(
            @DefaultValue("") @QueryParam("userKey") String userKey,
            @QueryParam("uuid") int uuid,
            @PathParam("groupId") int groupId,
            @PathParam("actionItemId") int actionItemId
    ) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        resourceHierarchyValidator.validateGroupBelongsRetro(groupId, uuid);
        resourceHierarchyValidator.validateActionItemBelongsGroup(actionItemId, groupId);

        if (userKey.isEmpty()) {
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }

        User user = validateAndGetUser(uuid);

        // Only the action item id reaches the service, and the group and retro ids serve just the
        // ownership checks above.
        groupService.toggleCompleteActionItem(actionItemId);

        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, user.getUserKey());

        return Response.ok().build();
    }

    /**
     * Resolves the session user for a retro, and the int uuid from each handler widens to long. A
     * null user becomes 401 Unauthorized, so handlers can use the returned user without a null
     * check.
     */
    private User validateAndGetUser(long uuid) throws FourHundredException {
        User user = sessionDataService.getUserByPageIdOrCreate(uuid);

        if (user == null) {
            throw new FourHundredException(Response.Status.UNAUTHORIZED);
        }

        return user;
    }
}

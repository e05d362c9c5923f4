/*
 * Serves the /ideas endpoints for listing, adding, updating and deleting the ideas of a retro
 * identified by the uuid query parameter. Each handler checks page permission first and resolves
 * the session user, answering 401 when there is none. Delete and update also check that the
 * referenced idea belongs to the retro. After a successful change, the user is marked as a
 * participant. Idea text is HTML-escaped before it reaches the think service.
 */
package com.evbevia.retrospective.rest;

import com.google.gson.Gson;
import com.evbevia.retrospective.exception.FourHundredException;
import com.evbevia.retrospective.model.Idea;
import com.evbevia.retrospective.model.User;
import com.evbevia.retrospective.securityControl.PermissionValidator;
import com.evbevia.retrospective.securityControl.ResourceHierarchyValidator;
import com.evbevia.retrospective.service.SessionDataService;
import com.evbevia.retrospective.service.ThinkService;
import com.evbevia.retrospective.util.SanitizationUtil;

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
import org.springframework.web.bind.annotation.RequestBody;

@Path("/ideas")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Component
public class IdeasResource {

    private final static Gson GSON = new Gson();

    private final ThinkService thinkService;
    private final SessionDataService sessionDataService;
    private final PermissionValidator permissionValidator;
    private final ResourceHierarchyValidator resourceHierarchyValidator;


    @Autowired
    public IdeasResource(SessionDataService sessionDataService, ThinkService thinkService, PermissionValidator permissionValidator, ResourceHierarchyValidator resourceHierarchyValidator) {
        this.sessionDataService = sessionDataService;
        this.thinkService = thinkService;
        this.permissionValidator = permissionValidator;
        this.resourceHierarchyValidator = resourceHierarchyValidator;
    }

    @GET
    public Response getThinkIdeasCollection(@QueryParam("uuid") int uuid) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        validateAndGetUser(uuid);
        // The think service's list is serialized as a JSON array, and the media type is given
        // explicitly as well as at class level.
        return Response.ok(GSON.toJson(thinkService.getThinkElementsList(uuid)), MediaType.APPLICATION_JSON).build();
    }

    @POST
    public Response postIdea(@QueryParam("uuid") int uuid, @RequestBody Idea idea) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        User user = validateAndGetUser(uuid);
        // Only the text is escaped. The column id from the body is passed to insertIdea as
        // received, along with the session user.
        String ideaText = SanitizationUtil.escapeHtml(idea.getIdea());
        thinkService.insertIdea(uuid, ideaText, user, idea.getColumnId());
        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, user.getUserKey());
        return Response.ok().build();
    }

    @DELETE
    public Response deleteIdea(@DefaultValue("-1") @QueryParam("id") int ideaId, @QueryParam("uuid") int uuid) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        resourceHierarchyValidator.validateIdeaBelongsRetros(ideaId, uuid);
        User user = validateAndGetUser(uuid);
        if (ideaId < 0) {
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }

        // The caller's user key is passed along with the idea id.
        thinkService.deleteIdea(ideaId, user.getUserKey());

        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, user.getUserKey());

        return Response.ok().build();
    }

    @PUT
    @Path("/{ideaId}")
    public Response updateIdea(@DefaultValue("0") @PathParam("ideaId") int ideaId, @QueryParam("uuid") int uuid, @RequestBody Idea idea) throws FourHundredException {
        permissionValidator.validatePagePermissionByRetroId(uuid);
        resourceHierarchyValidator.validateIdeaBelongsRetros(ideaId, uuid);
        User user = validateAndGetUser(uuid);
        // Zero and negative path ids are rejected with 400, but only after the ownership check and
        // the user lookup.
        if (ideaId <= 0) {
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }
        String userKey = user.getUserKey();
        String ideaText = idea.getIdea();
        // Null or empty text, or an empty user key, gives 400 and no update. Text is escaped only
        // after it passes this check.
        if (ideaText != null && !ideaText.isEmpty() && !userKey.isEmpty()) {
            // Sanitize the idea text to prevent XSS attacks
            ideaText = SanitizationUtil.escapeHtml(ideaText);
            thinkService.updateThinkElement(ideaId, ideaText, userKey);
        } else {
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }

        // mark user as participant
        sessionDataService.setUserAsParticipant(uuid, userKey);
        return Response.ok().build();
    }

    /**
     * Resolves the user the same way as in the group resource: the int uuid is widened to long and
     * a null user becomes 401.
     */
    private User validateAndGetUser(long uuid) throws FourHundredException {
        User user = sessionDataService.getUserByPageIdOrCreate(uuid);

        if (user == null) {
            throw new FourHundredException(Response.Status.UNAUTHORIZED);
        }

        return user;
    }
}

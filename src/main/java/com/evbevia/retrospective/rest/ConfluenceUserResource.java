/*
 * Serves a JSON list of the users who hold permissions in one Confluence space, addressed by its
 * space key in the URL path. A request moves through three steps in order: the key is checked for
 * presence, the permission validator runs for that space, and only then is the service asked for
 * users. The service result is serialized with Gson into the response body.
 */
package com.evbevia.retrospective.rest;

import com.google.gson.Gson;
import com.evbevia.retrospective.exception.FourHundredException;
import com.evbevia.retrospective.securityControl.PermissionValidator;
import com.evbevia.retrospective.service.ConfluenceUserService;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/confluence/users")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Component
public class ConfluenceUserResource {

    private final ConfluenceUserService confluenceUserService;
    private final PermissionValidator permissionValidator;

    /**
     * One static Gson instance serves every request, since Gson keeps no per-call state and is
     * thread-safe.
     */
    private static final Gson GSON = new Gson();

    @Autowired
    public ConfluenceUserResource(ConfluenceUserService confluenceUserService, PermissionValidator permissionValidator) {
        this.confluenceUserService = confluenceUserService;
        this.permissionValidator = permissionValidator;
    }

    @GET
    @Path("{spaceKey}")
    public Response getConfluenceUsersBySpace(@PathParam("spaceKey") String spaceKey)
            throws FourHundredException {
        // An empty key is answered with 400 before any permission check or space lookup, so the
        // validator and service never see it.
        if (spaceKey == null || spaceKey.isEmpty()) {
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }
        // This runs before the lookup, so users are only read once the validation call returns
        // normally.
        permissionValidator.validateSpacePermission(spaceKey);
        return Response.ok(GSON.toJson(confluenceUserService.getUsersBySpace(spaceKey))).build();
    }
}

/*
 * Exposes GET and POST on /configure for reading and replacing the global settings. Both handlers
 * run the admin check in the permission validator before they touch the configure service. POST
 * reads six integer fields from a raw JSON body and passes them to the service in a fixed order.
 * GET serializes the service's settings object with the shared Gson instance.
 */
package com.evbevia.retrospective.rest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evbevia.retrospective.model.GlobalSettings;
import com.evbevia.retrospective.securityControl.PermissionValidator;
import com.evbevia.retrospective.service.ConfigureService;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/configure")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Component
public class ConfigureResource {
    /**
     * Gson keeps no per-call state, so both endpoints share one static instance.
     */
    private final static Gson GSON = new Gson();

    private final ConfigureService configureService;
    private final PermissionValidator permissionValidator;

    @Autowired
    public ConfigureResource(ConfigureService configureService, PermissionValidator permissionValidator) {
        this.configureService = configureService;
        this.permissionValidator = permissionValidator;
    }
    //TODO: handle error
    @POST
    public Response saveGlobalSettings(String json) throws Exception {
        permissionValidator.isConfluenceAdmin(); // Validate that only admin can change the settings

        // The body is parsed as a generic JSON tree rather than bound to a class, and a body that
        // is not a JSON object makes getAsJsonObject throw.
        JsonElement jelem = GSON.fromJson(json, JsonElement.class);
        JsonObject jsonObject = jelem.getAsJsonObject();

        // All six keys are required. A missing key makes get return null and the following
        // getAsInt throw, and a non-numeric value also throws, so the request fails before
        // anything is saved.
        int sessionInterval = jsonObject.get("sessionInterval").getAsInt();
        int thinkInterval = jsonObject.get("thinkInterval").getAsInt();
        int groupInterval = jsonObject.get("groupInterval").getAsInt();
        int discussInterval = jsonObject.get("discussInterval").getAsInt();
        int summaryInterval = jsonObject.get("summaryInterval").getAsInt();
        int summaryStopAfter = jsonObject.get("summaryStopAfter").getAsInt();

        // All six arguments are plain ints, so the order matters: session, think, group, discuss,
        // summary interval, then summary stop-after.
        configureService.saveGlobalSettings(sessionInterval, thinkInterval, groupInterval, discussInterval, summaryInterval, summaryStopAfter);

        // Serializing a bare string produces a quoted JSON string literal, so the body is
        // "updated" with its quotes rather than a JSON object.
        return Response.ok(GSON.toJson("updated")).build();
    }

    @GET
    public Response getGlobalSettings() throws Exception {
        permissionValidator.isConfluenceAdmin(); // Validate that only admin can access to the settings
        final GlobalSettings globalSettings = configureService.getGlobalSettings();
        return Response.ok(GSON.toJson(globalSettings)).build();
    }

}

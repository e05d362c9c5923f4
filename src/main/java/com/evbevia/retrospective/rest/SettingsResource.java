/*
 * REST endpoints under /settings that create a retrospective's settings with its columns, return
 * stored settings, report whether settings may still be edited, list formats, and build Confluence
 * task data from a retro's ideas. saveSettings saves the settings row first and passes the saved
 * entity to each column insert, so those service calls must run in that order. The read endpoints
 * run a PermissionValidator check before any service lookup. Both edit-permission endpoints share
 * hasAvailablePermission, which decides either from session state or from whether ideas exist. One
 * static Gson instance handles parsing and serialization.
 */
package com.evbevia.retrospective.rest;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evbevia.retrospective.dto.Format;
import com.evbevia.retrospective.exception.FourHundredException;
import com.evbevia.retrospective.model.ConfluenceTasks;
import com.evbevia.retrospective.model.EditPermissions;
import com.evbevia.retrospective.model.RetrosColumn;
import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.model.SessionData;
import com.evbevia.retrospective.model.ThinkElement;
import com.evbevia.retrospective.model.entity.RetrosSettingsEntity;
import com.evbevia.retrospective.model.entity.ThinkElementEntity;
import com.evbevia.retrospective.securityControl.CreatorValidator;
import com.evbevia.retrospective.securityControl.PermissionValidator;
import com.evbevia.retrospective.service.SessionDataService;
import com.evbevia.retrospective.service.SettingsService;
import com.evbevia.retrospective.service.ThinkService;
import com.evbevia.retrospective.util.PayloadValidationHelper;
import com.evbevia.retrospective.util.SanitizationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/settings")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON})
@Component
public class SettingsResource {
    private static final Gson GSON = new Gson();
    private final SessionDataService sessionDataService;
    private final ThinkService thinkService;
    private final SettingsService settingsService;
    private final CreatorValidator _creatorValidator;
    private final PermissionValidator permissionValidator;

    @Autowired
    public SettingsResource(SessionDataService sessionDataService, ThinkService thinkService, SettingsService settingsService, CreatorValidator creatorValidator, PermissionValidator permissionValidator) {
        this.sessionDataService = sessionDataService;
        this.thinkService = thinkService;
        this.settingsService = settingsService;
        this._creatorValidator = creatorValidator;
        this.permissionValidator = permissionValidator;
    }

    @POST
    public Response saveSettings(String json) throws Exception {
        // The body must be a JSON object, or getAsJsonObject throws. Every key read below is
        // required, since JsonObject.get returns null for a missing key and the getAs call on that
        // null then fails.
        JsonElement jelem = GSON.fromJson(json,JsonElement.class);
        JsonObject jsonObject = jelem.getAsJsonObject();

        //Retro Settings
        String spaceKey = jsonObject.get("spaceKey").getAsString();
        boolean isTemplate = jsonObject.get("isTemplate").getAsBoolean();
        // The space permission check is skipped only for a template with an empty space key. For
        // example, isTemplate=true with spaceKey "" saves without a check, while isTemplate=false
        // is always checked, even with an empty key.
        if(!isTemplate || !spaceKey.isEmpty()){
            permissionValidator.validateSpacePermission(spaceKey);
        }
        int votesPerPlayer = jsonObject.get("votes_per_player").getAsInt();
        int votesPerCard = jsonObject.get("votes_per_card").getAsInt();
        boolean anonymousIdeas = jsonObject.get("anonymous_players").getAsBoolean();
        String presetModeratorUserKey = jsonObject.get("preset_moderator_user_key").getAsString();
        Integer formatId = jsonObject.get("formatId").getAsInt();
        // An empty preset moderator key is stored as RetrosSettings.DYNAMIC_MODERATOR rather than
        // as an empty string.
        if (presetModeratorUserKey.isEmpty()) {
            presetModeratorUserKey = RetrosSettings.DYNAMIC_MODERATOR;
        }
        RetrosSettingsEntity retrosSettingsEntity = settingsService.createAndSaveRetrosSettings(votesPerPlayer, votesPerCard, anonymousIdeas, presetModeratorUserKey, isTemplate, formatId, spaceKey);
        // The generated ID of the saved settings is what the client receives as the 201 body.
        int uuid = retrosSettingsEntity.getID();

        //Insert columns
        JsonArray columns = jsonObject.getAsJsonArray("columns");
        // Column IDs come from array position, not from the payload: the third element becomes
        // "C3", so reordering the array changes which ID each column gets. Content and color are
        // HTML-escaped before they are stored.
        for (int i = 0; i < columns.size(); i++) {
            JsonElement c = columns.get(i);
            JsonObject column = c.getAsJsonObject();
            String content = SanitizationUtil.escapeHtml(column.get("content").getAsString());
            String color = SanitizationUtil.escapeHtml(column.get("color").getAsString());
            String columnId = "C" + (i + 1);
            settingsService.saveAndCreateRetrosColumn(retrosSettingsEntity, content, color, columnId);
        }
        return Response.status(Response.Status.CREATED).entity(uuid).build();
    }

    @GET
    @Path("{uuid}")
    public Response editSettings(@PathParam("uuid") int uuid) throws FourHundredException {
        // The permission check runs before the lookup, and a null result from the service becomes
        // a 404.
        permissionValidator.validatePagePermissionsIfExistsByRetroId(uuid);
        RetrosSettings retrosSettings = settingsService.getRetrosSettingsById(uuid);
        if (retrosSettings == null) {
            throw new FourHundredException(Response.Status.NOT_FOUND);
        }
        // Colors are keyed by column ID and HTML-escaped on the way out. For example, column C1
        // with color red yields {"C1": "red"}. If two columns shared an ID, the later one in the
        // list would win.
        Map<String,String> columnColors = new HashMap<String,String>();
        for(RetrosColumn column : retrosSettings.getColumns()){
            columnColors.put(column.getColumnId(), SanitizationUtil.escapeHtml(column.getColor()));
        }
        retrosSettings.setColumnColors(columnColors);
        return Response.ok(GSON.toJson(retrosSettings)).build();
    }

    @GET
    @Path("/page/{pageId}/permissions")
    public Response getSettingsEditPermissionsByPageId(@PathParam("pageId") long pageId) throws FourHundredException {
        permissionValidator.validatePagePermission(pageId);
        // The page ID is used directly as the lookup key for hasAvailablePermission.
        boolean availablePermission = hasAvailablePermission(pageId);
        EditPermissions permission = new EditPermissions();
        permission.setAvailable(availablePermission);
        return Response.ok(GSON.toJson(permission)).build();
    }

    @GET
    @Path("/{settingsId}/permissions/")
    public Response getSettingsEditPermissionsBySettingsId(@PathParam("settingsId") int settingsId) throws FourHundredException {
        permissionValidator.validatePagePermissionsIfExistsByRetroId(settingsId);
        // The settings ID is widened to long and used as the same lookup key as the page ID in the
        // other endpoint.
        boolean availablePermission = hasAvailablePermission(settingsId);
        EditPermissions permission = new EditPermissions();
        permission.setAvailable(availablePermission);
        return Response.ok(GSON.toJson(permission)).build();
    }

    // While a session exists, settings are editable only if its view name is null, empty or
    // "wait". With no session, they are editable only if no ideas are stored under the ID. The
    // null test comes first so that equals and isEmpty never run on a null view name.
    boolean hasAvailablePermission(long uuid) {
        boolean availablePermission;
        SessionData session = sessionDataService.getSessionDataByUUID(uuid);
        if (session != null) {
            availablePermission = session.getViewName() == null || session.getViewName().equals("wait") || session.getViewName().isEmpty();
        } else {
            ThinkElementEntity[] elements = thinkService.getThinkElementsByPageId(uuid);
            availablePermission = elements.length == 0;
        }
        return availablePermission;
    }

    @GET
    @Path("/formats")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getFormats() {
        // The array is returned as the response entity and serialized by the JAX-RS JSON provider,
        // unlike the other endpoints, which serialize with Gson themselves.
        Format[] formats = settingsService.getFormats();
        return Response.ok().entity(formats).build();
    }

    @GET
    @Path("/{settingsId}/confluence-tasks")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConfluenceTasks(@PathParam("settingsId") int settingsId,
                                       @QueryParam("pageId") Long pageId,
                                       @QueryParam("columnId") String columnId,
                                       @QueryParam("criteria") String criteria) throws FourHundredException{
        // Both query strings are checked before the edit-permission check. pageId is not checked
        // here and is passed on as received, possibly null.
        PayloadValidationHelper.validateNotEmptyString(columnId);
        PayloadValidationHelper.validateNotEmptyString(criteria);
        permissionValidator.validatePageEditPermissionByRetroId(settingsId, pageId);
        // The retro's ideas are loaded here and handed to the service, so the task data is built
        // from the list this resource supplies.
        List<ThinkElement> ideas = thinkService.getThinkElementsList(settingsId);
        ConfluenceTasks confluenceTasks = settingsService.getConfluenceTasks(settingsId, pageId, columnId, criteria, ideas);
        return Response.ok(GSON.toJson(confluenceTasks)).build();
    }
}

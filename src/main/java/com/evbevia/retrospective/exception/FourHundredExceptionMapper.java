/*
 * Turns a FourHundredException that escapes a JAX-RS resource into a JSON error body, using the
 * exception's own status as the response code.
 */
package com.evbevia.retrospective.exception;

import com.google.gson.Gson;
import com.evbevia.retrospective.dto.ErrorResponse;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.log4j.Logger;

@Provider
public class FourHundredExceptionMapper implements ExceptionMapper<FourHundredException> {

    private static final Gson GSON = new Gson();
    private static final Logger LOGGER = Logger.getLogger(FourHundredExceptionMapper.class);
    private static final String FOUR_HUNDRED_ERROR_MESSAGE = "Something went wrong, please try again in few seconds";

    @Override
    public Response toResponse(FourHundredException exception) {
        LOGGER.error(FOUR_HUNDRED_ERROR_MESSAGE, exception);
        ErrorResponse response = new ErrorResponse();
        response.setMessage(FOUR_HUNDRED_ERROR_MESSAGE);

        // A PermissionRevokedException swaps the generic text for the PERMISSION_REVOKED marker,
        // which ConfluencePermissionFilter also writes, so clients can tell a lost permission
        // apart from a transient failure.
        if (exception instanceof PermissionRevokedException) {
            response.setMessage("PERMISSION_REVOKED");
        }

        return Response.status(exception.getStatus()).entity(GSON.toJson(response)).build();
    }
}

/*
 * Catches any exception that has no more specific JAX-RS mapper, logs it with its stack trace and
 * answers 500 with a fixed JSON message. JAX-RS picks the closest matching mapper type, so
 * FourHundredException and its subclasses go to FourHundredExceptionMapper instead.
 */
package com.evbevia.retrospective.exception;

import com.google.gson.Gson;
import com.evbevia.retrospective.dto.ErrorResponse;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.log4j.Logger;

@Provider
public class GenericExceptionMapper implements ExceptionMapper<Exception> {

    private static final Gson GSON = new Gson();
    private static final Logger LOGGER = Logger.getLogger(GenericExceptionMapper.class);
    private static final String INTERNAL_SERVER_ERROR_MESSAGE = "An internal server error has occurred, please try again later or contact Northwind Apps team for support.";

    @Override
    public Response toResponse(Exception exception) {
        LOGGER.error(INTERNAL_SERVER_ERROR_MESSAGE, exception);
        ErrorResponse response = new ErrorResponse();
        // Only the fixed text reaches the client; the exception's own message appears only in the
        // log.
        response.setMessage(INTERNAL_SERVER_ERROR_MESSAGE);
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(GSON.toJson(response)).build();
    }
}

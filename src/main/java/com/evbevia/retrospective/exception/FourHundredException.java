/*
 * Checked exception carrying the HTTP status that FourHundredExceptionMapper puts on the response.
 */
package com.evbevia.retrospective.exception;

import javax.ws.rs.core.Response;

public class FourHundredException extends Exception {
    private final Response.Status status;

    public FourHundredException(Response.Status status) {
        this.status = status;
    }

    public Response.Status getStatus() {
        return status;
    }
}

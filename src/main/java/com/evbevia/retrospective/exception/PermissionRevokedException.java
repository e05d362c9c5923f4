/*
 * A FourHundredException whose status is always 403 FORBIDDEN, marking revoked permission.
 */
package com.evbevia.retrospective.exception;

import javax.ws.rs.core.Response;

public class PermissionRevokedException extends FourHundredException {

    public PermissionRevokedException() {
        super(Response.Status.FORBIDDEN);
    }
}

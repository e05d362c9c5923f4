/*
 * Throws FourHundredException with BAD_REQUEST when a string is null or zero-length. A value made
 * only of spaces passes.
 */
package com.evbevia.retrospective.util;

import com.evbevia.retrospective.exception.FourHundredException;

import javax.ws.rs.core.Response;

/**
 * Rejects missing request values with 400.
 */
public class PayloadValidationHelper {

    public static void validateNotEmptyString(String value) throws FourHundredException {
        if (value == null || value.isEmpty()) {
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }
    }
}

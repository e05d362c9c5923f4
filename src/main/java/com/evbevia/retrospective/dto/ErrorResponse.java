package com.evbevia.retrospective.dto;

/**
 * The JSON body of an error response, {"message": ...}.
 */
public class ErrorResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

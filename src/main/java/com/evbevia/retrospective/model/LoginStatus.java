/*
 * Represents whether a session is valid through two shared instances handed out by static
 * factories; the private constructor keeps other code from making more.
 */
package com.evbevia.retrospective.model;

public class LoginStatus {
    
    private boolean validSession;
    
    private static LoginStatus invalidSessionInstance;
    private static LoginStatus validSessionInstance;
    
    private LoginStatus(boolean value){
        this.validSession = value;
    }
    public boolean isValidSession(){
        return this.validSession;
    }
    
    /**
     * Built on the first call and cached in the static field, which later calls return as is.
     */
    public static LoginStatus VALID_SESSION(){
        if (LoginStatus.validSessionInstance == null){
            validSessionInstance = new LoginStatus(true);
        }
        return validSessionInstance;
    }
    
    public static LoginStatus INVALID_SESSION(){
        if (LoginStatus.invalidSessionInstance == null){
            invalidSessionInstance = new LoginStatus(false);
        }
        return invalidSessionInstance;
    }

    
    
}

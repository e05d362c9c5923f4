package com.atlassian.confluence.macro;

/** Host stand-in: Confluence API type MacroExecutionException, with only the members the plug-in calls. */
public class MacroExecutionException extends Exception {
    public MacroExecutionException(String message) {
        super(message);
    }
}

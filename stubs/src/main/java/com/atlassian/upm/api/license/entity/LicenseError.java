package com.atlassian.upm.api.license.entity;

/** Host stand-in: Atlassian UPM licence error, with only the members the plug-in calls. */
public enum LicenseError {
    EXPIRED
}

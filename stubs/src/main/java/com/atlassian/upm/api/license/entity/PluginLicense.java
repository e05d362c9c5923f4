package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

/** Host stand-in: Atlassian UPM plugin licence, with only the members the plug-in calls. */
public interface PluginLicense {
    Option<LicenseError> getError();
}

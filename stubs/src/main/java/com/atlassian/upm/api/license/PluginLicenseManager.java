package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/** Host stand-in: Atlassian UPM licence manager, with only the members the plug-in calls. */
public interface PluginLicenseManager {
    Option<PluginLicense> getLicense();
}

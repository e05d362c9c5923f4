package com.atlassian.confluence.renderer.radeox.macros;

import java.util.HashMap;
import java.util.Map;

/** Host stand-in: Confluence API type MacroUtils, with only the members the plug-in calls. */
public class MacroUtils {
    /** A new, mutable Velocity context for one rendering. */
    public static Map<String, Object> defaultVelocityContext() {
        return new HashMap<>();
    }
}

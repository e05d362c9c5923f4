package com.atlassian.confluence.util.velocity;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/** Host stand-in: Confluence API type VelocityUtils, with only the members the plug-in calls. */
public class VelocityUtils {
    private static final VelocityEngine ENGINE = new VelocityEngine();

    static {
        Properties properties = new Properties();
        properties.setProperty("resource.loader", "class");
        properties.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        properties.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
        ENGINE.init(properties);
    }

    /** Renders a template of the plug-in's class path with the given context. */
    public static String getRenderedTemplate(String templatePath, Map<String, Object> context) {
        StringWriter writer = new StringWriter();
        ENGINE.getTemplate(templatePath, "UTF-8").merge(new VelocityContext(new HashMap<>(context)), writer);
        return writer.toString();
    }
}

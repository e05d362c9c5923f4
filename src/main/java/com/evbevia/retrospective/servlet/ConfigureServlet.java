/*
 * Answers GET requests by rendering the configure Velocity template as HTML. It passes the
 * request's context path and fixed timestamp strings into the template context.
 */
package com.evbevia.retrospective.servlet;

import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.velocity.VelocityUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet that renders the configuration velocity page.
 */
@SuppressWarnings("serial")
public class ConfigureServlet extends HttpServlet
{

    private static final String CONFIGURE_TEMPLATE = "templates/configure.vm";
    private static final String CONTEXT_PATH = "contextPath";
    private static final String TIMESTAMP = "timestamp";
    private static final String TIMESTAMPCSS = "timestampcss";

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        resp.setContentType("text/html");

        // Starts from the platform's default Velocity context and adds this servlet's entries to
        // it.
        Map<String, Object> contextMap = MacroUtils.defaultVelocityContext();
        // The same fixed string is written into the context of every servlet in this package; the
        // CSS entry is that string with a ".css" suffix.
        contextMap.put(TIMESTAMP, "1767724476122");
        // Context path of the current request, so the template can build URLs relative to the
        // deployment.
        contextMap.put(CONTEXT_PATH, req.getContextPath());
        contextMap.put(TIMESTAMPCSS, "1767724476122.css");
        resp.getWriter().write(VelocityUtils.getRenderedTemplate(CONFIGURE_TEMPLATE, contextMap));
    }

}

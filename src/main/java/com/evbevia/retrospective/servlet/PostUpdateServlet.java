/*
 * Answers GET requests by rendering the post-update Velocity template as HTML, with the request's
 * context path and a fixed string under the version key.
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
 * A servlet that renders the post-update velocity page.
 */
@SuppressWarnings("serial")
public class PostUpdateServlet extends HttpServlet
{

    private static final String POST_UPDATE_TEMPLATE = "templates/postUpdate.vm";
    private static final String VERSION = "version";
    private static final String CONTEXT_PATH = "contextPath";


    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        resp.setContentType("text/html");

        Map<String, Object> contextMap = MacroUtils.defaultVelocityContext();
        // The version entry holds the same fixed string that the other servlets use as their
        // timestamp; it is not read at runtime.
        contextMap.put(VERSION, "1767724476122");
        contextMap.put(CONTEXT_PATH, req.getContextPath());
        resp.getWriter().write(VelocityUtils.getRenderedTemplate(POST_UPDATE_TEMPLATE, contextMap));
    }

}

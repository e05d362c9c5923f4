/*
 * Servlet filter that passes a request on only when the current Confluence user holds VIEW
 * permission on the application. Otherwise it writes a 403 JSON body with the message
 * PERMISSION_REVOKED and stops the chain. The permission manager comes in through the constructor,
 * and the user comes from the thread-local for the current request.
 */
package com.evbevia.retrospective.filter;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.core.filters.AbstractHttpFilter;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.user.User;
import com.google.gson.Gson;
import com.evbevia.retrospective.dto.ErrorResponse;

import java.io.IOException;
import java.io.PrintWriter;

import javax.inject.Inject;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Scanned
public class ConfluencePermissionFilter extends AbstractHttpFilter {

    @ConfluenceImport
    private final PermissionManager permissionManager;

    @Inject
    public ConfluencePermissionFilter(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    protected void doFilter(HttpServletRequest request,
                            HttpServletResponse response,
                            FilterChain filterChain) throws IOException, ServletException {
        ConfluenceUser cUser = AuthenticatedUserThreadLocal.get();
        User userCasted =  (User) cUser;

        if (permissionManager.hasPermission(userCasted, Permission.VIEW, PermissionManager.TARGET_APPLICATION)) {
            // Only on this branch does the request reach later filters and the resource.
            filterChain.doFilter(request, response);

        }else{
            PrintWriter output = response.getWriter();
            ErrorResponse errorResponse = new ErrorResponse();
            // The body carries the same PERMISSION_REVOKED marker as FourHundredExceptionMapper,
            // so clients see one signal whether the filter or a resource refused access.
            response.setContentType("application/json");
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            errorResponse.setMessage("PERMISSION_REVOKED");
            output.print(new Gson().toJson(errorResponse));
            output.flush();           
        }
    }
}

/*
 * Renders pages by swapping only the plug-in's own macros into the stored body; all other storage
 * markup goes out unconverted.
 */
package standin;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.page.PageViewEvent;
import com.atlassian.confluence.macro.EditorImagePlaceholder;
import com.atlassian.confluence.macro.ImagePlaceholder;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.filters.AbstractHttpFilter;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.migration.app.gateway.AppCloudMigrationGateway;
import com.atlassian.migration.app.gateway.MigrationDetailsV1;
import com.atlassian.migration.app.listener.DiscoverableListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.encoder.Encode;
import org.w3c.dom.Element;

/**
 * Host stand-in: Confluence's own pages for this plug-in: page view (the macro rendered, then a
 * PageViewEvent), export to pdf, word or html_export (the HTML the document renderer would take),
 * the editor (macros shown as their placeholder images; a POST saves the storage body), the
 * administrator's cloud-migration trigger with its gateway, and the web-resource downloads.
 */
public class HostPages extends HttpServlet {

    static final String[] ROUTES = {"/pages/viewpage.action", "/pages/export.action", "/pages/editpage.action",
            "/admin/migration", "/download/resources/*"};
    private static final Pattern PARAMETER = Pattern.compile("<ac:parameter ac:name=\"([^\"]*)\">(.*?)</ac:parameter>", Pattern.DOTALL);
    private static final List<String> EXPORT_TYPES = List.of("pdf", "word", "html_export");

    private final Host host;
    private final Map<Pattern, Macro> macros = new LinkedHashMap<>();

    HostPages(Host host) {
        this.host = host;
        for (Element module : host.descriptor.modules("xhtml-macro")) {
            Pattern macro = Pattern.compile("<ac:structured-macro ac:name=\"" + Pattern.quote(module.getAttribute("name"))
                    + "\"[^>]*?(?:/>|>(.*?)</ac:structured-macro>)", Pattern.DOTALL);
            macros.put(macro, (Macro) host.plugin(Descriptor.load(module.getAttribute("class"))));
        }
    }

    /** HTTP Basic sign-in against the sample users; without the header the request is anonymous. */
    static class SignIn extends AbstractHttpFilter {
        private final SampleData data;

        SignIn(SampleData data) {
            this.data = data;
        }

        @Override
        protected void doFilter(HttpServletRequest req, HttpServletResponse resp, FilterChain chain) throws IOException, ServletException {
            String header = req.getHeader("Authorization");
            String userName = null;
            if (header != null && header.startsWith("Basic ")) {
                String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
                SampleData.UserData user = data.usersByName.get(credentials[0]);
                if (user == null || user.deactivated || credentials.length < 2 || !user.password.equals(credentials[1])) {
                    resp.setHeader("WWW-Authenticate", "Basic realm=\"Confluence\"");
                    resp.sendError(401);
                    return;
                }
                userName = user.name;
            }
            AuthenticatedUserThreadLocal.set(data.confluenceUsers.get(userName));
            try {
                chain.doFilter(req, resp);
            } finally {
                AuthenticatedUserThreadLocal.set(null);
            }
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        switch (req.getServletPath()) {
            case "/pages/viewpage.action":
                Page page = page(req, resp, false);
                if (page != null) {
                    // The macro body passed is always empty, even for a macro that has one in
                    // storage.
                    html(resp, page, render(page, (macro, params) -> macro.execute(params, "", context(page, "display"))));
                    host.context.getBean(EventPublisher.class).publish(new PageViewEvent(page));
                }
                break;
            case "/pages/export.action":
                String type = req.getParameter("type");
                Page exported = EXPORT_TYPES.contains(type) ? page(req, resp, false) : null;
                if (exported != null) {
                    html(resp, exported, render(exported, (macro, params) -> macro.execute(params, "", context(exported, type))));
                } else if (!resp.isCommitted()) {
                    resp.sendError(400, "type is one of " + EXPORT_TYPES);
                }
                break;
            case "/pages/editpage.action":
                Page edited = page(req, resp, true);
                if (edited != null) {
                    html(resp, edited, render(edited, (macro, params) -> {
                        ImagePlaceholder image = ((EditorImagePlaceholder) macro).getImagePlaceholder(params, context(edited, "preview"));
                        return "<img class=\"editor-inline-macro\" src=\"" + Encode.forHtmlAttribute(image.getUrl()) + "\" width=\""
                                + image.getDimensions().getWidth() + "\" height=\"" + image.getDimensions().getHeight() + "\"/>";
                    }));
                }
                break;
            default:
                download(req, resp);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (req.getServletPath().equals("/pages/editpage.action")) {
            // Read before any parameter, so that a form content type does not consume the body.
            String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            Page page = page(req, resp, true);
            if (page != null) {
                page.setBodyAsString(body);
                resp.getWriter().write("saved");
            }
        } else if (req.getServletPath().equals("/admin/migration")) {
            migrate(req, resp);
        } else {
            resp.sendError(405);
        }
    }

    /** The page of the pageId parameter if the signed-in user may view it, or edit it where asked. */
    private Page page(HttpServletRequest req, HttpServletResponse resp, boolean edit) throws IOException {
        String user = HostServices.currentUserName();
        if (user == null) {
            resp.setHeader("WWW-Authenticate", "Basic realm=\"Confluence\"");
            resp.sendError(401);
            return null;
        }
        Page page;
        try {
            page = host.services.visiblePage(Long.parseLong(req.getParameter("pageId")));
        } catch (NumberFormatException e) {
            page = null;
        }
        if (page == null) {
            resp.sendError(404, "Page not found");
        } else if (edit && !host.data.canEdit(user, page.getId())) {
            resp.sendError(403, "Not permitted to edit this page");
            return null;
        }
        return page;
    }

    private interface MacroOutput {
        String apply(Macro macro, Map<String, String> parameters) throws Exception;
    }

    /** The storage body with each of the plug-in's macros replaced by its output. */
    private String render(Page page, MacroOutput output) {
        String body = page.getBodyContent().getBody();
        for (Map.Entry<Pattern, Macro> macro : macros.entrySet()) {
            Matcher matcher = macro.getKey().matcher(body);
            StringBuilder rendered = new StringBuilder();
            while (matcher.find()) {
                Map<String, String> parameters = new HashMap<>();
                Matcher parameter = PARAMETER.matcher(matcher.group(1) == null ? "" : matcher.group(1));
                while (parameter.find()) {
                    // Parameter values are taken as written, without unescaping XML entities.
                    parameters.put(parameter.group(1), parameter.group(2));
                }
                String out;
                try {
                    out = output.apply(macro.getValue(), parameters);
                } catch (Exception e) {
                    out = "<div class=\"error\">Error rendering macro: " + Encode.forHtml(String.valueOf(e.getMessage())) + "</div>";
                }
                matcher.appendReplacement(rendered, Matcher.quoteReplacement(out));
            }
            matcher.appendTail(rendered);
            body = rendered.toString();
        }
        return body;
    }

    private static ConversionContext context(Page page, String outputType) {
        return new ConversionContext() {
            @Override
            public ContentEntityObject getEntity() {
                return page;
            }

            @Override
            public String getSpaceKey() {
                return page.getSpace().getKey();
            }

            @Override
            public String getOutputType() {
                return outputType;
            }
        };
    }

    private static void html(HttpServletResponse resp, Page page, String body) throws IOException {
        resp.setContentType("text/html;charset=UTF-8");
        resp.getWriter().write("<html><head><title>" + Encode.forHtml(page.getTitle()) + "</title></head><body><h1>"
                + Encode.forHtml(page.getTitle()) + "</h1>" + body + "</body></html>");
    }

    /** Administrators only: hands every migration listener the gateway for a new transfer. */
    private void migrate(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String transferId = req.getParameter("transferId");
        if (!host.data.administrators.contains(HostServices.currentUserName())) {
            resp.sendError(403);
            return;
        }
        if (transferId == null || !transferId.matches("[A-Za-z0-9-]+")) {
            resp.sendError(400, "transferId");
            return;
        }
        Path folder = Paths.get(host.settings.getProperty("standin.migration", "target/migration"));
        AppCloudMigrationGateway gateway = new AppCloudMigrationGateway() {
            @Override
            public OutputStream createAppData(String id) {
                try {
                    Files.createDirectories(folder);
                    return Files.newOutputStream(folder.resolve(id + ".json"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public Map<String, String> getMappingById(String id, String namespace, Set<String> ids) {
                Map<String, String> mappings = new HashMap<>();
                host.data.users.stream().filter(u -> ids.contains("confluence.userkey/" + u.key))
                        .forEach(u -> mappings.put("confluence.userkey/" + u.key, u.accountId));
                return mappings;
            }
        };
        for (DiscoverableListener listener : host.context.getBeansOfType(DiscoverableListener.class).values()) {
            listener.onStartAppMigration(gateway, transferId, new MigrationDetailsV1("confluence-standin"));
        }
        resp.setContentType("application/json");
        resp.getOutputStream().write(Files.readAllBytes(folder.resolve(transferId + ".json")));
    }

    /** /download/resources/plugin key:web-resource key/name, from the web-resource's download resources. */
    private void download(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getPathInfo() == null ? "" : req.getPathInfo();
        int slash = path.indexOf('/', 1);
        String name = slash < 0 ? "" : path.substring(slash + 1);
        for (Element module : host.descriptor.modules("web-resource")) {
            if (slash < 0 || name.contains("..") || !path.substring(1, slash).equals(host.descriptor.pluginKey() + ":" + module.getAttribute("key"))) {
                continue;
            }
            for (Element resource : Descriptor.elements(module, "resource")) {
                String prefix = resource.getAttribute("name");
                if (name.equals(prefix) || prefix.endsWith("/") && name.startsWith(prefix)) {
                    try (InputStream in = getClass().getResourceAsStream("/" + resource.getAttribute("location") + name.substring(prefix.length()))) {
                        if (in != null) {
                            resp.setContentType(getServletContext().getMimeType(name));
                            in.transferTo(resp.getOutputStream());
                            return;
                        }
                    }
                }
            }
        }
        resp.sendError(404);
    }
}

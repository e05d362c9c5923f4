/*
 * Starts the plug-in's data, Spring components and HTTP modules in that order, on one process and
 * one database, in place of Confluence's plug-in system.
 */
package standin;

import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.util.Option;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

import net.java.ao.RawEntity;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.FilterMapping;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.w3c.dom.Element;

/**
 * Host stand-in: does Confluence's part for this plug-in and no more. It reads the plug-in's
 * descriptor, starts its ActiveObjects data, hands its components the Confluence services in a
 * Spring context and serves its REST module, servlets, filter, web resources and macro over HTTP
 * on 127.0.0.1. Settings (system properties): standin.port (8090), standin.db (a JDBC URL, a file
 * database under target/standin by default), standin.data (a sample data file; the one in stubs/
 * by default), standin.migration (the folder of migration uploads, target/migration by default).
 */
public class Host {

    /** ActiveObjects logs every SQL statement at INFO. */
    private static final java.util.logging.Logger AO_LOG = java.util.logging.Logger.getLogger("net.java.ao");

    final Descriptor descriptor;
    final SampleData data;
    final HostServices services;
    final HostActiveObjects activeObjects;
    final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    final Properties settings;
    private final Server server = new Server();
    private final ServerConnector connector = new ServerConnector(server);

    private Host(Properties settings) throws Exception {
        this.settings = settings;
        descriptor = Descriptor.read();
        data = SampleData.load(settings.getProperty("standin.data"));
        services = new HostServices(data);
        activeObjects = new HostActiveObjects(settings.getProperty("standin.db", "jdbc:hsqldb:file:target/standin/db"));
    }

    public static void main(String[] args) throws Exception {
        Host host = start(System.getProperties());
        System.out.println("Confluence stand-in started on " + host.baseUrl());
        host.server.join();
    }

    public static Host start(Properties settings) throws Exception {
        AO_LOG.setLevel(Level.WARNING);
        Host host = new Host(settings);
        host.startData();
        host.startComponents();
        host.startHttp(Integer.parseInt(settings.getProperty("standin.port", "8090")));
        return host;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + connector.getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
        context.close();
        activeObjects.stop();
    }

    @SuppressWarnings("unchecked")
    private void startData() throws Exception {
        for (Element ao : descriptor.modules("ao")) {
            List<Class<? extends RawEntity<?>>> entities = new ArrayList<>();
            Descriptor.texts(ao, "entity").forEach(name -> entities.add((Class<? extends RawEntity<?>>) Descriptor.load(name)));
            List<ActiveObjectsUpgradeTask> tasks = new ArrayList<>();
            for (String name : Descriptor.texts(ao, "upgradeTask")) {
                // Upgrade tasks are built through their no-argument constructor, so nothing is
                // injected into them.
                tasks.add((ActiveObjectsUpgradeTask) Descriptor.load(name).getDeclaredConstructor().newInstance());
            }
            activeObjects.start(entities, tasks);
        }
    }

    private void startComponents() {
        ConfigurableListableBeanFactory beans = context.getBeanFactory();
        beans.registerSingleton("activeObjects", activeObjects);
        beans.registerSingleton("userAccessor", services.new Users());
        beans.registerSingleton("permissionManager", services.new Permissions());
        beans.registerSingleton("spacePermissionManager", services.new SpacePermissions());
        beans.registerSingleton("spaceManager", services.new Spaces());
        beans.registerSingleton("pageManager", services.new Pages());
        beans.registerSingleton("contentService", services.new Contents());
        beans.registerSingleton("spaceService", services.new SpaceFinders());
        beans.registerSingleton("operationService", services.new Operations());
        beans.registerSingleton("settingsManager", (SettingsManager) () -> new Settings(baseUrl()));
        beans.registerSingleton("eventPublisher", new HostServices.Events());
        // The licence server stand-in: there is never a licence.
        beans.registerSingleton("pluginLicenseManager", (PluginLicenseManager) Option::none);
        context.scan("com.evbevia.retrospective");
        context.refresh();
    }

    /** A module class: its component when it is one, else a new instance with its dependencies autowired. */
    Object plugin(Class<?> type) {
        return context.getBeanNamesForType(type).length > 0 ? context.getBean(type) : context.getAutowireCapableBeanFactory().createBean(type);
    }

    private void startHttp(int port) throws Exception {
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        handler.setContextPath("/");
        handler.addFilter(new FilterHolder(new HostPages.SignIn(data)), "/*", EnumSet.of(DispatcherType.REQUEST));
        // Filters run after the sign-in filter, in descriptor order and on REQUEST dispatch only;
        // any location, weight or dispatcher settings of a servlet-filter module are not read.
        for (Element module : descriptor.modules("servlet-filter")) {
            FilterHolder holder = new FilterHolder((Filter) plugin(Descriptor.load(module.getAttribute("class"))));
            holder.setName(module.getAttribute("key"));
            FilterMapping mapping = new FilterMapping();
            mapping.setFilterName(holder.getName());
            mapping.setPathSpecs(Descriptor.texts(module, "url-pattern").toArray(new String[0]));
            mapping.setDispatcherTypes(EnumSet.of(DispatcherType.REQUEST));
            handler.getServletHandler().addFilter(holder, mapping);
        }
        for (Element module : descriptor.modules("rest")) {
            DefaultResourceConfig config = new DefaultResourceConfig();
            // No WADL is served for the REST modules, unlike Confluence.
            config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
            ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
            scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
            scanner.addIncludeFilter(new AnnotationTypeFilter(Provider.class));
            for (String pkg : Descriptor.texts(module, "package")) {
                for (BeanDefinition found : scanner.findCandidateComponents(pkg)) {
                    config.getSingletons().add(plugin(Descriptor.load(found.getBeanClassName())));
                }
            }
            config.getSingletons().add(new JacksonJsonProvider());
            // Only the literal version from the descriptor is mapped, so the latest alias that
            // Confluence's REST paths accept gives a 404 here.
            handler.addServlet(new ServletHolder(new ServletContainer(config)),
                    "/rest" + module.getAttribute("path") + "/" + module.getAttribute("version") + "/*");
        }
        for (Element module : descriptor.modules("servlet")) {
            ServletHolder holder = new ServletHolder((Servlet) plugin(Descriptor.load(module.getAttribute("class"))));
            Descriptor.texts(module, "url-pattern").forEach(pattern -> handler.addServlet(holder, "/plugins/servlet" + pattern));
        }
        ServletHolder pages = new ServletHolder(new HostPages(this));
        for (String route : HostPages.ROUTES) {
            handler.addServlet(pages, route);
        }
        server.setHandler(handler);
        server.start();
    }
}

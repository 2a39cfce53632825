/*
 * Starts the web application from src/main/webapp in embedded Jetty once per test class, after
 * emptying the database through ContextTestCase. It exposes the server, the web context and a JDBC
 * template over the application's own data source as static fields. Browser is a one-session HTTP
 * client: get, post, submit and login all go through request, which sends the kept cookie, records
 * status and body, extracts the flow execution key and follows 302 redirects with GET.
 * startApplication must have run before any Browser call, because request reads the port from the
 * started server.
 */
package org.quavodor.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.JavaVersion;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.quavodor.ContextTestCase;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Runs the web application in Jetty on an empty database, so its first start installs it, and
 * talks to it over HTTP. Each test class gets a new start.
 */
public abstract class WebTestCase {

    /**
     * Static, so one server is shared by all tests of a class.
     */
    protected static Server server;

    protected static WebAppContext webapp;

    protected static SimpleJdbcTemplate jdbc;

    @BeforeClass
    public static void startApplication() throws Exception {
        // Emptied first, so the application's start finds no data and installs it.
        ContextTestCase.emptyDatabase((DataSource) ContextTestCase.domainContext().getBean("dataSource"));
        // Spring has read the old java.version the build sets; Jetty must see the real one to
        // find the tag libraries on the class path.
        String javaVersion = System.getProperty("java.version");
        System.setProperty("java.version", System.getProperty("java.specification.version"));
        // Touching VERSION makes JavaVersion read java.version while it holds the specification
        // version. The original value is put back right after.
        JavaVersion.VERSION.getPlatform();
        System.setProperty("java.version", javaVersion);
        // Port 0 lets the system pick a free port. request reads the real one from the connector.
        server = new Server(0);
        webapp = new WebAppContext("src/main/webapp", "/");
        // Classes are looked up in the parent loader first, so the web application uses the same
        // class path as the tests.
        webapp.setParentLoaderPriority(true);
        // Only jar names matching jstl, spring-webmvc or tiles-jsp are scanned by the container.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                ".*/(jstl|spring-webmvc|tiles-jsp)-[^/]*\\.jar$");
        webapp.setConfigurations(new Configuration[] {new AnnotationConfiguration(), new WebInfConfiguration(),
                new WebXmlConfiguration(), new MetaInfConfiguration(), new JettyWebXmlConfiguration()});
        server.setHandler(webapp);
        server.start();
        // The template uses the data source of the started application, not the one from
        // ContextTestCase.
        jdbc = new SimpleJdbcTemplate((DataSource) application().getBean("dataSource"));
    }

    @AfterClass
    public static void stopApplication() throws Exception {
        server.stop();
    }

    /**
     * Throws IllegalStateException if the servlet context holds no Spring web application context.
     */
    protected static ApplicationContext application() {
        return WebApplicationContextUtils.getRequiredWebApplicationContext(webapp.getServletContext());
    }

    /**
     * A browser with one session: follows redirects of GET requests, keeps the flow execution key.
     */
    public static class Browser {

        /**
         * Holds only the name=value part of the last Set-Cookie header, sent back on each request.
         */
        private String cookie;

        /**
         * status, body and flowKey describe the last response, which is the final page when a
         * redirect was followed.
         */
        public int status;

        public String body;

        public String flowKey;

        public Browser get(String path) throws Exception {
            return request("GET", path, null);
        }

        /**
         * Arguments alternate between name and value, and each is URL-encoded. For example,
         * "a","1","b","2 3" gives a=1&b=2+3. An odd count throws ArrayIndexOutOfBoundsException.
         */
        public Browser post(String path, String... namesAndValues) throws Exception {
            StringBuilder data = new StringBuilder();
            for (int i = 0; i < namesAndValues.length; i += 2) {
                data.append(i == 0 ? "" : "&").append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            return request("POST", path, data.toString());
        }

        /** Submits the form of the current flow step. */
        public Browser submit(String flowPath, String... namesAndValues) throws Exception {
            // Prepends the flow key taken from the last page and the submit event. If no key was
            // found, flowKey is null and URLEncoder.encode throws NullPointerException.
            String[] all = new String[namesAndValues.length + 4];
            all[0] = "_flowExecutionKey";
            all[1] = flowKey;
            all[2] = "_eventId_submit";
            all[3] = "submit";
            System.arraycopy(namesAndValues, 0, all, 4, namesAndValues.length);
            return post(flowPath, all);
        }

        public Browser login(String mailAddr, String password) throws Exception {
            // Posts the form fields that Spring Security's login check reads.
            return post("/j_spring_security_check", "j_username", mailAddr, "j_password", password);
        }

        /**
         * Issues a GET, so status, body and flowKey are replaced by the index page's values.
         */
        public boolean loggedIn() throws Exception {
            return get("/index.htm").body.contains("/logout.htm");
        }

        private Browser request(String method, String path, String data) throws Exception {
            URL url = new URL("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Redirects are followed by hand, so a cookie set by the redirecting response is kept
            // for the next GET.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            // Asks for English, so the page texts the tests compare against match.
            connection.setRequestProperty("Accept-Language", "en");
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (data != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(data.getBytes("UTF-8"));
                out.close();
            }
            status = connection.getResponseCode();
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                cookie = setCookie.split(";")[0];
            }
            // For status 400 and above, getInputStream throws, so the error stream is read
            // instead. It can be null, hence the check below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            body = bytes.toString("UTF-8");
            // Reads the key from the hidden form field and is null when the page has none.
            Matcher key = Pattern.compile("name=\"_flowExecutionKey\" value=\"([^\"]+)\"").matcher(body);
            flowKey = key.find() ? key.group(1) : null;
            String location = connection.getHeaderField("Location");
            // Only 302 is followed. getFile keeps the path and query but drops the host, so the
            // GET goes to the same test server with the current cookie.
            if (status == 302 && location != null) {
                return get(new URL(location).getFile());
            }
            return this;
        }
    }
}

/*
 * Runs the web application in an embedded Jetty server on loopback and checks it over real HTTP.
 * start() loads the settings, inserts a partner without a key and deploys src/main/webapp with
 * ExampleResource added to the api servlet's classes. stop() waits for the Quartz scheduler, stops
 * Jetty and deletes the partner. The static server, base URL and partner id are shared by every
 * test and by FederatedAuthenticationTest, which calls start(), stop(), send(), payload() and
 * assertError() itself, so send() works only after start() has run.
 */
package com.hp.sync.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.api.logging.LoggingFilter;
import com.hp.sync.api.resources.ExampleResource;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.crypto.CryptoMEK;
import com.hp.sync.util.JsonSerializer;
import com.hp.test.TestSettings;
import com.sun.jersey.api.core.ClassNamesResourceConfig;

import java.io.StringWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The web service as a servlet container runs it: Jetty on loopback loading src/main/webapp, with
 * the settings of TestSettings (PostgreSQL of .ci/service-postgres.sh, keystore made by keytool).
 * ExampleResource (test classes), added to the classes web.xml names, stands for the service's resources.
 */
public class WebServiceTest {
    /**
     * Init parameter that lists the Jersey resource classes; start() appends to its value with a
     * space between names.
     */
    private static final String CLASSNAMES = ClassNamesResourceConfig.PROPERTY_CLASSNAMES;
    /**
     * One default client serves every send(): it keeps no cookies and follows no redirects.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Server server;
    private static String base;
    /**
     * Kept for the delete in stop(); it is 0 if the insert returned no row.
     */
    private static long partnerId;

    @BeforeClass
    public static void start() throws Exception {
        TestSettings.load();
        // a partner still without a key, for PartnerMekListener to give one at start
        partnerId = sql("insert into partner (name) values (?) returning permanent_id", "web-" + IdGenerator.newId());
        // No port is set, so Jetty binds a free one, which getLocalPort() reads back once the
        // server has started.
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        // The resource base is a relative path, so the test must run from the project root.
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/") {
            @Override
            protected void startWebapp() throws Exception {
                // web.xml read: the example resource joins the classes it names
                ServletHolder api = getServletHandler().getServlet("api");
                // A value of "a.B c.D" becomes "a.B c.D
                // com.hp.sync.api.resources.ExampleResource". This must come before
                // super.startWebapp(), where the servlet reads its parameters.
                api.setInitParameter(CLASSNAMES, api.getInitParameter(CLASSNAMES) + " " + ExampleResource.class.getName());
                super.startWebapp();
            }
        };
        // With this set, a failing web app throws out of server.start(), so @BeforeClass fails
        // instead of leaving an unavailable context behind.
        webapp.setThrowUnavailableOnStartupException(true);
        server.setHandler(webapp);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/";
    }

    @AfterClass
    public static void stop() throws Exception {
        // server is null when start() failed before creating it; the partner delete below still
        // runs.
        if (server != null) {
            // waits for a running email retry job, which would otherwise go on claiming records
            new StdSchedulerFactory().getScheduler().shutdown(true);
            server.stop();
        }
        sql("delete from partner where permanent_id = ? returning permanent_id", partnerId);
    }

    @Test
    public void listenersSetPartnerKeysAndStartTheEmailRetryScheduler() throws Exception {
        // sql() gives key_generation only when partner_key is set and 0 otherwise, so this expects
        // the partner to be keyed with the current MEK generation.
        assertEquals(CryptoMEK.getMEKGeneration(), sql(
                "select key_generation from partner where permanent_id = ? and partner_key is not null", partnerId));
        // With default properties, Quartz returns the scheduler for this JVM; the test expects it
        // to be started with EmailJob scheduled.
        Scheduler scheduler = new StdSchedulerFactory().getScheduler();
        assertTrue(scheduler.isStarted());
        assertTrue(scheduler.checkExists(JobKey.jobKey("EmailJob")));
    }

    @Test
    public void unknownPathIsAJsonNotFound() throws Exception {
        HttpResponse<String> r = send("GET", "v2/nothing/here", null);
        assertError(r, 404, "NOT_FOUND", "");
        assertTrue(payload(r).get("errorMsg").startsWith("URI not found: " + base + "v2/nothing/here"));
    }

    @Test
    public void exceptionsOfResourcesBecomeTheirStatusAndPayload() throws Exception {
        // Each kind selects the exception fail() throws. The "other" kind throws
        // IllegalStateException, which maps to no messageCode.
        String[][] cases = {
            // kind, status, httpStatus, messageCode
            {"api", "410", "GONE", "InvalidDateFormat"},
            {"auth", "401", "UNAUTHORIZED", "AuthenticationError"},
            {"forbidden", "403", "FORBIDDEN", "NotAuthorized"},
            {"coreconflict", "409", "CONFLICT", "UnableAddPartner"},
            {"core400", "400", "BAD_REQUEST", "InvalidDateFormat"},
            {"core500", "500", "INTERNAL_SERVER_ERROR", "InternalServerError"},
            {"data", "503", "SERVICE_UNAVAILABLE", "DataAccessException"},
            {"preview", "415", "UNSUPPORTED_MEDIA_TYPE", "FilePreviewFormatNotSupported"},
            {"notimplemented", "501", "NOT_IMPLEMENTED", "NotImplemented"},
            {"notfound", "404", "NOT_FOUND", "NoSuchUser"},
            {"service", "500", "INTERNAL_SERVER_ERROR", "ServiceUnavailable"},
            {"stale", "409", "CONFLICT", "StaleObjectState"},
            {"other", "500", "INTERNAL_SERVER_ERROR", ""},
        };
        for (String[] c : cases) {
            // For example, {"notfound", "404", ...} expects GET v2/examples/fail/notfound to
            // answer 404 NOT_FOUND with NoSuchUser.
            assertError(send("GET", "v2/examples/fail/" + c[0], null), Integer.parseInt(c[1]), c[2], c[3]);
        }
        // The "7" passed with NoSuchUser shows up in the text.
        assertEquals("User 7 does not exist.", payload(send("GET", "v2/examples/fail/notfound", null)).get("errorMsg"));
        // the generic texts stand in for what the cause says
        assertEquals("An internal server error occurred.", payload(send("GET", "v2/examples/fail/core500", null)).get("errorMsg"));
        assertEquals("The service is unavailable.", payload(send("GET", "v2/examples/fail/data", null)).get("errorMsg"));
        // The unmapped exception keeps its own message, while the "9" argument of core500 does not
        // show.
        assertEquals("no kind other", payload(send("GET", "v2/examples/fail/other", null)).get("errorMsg"));
    }

    @Test
    public void conflictsNameTheConflictingItemInHeaders() throws Exception {
        HttpResponse<String> r = send("GET", "v2/examples/fail/conflict", null);
        assertError(r, 409, "CONFLICT", "UserLoginNameConflict");
        // The Id 5 of the ConflictException comes back in this header.
        assertEquals("5", r.headers().firstValue("Lynx-Conflicting-Id").orElse(null));
        r = send("GET", "v2/examples/fail/revision", null);
        assertError(r, 409, "CONFLICT", "AssetConflict");
        // The revision conflict spreads the asset id, RevId 3 and the name over three headers.
        assertEquals(ExampleResource.ASSET, r.headers().firstValue("Lynx-Conflicting-AssetId").orElse(null));
        assertEquals("3", r.headers().firstValue("Lynx-Conflicting-RevId").orElse(null));
        assertEquals("a.txt", r.headers().firstValue("Lynx-Conflicting-Name").orElse(null));
    }

    @Test
    public void badJsonAndQueryParamsAreBadRequests() throws Exception {
        assertError(send("POST", "v2/examples", "{\"a\":"), 400, "BAD_REQUEST", "JSONParseError");
        // A JSON array cannot bind to the map that create() takes, so it fails the same way as
        // truncated JSON.
        assertError(send("POST", "v2/examples", "[1]"), 400, "BAD_REQUEST", "JSONParseError");
        // "many" is valid JSON but not an Integer for the map's values; the message names it.
        HttpResponse<String> r = send("POST", "v2/examples", "{\"a\":\"many\"}");
        assertError(r, 400, "BAD_REQUEST", "InvalidFormat");
        assertTrue(payload(r).get("errorMsg").contains("many"));
        // "ten" cannot convert to the int limit.
        assertError(send("GET", "v2/examples?limit=ten", null), 400, "BAD_REQUEST", "InvalidQueryParam");
    }

    @Test
    public void resourceHelpersAnswerCreatedResponsesAndCheckQueryParams() throws Exception {
        HttpResponse<String> r = send("POST", "v2/examples", "{\"a\":1}");
        assertEquals(201, r.statusCode());
        // This is the request URI plus the id "42" that create() passes.
        assertEquals(base + "v2/examples/42", r.headers().firstValue("Location").orElse(null));
        assertEquals("\"1\"", r.headers().firstValue("ETag").orElse(null));
        assertEquals("{\"a\":1}", r.body());
        // a location made elsewhere is moved under this resource, keeping its last segment
        r = send("POST", "v2/examples/moved", "");
        assertEquals(201, r.statusCode());
        assertEquals(base + "v2/examples/7", r.headers().firstValue("Location").orElse(null));

        // Every parameter passes validation, and only limit is echoed.
        r = send("GET", "v2/examples?name=acme&limit=3&deviceid=12&status=FAILED", null);
        assertEquals(r.body(), 200, r.statusCode());
        assertEquals("{\"limit\":3}", r.body());
        r = send("GET", "v2/examples?name=", null);
        assertError(r, 400, "BAD_REQUEST", "ValidationError");
        assertTrue(r.body(), payload(r).get("errorMsg").contains("name may not be empty"));
        // A negative device id fails validateDeviceIdQueryParameter.
        assertError(send("GET", "v2/examples?name=acme&deviceid=-1", null), 400, "BAD_REQUEST", "CheckArgumentError");
        r = send("GET", "v2/examples?name=acme&status=lost", null);
        assertError(r, 400, "BAD_REQUEST", "InvalidSessionStatus");
        assertEquals("The session status lost is not valid.", payload(r).get("errorMsg"));
    }

    @Test
    public void requestsAreLoggedWithTokensMasked() throws Exception {
        // The cast to the core Logger allows adding an appender and changing the level at run
        // time.
        Logger logger = (Logger) org.apache.logging.log4j.LogManager.getLogger(LoggingFilter.class.getName());
        StringWriter log = new StringWriter();
        // The %m%n pattern writes bare messages into the StringWriter; the null is the appender's
        // filter.
        WriterAppender appender = WriterAppender.createAppender(PatternLayout.newBuilder().withPattern("%m%n").build(),
                null, log, "web-test", false, true);
        appender.start();
        // The old level is restored in finally, so later tests log as before.
        Level level = logger.getLevel();
        logger.addAppender(appender);
        logger.setLevel(Level.DEBUG);
        try {
            assertEquals(201, send("POST", "v2/examples?token=s3cr3t?x=1", "{\"a\":2}", "Authorization", "Bearer abc.def").statusCode());
        } finally {
            logger.setLevel(level);
            logger.removeAppender(appender);
        }
        String text = log.toString();
        // Only the text between token= and the next ? is masked, as twelve x characters whatever
        // its length; the ?x=1 after it survives.
        assertTrue(text, text.contains("> POST " + base + "v2/examples?token=xxxxxxxxxxxx?x=1"));
        assertTrue(text, text.contains("> Authorization: Bearer xxxxxxxxxxxx"));
        assertTrue(text, text.contains("{\"a\":2}"));
        assertTrue(text, text.contains("< 201"));
        assertFalse(text, text.contains("s3cr3t") || text.contains("abc.def"));
    }

    /** A request to the service, with headers as name and value pairs. */
    public static HttpResponse<String> send(String method, String path, String json, String... headers)
            throws Exception {
        // A null json sends no body and no content type. Any other value, even "", goes out as a
        // JSON body.
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path)).method(method,
                json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        if (json != null) {
            b.header("Content-Type", "application/json");
        }
        // headers alternates names and values; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            b.header(headers[i], headers[i + 1]);
        }
        return HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> payload(HttpResponse<String> r) throws Exception {
        // Unchecked: the values are declared String but hold whatever the JSON decodes to.
        return JsonSerializer.deserialize(r.body(), Map.class);
    }

    public static void assertError(HttpResponse<String> r, int status, String httpStatus, String messageCode)
            throws Exception {
        // Each check shows the response body when it fails.
        assertEquals(r.body(), status, r.statusCode());
        // The type must match exactly; a charset parameter would fail this check.
        assertEquals("application/json", r.headers().firstValue("Content-Type").orElse(null));
        Map<String, String> p = payload(r);
        assertEquals(r.body(), httpStatus, p.get("httpStatus"));
        assertEquals(r.body(), messageCode, p.get("messageCode"));
    }

    /** One value of the first row, or 0 with no row. */
    private static long sql(String sql, Object arg) throws SQLException {
        // executeQuery needs a result set, which is why the insert and delete carry returning
        // clauses.
        return DataAccessor.executeAndClose(AdminDbContextBuilder.buildDbContext(), (ctx, con) -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                ps.setObject(1, arg);
                try (ResultSet rs = ps.executeQuery()) {
                    // The result is 0 both when there is no row and for SQL NULL, which getLong
                    // reads as 0.
                    return rs.next() ? rs.getLong(1) : 0L;
                }
            }
        });
    }
}

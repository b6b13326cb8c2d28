/*
 * Runs HttpClient against an in-process JDK HttpServer on the loopback address. The server is
 * started once for the class. Every request under /items/ gets either a JSON entity or a JSON
 * error body. The test attaches a capturing appender to the SecureLoggingFilter logger, sends two
 * GetItem requests through the client, and checks the parsed map, the ServiceException raised for
 * the 404, and the captured request log. The appender and the DEBUG level are removed in finally
 * because Log4j loggers are shared across the JVM.
 */
package com.hp.sync.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.sync.api.exceptions.ServiceException;
import com.hp.sync.api.logging.SecureLoggingFilter;
import com.hp.sync.http.client.utils.ClientUtils;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HttpClient against a loopback server: a JSON entity read into a map, a JSON error payload turned
 * into a ServiceException, and the request logged with its bearer token masked.
 */
public class HttpClientTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 gives a system-chosen port, read back later through getAddress; backlog 0 leaves
        // the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context matches every path that starts with /items/. Only /items/1 counts as found
        // and returns 200 with a name field. Any other path, such as /items/2, returns 404 with
        // errorMsg, httpStatus and messageCode fields.
        server.createContext("/items/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/items/1");
            byte[] body = (found ? "{\"name\":\"one\"}"
                    : "{\"errorMsg\":\"no such item\",\"httpStatus\":\"NOT_FOUND\",\"messageCode\":\"ObjectNotFound\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", MediaType.APPLICATION_JSON);
            // body.length is the exact byte count of a non-empty body, so the response is sent
            // with a fixed Content-Length rather than chunked.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 closes the server at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void readsEntitiesTurnsErrorStatusIntoExceptionAndMasksTokensInItsLog() {
        StringWriter log = new StringWriter();
        // The cast to the core Logger class gives access to addAppender and setLevel, which the
        // API Logger interface lacks.
        Logger logger = (Logger) LogManager.getLogger(SecureLoggingFilter.class.getName());
        // The appender has no layout or filter and writes each event into the StringWriter, so the
        // assertions below can search the captured text.
        WriterAppender appender = WriterAppender.createAppender(null, null, log, "capture", false, true);
        appender.start();
        logger.addAppender(appender);
        // DEBUG is lowered here so that the request lines the filter writes reach the appender.
        logger.setLevel(Level.DEBUG);
        try {
            HttpClient client = new HttpClient("http://127.0.0.1:" + server.getAddress().getPort(), true);

            assertEquals("one", client.execute(new GetItem("/items/1")).get("name"));
            // The logged request line carries the method and the full URL, including the server's
            // chosen port.
            assertTrue(log.toString(), log.toString().contains("GET http://127.0.0.1:" + server.getAddress().getPort() + "/items/1"));
            // This and the next line together show that the bearer token is replaced by x
            // characters and its clear value never appears in the log.
            assertTrue(log.toString(), log.toString().contains("Authorization: Bearer xxxxxxxxxxxx"));
            assertFalse(log.toString(), log.toString().contains("secret-token"));

            try {
                client.execute(new GetItem("/items/2"));
                fail("404 should be thrown");
            } catch (ServiceException e) {
                // The 404 body is decoded into the exception's error payload, so its messageCode
                // and httpStatus fields come back as strings.
                assertEquals("ObjectNotFound", e.getErrorPayload().getMessageCode());
                assertEquals("NOT_FOUND", e.getErrorPayload().getHttpStatus());
            }
        } finally {
            logger.removeAppender(appender);
            // Undoes the DEBUG level set above so the shared logger does not keep it for later
            // tests.
            logger.setLevel(null);
        }
    }

    /** A GET of one item as a map; any status but 200 goes through ClientUtils.handleResponse. */
    private static final class GetItem implements Request<Map<?, ?>> {
        private final String uri;

        GetItem(String uri) {
            this.uri = uri;
        }

        @Override
        public String getUri() {
            return uri;
        }

        @Override
        public Map<?, ?> execute(WebResource webResource) {
            // The Authorization header carries the fixed value secret-token, which the masking
            // assertions look for in the log.
            ClientResponse response = webResource.accept(MediaType.APPLICATION_JSON_TYPE)
                    .header("Authorization", "Bearer secret-token").get(ClientResponse.class);
            // OK is passed as the expected status, so the 404 for /items/2 surfaces from here as a
            // ServiceException, and the entity is never read.
            ClientUtils.handleResponse(webResource.getURI(), response, ClientResponse.Status.OK);
            // Reached only after a 200. The JSON object is read into a raw Map, so the name field
            // becomes a map key.
            return response.getEntity(Map.class);
        }
    }
}

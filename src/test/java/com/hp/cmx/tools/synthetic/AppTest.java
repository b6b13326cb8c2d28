package com.hp.cmx.tools.synthetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.cmx.standin.StandInApiServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The synthetic transaction tool run as its users run it, App's main in its own JVM, against the
 * stand-in API server: the exit status is the outcome. The tool keeps its tokens in tool.properties
 * under user.home, a folder of the test's.
 */
public class AppTest {

    private static final String EMAIL = "synthetic@example.com";

    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static HttpsServer server;
    private static File trustStore;
    private static String url;
    /** user.home of the scenario runs: the first of them logs in through the browser. */
    private static File home;

    @BeforeClass
    public static void startStandIn() throws Exception {
        File standIn = FOLDER.newFolder("stand-in");
        server = StandInApiServer.start(0, standIn);
        trustStore = new File(standIn, "truststore.p12");
        url = "https://localhost:" + server.getAddress().getPort();
        home = FOLDER.newFolder("home");
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop(0);
    }

    /** Two blocks are uploaded, downloaded and compared with the file by the tool itself. */
    @Test
    public void uploadBackupOfAFileEndsGood() throws Exception {
        byte[] content = new byte[1500000];
        new SecureRandom().nextBytes(content);
        File file = FOLDER.newFile();
        Files.write(file.toPath(), content);
        assertEquals(Status.GOOD.getStatus(), run(home, true, "-scenario", "uploadBackup", "-fileToUpload", file.getPath()));
    }

    @Test
    public void uploadSyncEndsGood() throws Exception {
        assertEquals(Status.GOOD.getStatus(), run(home, true, "-scenario", "uploadSync"));
    }

    /** The user's top SYNC folder is there to be found. */
    @Test
    public void searchEndsGoodWithHits() throws Exception {
        assertEquals(Status.GOOD.getStatus(), run(home, true, "-scenario", "search"));
        Matcher hits = Pattern.compile("(\\d+) hits in").matcher(read(new File(home, "tool.log")));
        assertTrue(hits.find());
        assertTrue(Integer.parseInt(hits.group(1)) > 0);
    }

    @Test
    public void notificationEndsGood() throws Exception {
        assertEquals(Status.GOOD.getStatus(), run(home, true, "-scenario", "notification"));
    }

    /**
     * A full login through the browser writes the tokens; the next run uses them as they are, and
     * a rejected access token is refreshed. Those two runs have no browser to fall back on.
     */
    @Test
    public void tokensFromBrowserLoginAreStoredReusedAndRefreshed() throws Exception {
        File user = FOLDER.newFolder();
        File tokens = new File(user, "tool.properties");
        assertEquals(Status.GOOD.getStatus(), run(user, true, "-scenario", "search"));
        Properties stored = load(tokens);
        assertNotNull(stored.getProperty("accesstoken"));
        assertNotNull(stored.getProperty("refreshtoken"));

        assertEquals(Status.GOOD.getStatus(), run(user, false, "-scenario", "search"));
        assertEquals(stored, load(tokens));

        stored.setProperty("accesstoken", "rejected");
        try (OutputStream out = new FileOutputStream(tokens)) {
            stored.store(out, null);
        }
        assertEquals(Status.GOOD.getStatus(), run(user, false, "-scenario", "search"));
        Properties refreshed = load(tokens);
        assertNotEquals("rejected", refreshed.getProperty("accesstoken"));
        assertNotEquals(stored.getProperty("refreshtoken"), refreshed.getProperty("refreshtoken"));
    }

    @Test
    public void missingEmailAddressPrintsUsageAndEndsError() throws Exception {
        File user = FOLDER.newFolder();
        assertEquals(Status.ERROR.getStatus(), run(user, false, "-url", url, "-scenario", "search"));
        String output = read(new File(user, "output.txt"));
        assertTrue(output, output.contains("usage:"));
        assertTrue(output, output.contains("-emailaddress <emailaddress> is required"));
    }

    @Test
    public void loginWhereNothingListensEndsErrorAfterOneRetry() throws Exception {
        File user = FOLDER.newFolder();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertEquals(Status.ERROR.getStatus(), run(user, true, "-url", "https://localhost:" + port,
                "-emailaddress", EMAIL, "-scenario", "search"));
        String log = read(new File(user, "tool.log"));
        assertEquals(log, 1, log.split("Retrying\\.\\.\\.", -1).length - 1);
        assertTrue(log, log.contains("Scenario failed: SEARCH"));
    }

    /**
     * Runs App with the stand-in's trust store and the log in userHome; without -url the stand-in
     * and the test user are added. With browser, the stand-in browser is on the PATH.
     */
    private static int run(File userHome, boolean browser, String... args) throws IOException, InterruptedException {
        String javaBin = new File(System.getProperty("java.home"), "bin").getPath();
        List<String> command = new ArrayList<>(Arrays.asList(new File(javaBin, "java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + userHome.getPath(),
                "-Djavax.net.ssl.trustStore=" + trustStore.getPath(), App.class.getName(),
                "-logFileLocation", userHome.getPath(), "-logFileName", "tool.log", "-logOverwrite"));
        if (!Arrays.asList(args).contains("-url")) {
            command.addAll(Arrays.asList("-url", url, "-emailaddress", EMAIL));
        }
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(userHome, "output.txt"));
        builder.environment().put("PATH", browser ? new File("stubs/bin").getAbsolutePath() + File.pathSeparator + javaBin : javaBin);
        builder.environment().put("STANDIN_TRUSTSTORE", trustStore.getPath());
        Process process = builder.start();
        assertTrue("App still running", process.waitFor(2, TimeUnit.MINUTES));
        return process.exitValue();
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}

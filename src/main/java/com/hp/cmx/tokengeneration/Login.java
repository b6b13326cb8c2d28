/*
 * Runs a browser-based login and saves the resulting tokens. A background thread starts an HTTP
 * server on the loopback address, opens the login URL, and polls once a second until handle()
 * captures an authorization code from a "/?code=" request. It then exchanges that code through
 * RequestHelper, which writes the tokens to the properties file. launchLogin starts the thread,
 * waits up to a minute, tells it to stop, and then checks the two volatile flags it shares with
 * that thread. The server is stopped in finally whether or not the exchange succeeded.
 */
package com.hp.cmx.tokengeneration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.simple.parser.ParseException;

public class Login implements Runnable, HttpHandler {
    private static final Integer PORT = 16389;
    /**
     * Cleared by stop() on the caller's thread and read by the polling loop each second, so it is
     * volatile.
     */
    private volatile boolean runThread = true;
    /**
     * Set by the login thread only after the token exchange returns without an exception;
     * launchLogin reads it after join.
     */
    private volatile boolean tokensStored = false;
    private String spUrl = null;
    /**
     * Written by the server's handler thread and read by the polling loop, hence volatile.
     */
    private volatile String authorizationCode = null;
    private String serverName = null;
    private String port = null;
    private String propertiesFileName = null;

    private Thread loginThread = null;

    public Login(String servername, String serverport, String loginUrl, String propFileName)
    {
        this.spUrl = loginUrl;
        this.serverName = servername;
        this.port = serverport;
        this.propertiesFileName = propFileName;

        // Created here but started only by launchLogin; since a Thread can be started once, each
        // Login instance supports one launch.
        this.loginThread = new Thread(this, "Login Thread");
    }

    private void start()
    {
        loginThread.start();
    }

    private void stop()
    {
        // Takes effect only at the next poll; it does not cut short a token exchange already under
        // way.
        runThread = false;
    }

    private void join(long milliseconds)
    {
        try
        {
            // Returns when the timeout elapses even if the thread is still running.
            loginThread.join(milliseconds);
        }
        catch (InterruptedException e)
        {
            String msg = "AuthToken Generation: Unable to log in, try again" + e.getMessage();
            e.printStackTrace();
            throw new RuntimeException(msg);
        }
    }

    public void run()
    {
        HttpServer httpServer = null;
        try
        {
            // create throws IOException if the port is already bound, which ends up in
            // handleException.
            httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            if (null != httpServer)
            {
                httpServer.createContext("/", this);
                // A null executor makes the server run handle() on its own dispatcher thread, not
                // the login thread.
                httpServer.setExecutor(null);
                httpServer.start();
            }

            // A malformed login URL throws URISyntaxException before any waiting begins.
            URI uri = new URI(spUrl);
            DesktopApi.browse(uri);

            // wait until the redirect handler has received the authorization code
            do
            {
                if (!runThread)
                    return;
                Thread.sleep(1000);
            } while (null == this.getOauthCode());

            RequestHelper requestHelper = new RequestHelper(serverName, port);
            // The code captured by handle() is exchanged here; the tokens are written to the
            // properties file unless the server answers 401.
            requestHelper.getAccessRefreshTokensByCode(this.getOauthCode(), this.propertiesFileName);
            tokensStored = true;
        }
        catch (InterruptedException | IOException | URISyntaxException | ParseException e)
        {
            handleException(e);
        }
        finally
        {
            if (null != httpServer)
            {
                // A delay of 0 closes the listener at once instead of waiting for open exchanges.
                httpServer.stop(0);
            }
        }
    }

    private void handleException(Exception e)
    {
        String errmsg = "AuthToken Generation : Unable to log in, try again" + e.getMessage();
        e.printStackTrace();
        // This runs on the login thread, so launchLogin's caller never receives this exception; it
        // only sees a missing code or tokens that were not stored.
        throw new RuntimeException(errmsg);
    }

    @Override
    public void handle(HttpExchange httpExchange) throws IOException
    {
        String requestedURI = httpExchange.getRequestURI().toString();

        if (requestedURI.startsWith("/?code="))
        {
            // Everything after the first '=' becomes the code: "/?code=xyz" gives "xyz", and
            // "/?code=xyz&state=1" gives "xyz&state=1".
            String aCode = requestedURI.substring(requestedURI.indexOf('=') + 1);
            setOauthCode(aCode);
            String response = "Logged In Successfully";
            // The response text is ASCII, so its char count equals the number of bytes written.
            httpExchange.sendResponseHeaders(200, response.length());
            OutputStream os = httpExchange.getResponseBody();
            os.write(response.getBytes("UTF-8"));
            os.close();
            httpExchange.close();
        }
        else
        {
            // Any other path gets a 404 with no body, since -1 means no response body.
            httpExchange.sendResponseHeaders(404, -1);
            httpExchange.close();
        }
    }

    public void launchLogin() throws Exception
    {
        start();
        // Waits at most 60 s (60 * 1000 ms); a login thread still waiting for a code by then is
        // told to stop. Success requires both that a code arrived and that the tokens were stored.
        join(60 * 1000);
        stop();
        // Even when a code arrived, login fails if the tokens were not stored, for example when
        // the token endpoint answered 401.
        if (null == getOauthCode() || !tokensStored)
        {
            String errmsg = "AuthToken Generation : unable to validate credentials, try again ";
            throw new Exception(errmsg);
        }
    }

    private String getOauthCode()
    {
        return authorizationCode;
    }

    private void setOauthCode(String code)
    {
        this.authorizationCode = code;
    }

}

/*
 * Drives the client side of the database wire protocol over one VStream. It handles an optional
 * load-balance redirect and SSL, sends the startup parameters, runs the login exchange (password,
 * hash or GSS through JAAS), then reads startup messages until the server says it is ready for
 * queries. After that, callers send request messages with sendMessage and pull typed response
 * messages with readMessage or readExpectedMessage. Outgoing bytes are buffered and flushed just
 * before the next read. readMessage decodes each frame by its type byte, handles parameter-status
 * and notice frames itself, and returns every other frame; putBack queues messages that are handed
 * out before any further network read. initSession must follow construction, and
 * enableOpenChecking marks the point after which traffic fails once the owning connection is
 * closed.
 */
package com.vertica.io;

import com.vertica.core.VConnection;
import com.vertica.core.VDriver;
import com.vertica.dsi.core.impl.DSILogger;
import com.vertica.dsi.core.utilities.Variant;
import com.vertica.dsi.exceptions.BadAuthException;
import com.vertica.dsi.exceptions.UtilsException;
import com.vertica.localization.VMessageKey;
import com.vertica.support.IWarningListener;
import com.vertica.support.LogUtilities;
import com.vertica.support.Warning;
import com.vertica.support.WarningCode;
import com.vertica.support.exceptions.DiagState;
import com.vertica.support.exceptions.ErrorException;
import com.vertica.support.exceptions.InvalidAuthorizationException;
import com.vertica.support.exceptions.NonTransientConnectionException;
import com.vertica.support.exceptions.RecoverableException;
import com.vertica.util.ServerErrorData;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Each instance owns one network stream; a cancel request opens its own separate instance on a new
 * socket.
 */
public class ProtocolStream {

    /* Authentication request subtypes */
    private static final int AUTH_REQ_OK = 0;
    private static final int AUTH_REQ_KRB4 = 1;
    private static final int AUTH_REQ_KRB5 = 2;
    private static final int AUTH_REQ_PASSWORD = 3;
    private static final int AUTH_REQ_CRYPT = 4;
    private static final int AUTH_REQ_MD5 = 5;
    private static final int AUTH_REQ_SCM = 6;
    private static final int AUTH_REQ_GSS = 7;
    private static final int AUTH_REQ_GSS_CONT = 8;
    private static final int AUTH_REQ_CHANGE_PASSWORD = 9;
    private static final int AUTH_REQ_PASSWORD_CHANGED = 10;
    private static final int AUTH_REQ_PASSWORD_GRACE = 11;
    /**
     * readMessage handles these three values alongside the small subtypes: AUTH_REQ_HASH_MD5
     * shares the MD5-mode hash message with AUTH_REQ_MD5, while AUTH_REQ_HASH and
     * AUTH_REQ_HASH_SHA512 produce the non-MD5 mode.
     */
    private static final int AUTH_REQ_HASH = 65536;
    private static final int AUTH_REQ_HASH_MD5 = 65541;
    private static final int AUTH_REQ_HASH_SHA512 = 66048;

    private VConnection m_connection;
    private VStream m_vStream;
    private DSILogger m_log;
    /**
     * FIFO of messages handed back through putBack; readMessage drains it before reading anything
     * new from the network.
     */
    private Queue<ResponseMessage> m_incomingQueue;
    private boolean m_isClosed;
    /**
     * Set by sendMessage and cleared by flush or readMessage, so buffered requests reach the
     * server before the client blocks waiting for a reply.
     */
    private boolean m_hasOutgoingMessage;
    /**
     * Stays false until enableOpenChecking runs, so ensureOpen never rejects traffic during
     * connection setup.
     */
    private boolean m_initComplete;

    /* Per connection state */
    private int m_cancelKey;
    /**
     * This and m_cancelKey are filled from the KeyData startup message and later sent on a
     * separate socket by cancelCurrentStatement; both stay zero if that message never arrives.
     */
    private int m_serverProcId;
    /**
     * Kept for the whole session because the password, hash and JAAS callback paths all read it
     * after initSession stores it.
     */
    private String m_password;

    /**
     * Statement-scoped receiver for notices; when null, handleNotice falls back to the
     * connection's listener.
     */
    private IWarningListener m_currentWarningListener;

    /**
     * Last message produced by readMessage; kept so an unfinished data row can be completed before
     * the next frame header is read from the same stream.
     */
    private ResponseMessage m_curResponse = null;


    /**
     * Creates the initial "pre session" protocol stream. Performs basic initialization of streams etc.
     * 
     * @param connection
     * @throws NonTransientConnectionException
     *           When the network connection cannot be established.
     */
    public ProtocolStream(VConnection connection) throws ErrorException {
        // Only the socket is opened here; no protocol bytes are exchanged until initSession runs.
        m_connection = connection;
        m_log = m_connection.getConnectionLog();
        m_incomingQueue = new LinkedList<ResponseMessage>();
        m_isClosed = false;

        try {
            m_vStream = new VStream(m_connection);
        } catch (IOException e) {
            // Marks the instance closed so a later close call returns early instead of touching a
            // stream that never opened.
            m_isClosed = true;
            LogUtilities.logError(e, m_log);
            throw new NonTransientConnectionException(DiagState.DIAG_CONN_DOES_NOT_EXIST, 101,
                VMessageKey.ERROR_CONNECTION_FAILED.toString(), new String[] {m_connection.getServer(),
                    m_connection.getPort() + "", e.getLocalizedMessage()}, e);
        }
    }

    /**
     * Prepares a ProtocolStream instance to communicate with a VerticaServer.
     * 
     * @throws BadAuthException
     *           When authentication fails.
     * @throws NonTransientException
     *           When the connection to the server fails.
     * @throws IOException
     */
    public void initSession(String pwd) throws BadAuthException, ErrorException, IOException {
        // Save off the password for JAAS login.
        m_password = pwd;

        // Load balancing runs before SSL because it may replace m_vStream with a stream to another
        // host; SSL switched on first would be lost with the discarded stream.
        if (m_connection.getConnectionLoadBalance()) {
            loadBalance();
        }

        // When SSL is enabled we send a request for negotiation of encryption;
        // the server either accepts and SSL negotiation begins, or the startup fails.
        if (m_connection.getSSLEnabled()) {
            enableSSL();
        }

        // startup only buffers its message through sendMessage, and the first readMessage inside
        // authenticate flushes it, so startup, authenticate and readStartupMessages must run in
        // this order.
        m_vStream.setupSocketBuffers();
        startup();
        authenticate();
        readStartupMessages();
    }

    /**
     * Sends an SSLRequestMessage to the server to check if it supports SSL, and if so to
     * begin the process of negotiating an SSL connection.
     * 
     * @throws BadAuthException
     * @throws ErrorException
     */
    public void enableSSL() throws BadAuthException, ErrorException {

        // The request is flushed explicitly because the reply byte is read straight from the
        // stream, bypassing readMessage, which would otherwise flush pending output.
        try {
            // Send SSL Request.
            SSLRequestMessage reqSSL = new SSLRequestMessage();
            sendMessage(reqSSL);
            // Force a flush of the message.
            m_vStream.flush();
            // The server answers with one unframed byte rather than a full message, so no length
            // is read here.
            char ssl = (char)m_vStream.ReceiveChar();

            switch (ssl) {
                case 'S':
                    m_vStream.switchToSSL();
                    break;
                // Any reply other than 'S' aborts the session with an authentication error; there
                // is no fallback to an unencrypted stream.
                default:
                    // Nothing to override this through configuraton this is
                    // defininately an error.
                    final String msgSslUnsupported = VMessageKey.ERROR_SSL_STARTUP_FAILED.toString();
                    final BadAuthException ae = new BadAuthException(101, msgSslUnsupported, "");
                    throw ae;
            }
        } catch (IOException e) {
            throw logAndConvertToNetworkException(e);
        }
    }

    /**
     * Asks the first node reached whether another host should serve the session. A reply of 'Y'
     * carries a redirect; any other byte leaves the current stream in use. On a redirect, the
     * connection's host and port are overwritten before the new VStream opens, so later cancel
     * streams also go to the new address.
     */
    private void loadBalance() throws IOException, ErrorException {
        RequestMessage msg = new LoadBalanceRequestMessage();
        msg.send(m_vStream);
        m_vStream.flush();

        /*
         * When we connect directly to the node we can only get success or failure as our
         * response
         */
        if (m_vStream.ReceiveChar() == 'Y') {
            /* This is always available */
            int messageSize = m_vStream.ReceiveIntegerR(4);
            // The length read just before counts its own four bytes, so the body handed to
            // buildMessage is four shorter; a length of 20, for example, leaves 16 bytes of body.
            ResponseMessage response = new LoadBalanceResponseMessage(m_vStream);
            response.buildMessage(messageSize - 4);

            LoadBalanceResponseMessage loadResponse = (LoadBalanceResponseMessage)response;
            LogUtilities.logInfo("Load balancing to " + loadResponse.getHost() + ":"
                + loadResponse.getPort() + ".", m_connection.getConnectionLog());

            try {
                // A failed close is only logged, because the old socket is abandoned either way
                // and the redirected stream replaces it.
                m_vStream.close();
                m_vStream = null;
            } catch (IOException e) {
                LogUtilities.logWarning(
                    "Error closing connection to " + m_connection.getHost() + ":"
                        + m_connection.getPort() + " during load balance operation: "
                        + e.getLocalizedMessage(), m_connection.getConnectionLog());
            }

            // Host and port are set before the new VStream is built, since the VStream constructor
            // is given the connection that now holds the redirected address.
            m_connection.setHost(loadResponse.getHost());
            m_connection.setPort(loadResponse.getPort());
            m_vStream = new VStream(m_connection);
        }
    }

    /**
     * Gathers client identification values and buffers one startup message; each inner pair is a
     * parameter name followed by its value.
     */
    private void startup() throws ErrorException {

        // Joins the operating system name, version and architecture with single spaces into one
        // value for client_os.
        String osInfo = System.getProperty("os.name") + ' ' + System.getProperty("os.version")
            + ' ' + System.getProperty("os.arch");

        String[][] startupParameters = new String[][]{
            {"user", m_connection.getUser()},
            {"database", m_connection.getDatabaseName()},
            {"client_encoding", "UNICODE"},
            {"DateStyle", "ISO"},
            {"client_pid", getProcessId().toString()},
            {"client_label", m_connection.getSessionLabel()},
            {"client_type", "JDBC Driver"},
            {"client_version", VDriver.DRIVER_VERSION},
            {"client_os", osInfo}};

        StartupRequestMessage startupMessage = new StartupRequestMessage(startupParameters);
        sendMessage(startupMessage);
    }

    /**
     * Attempts to login to the server.
     * 
     * @throws ErrorException
     *           When an error occurs on the server.
     */
    private void authenticate() throws ErrorException {
        // Loops over server messages until AuthOk arrives. Any type not listed falls to the
        // default branch and is skipped, so a password-changed message, for example, simply lets
        // the loop read again. Branches that reply use sendMessage, whose output is flushed by the
        // next readMessage at the top of the loop.
        boolean authenticated = false;
        while (!authenticated) {
            ResponseMessage response = readMessage();
            switch (response.getType()) {
                case AuthHash:
                    // The MD5 mode salts the password with the user name, while the other mode
                    // uses the user-specific salt from the server; both also take the server salt.
                    boolean useMD5 = ((AuthHashResponseMessage)response).useMD5();
                    byte[] salt = ((AuthHashResponseMessage)response).getSalt();
                    byte[] userSalt = ((AuthHashResponseMessage)response).getUserSalt();
                    LogUtilities.logInfo("Server has requested Hash authentication.", m_log);
                    if (useMD5) {
                        sendMessage(new PasswordRequestMessage(
                            m_connection.getUser(), m_password, salt));
                    } else {
                        sendMessage(new PasswordRequestMessage(
                            userSalt, m_password, salt));
                    }
                    break;
                case AuthPassword:
                    LogUtilities.logInfo("Server has requested password authentication.", m_log);
                    sendMessage(new PasswordRequestMessage(m_password));
                    break;
                // A password near expiry does not stop login: the warning goes to the connection's
                // listener and the loop keeps waiting for the final result.
                case AuthPasswordGrace:
                    String warningMsg = m_connection.getMessageSource().loadMessage(m_connection.getLocale(), 101,
                        VMessageKey.WARNING_PW_EXPIRING.toString(),
                        new Object[] {m_connection.getUser(), false});
                    LogUtilities.logWarning(warningMsg, m_log);
                    Warning warning = new Warning(WarningCode.GENERAL_WARNING, warningMsg);
                    m_connection.getWarningListener().postWarning(warning);
                    break;
                case AuthPasswordExpired:
                    LogUtilities.logError(
                        "The password for " + m_connection.getUser() + " has expired.", m_log);
                    // The stream is closed before throwing, so a session with an expired password
                    // holds no open socket.
                    close();
                    throw new BadAuthException(101,
                        VMessageKey.ERROR_AUTH_FAILED_PW_EXPIRED.toString(), "");

                    // *Begin GSS specific code*
                case AuthGSS:
                    LogUtilities.logInfo("Server has requested GSS authentication.", m_log);
                    // The whole token exchange finishes inside this call; the loop then continues
                    // and must still receive AuthOk.
                    doGSSAuthentication();
                    break;
                // Continuation tokens are consumed inside the GSS exchange by readExpectedMessage,
                // so one arriving here is out of sequence.
                case AuthGSSContinue:
                    LogUtilities
                        .logError("Server has requested GSS continuation before GSS initialization.", m_log);
                    throw VDriver.s_vExceptionBuilder.createGeneralException(
                        VMessageKey.PROTOCOL_ERROR_UNEXPECTED_TYPE.toString(), response.getType()
                            .toString());
                    // *End GSS Specific Code*

                    // *Begin CRYPT/SCM Specific Code*
                case AuthCrypt:
                case AuthSCM:
                    String reqType = response.getType().toString();
                    LogUtilities.logError(
                        "Server has requested an unsupported authentication mechanism: " + reqType,
                        m_log);
                    throw new NonTransientConnectionException(101,
                        VMessageKey.ERROR_AUTH_FAILED_BAD_ALGO.toString(),
                        new String[] {reqType});
                    // *End CRYPT/SCM Specific Code*

                    // *Begin K5 Specific Code*
                case AuthK5:
                    reqType = response.getType().toString();
                    LogUtilities
                        .logError(
                            "Server has requested non-GSSAPI kerberos authentication; : "
                                + reqType, m_log);

                    throw new NonTransientConnectionException(101,
                        VMessageKey.ERROR_AUTH_FAILED_KRB5.toString());
                    // *End K5 Specific Code*

                case AuthOk:
                    LogUtilities.logInfo("User " + m_connection.getUser()
                        + " successfully authenticated.", m_log);
                    authenticated = true;
                    break;

                // A server error during login becomes the exception built from its error data and
                // ends the loop.
                case Error:
                    ErrorResponseMessage errMsg = (ErrorResponseMessage)response;
                    throw errMsg.getErrorData().buildException();

                default:
                    break;
            }
        }
    }

    /**
     * Performs GSS authentication
     * 
     * @throws ErrorException
     */
    private void doGSSAuthentication() throws ErrorException {
        // Logs in through JAAS with the configuration named by the connection, then runs the GSS
        // token exchange as the resulting subject. Failures map to InvalidAuthorizationException
        // with distinct message keys: a SecurityException means the JAAS configuration could not
        // be read, and a LoginException means the JAAS login itself failed.
        try {
            CallbackHandler jaasLoginHandler = makeJAASLoginHandler();
            LoginContext loginContext = new LoginContext(m_connection.getJAASConfigName(),
                jaasLoginHandler);

            loginContext.login();

            try {
                // Subject.doAs wraps checked exceptions from run in PrivilegedActionException, so
                // the handler below rethrows an ErrorException unchanged and wraps anything else,
                // such as a GSSException, as a GSS failure.
                Subject.doAs(loginContext.getSubject(), makeGSSAuthentication());
            } catch (PrivilegedActionException e) {
                // PrivilegedActionException unwrapping.
                Exception inner = e.getException();
                if (inner instanceof ErrorException) {
                    throw (ErrorException)inner;
                } else {
                    LogUtilities.logError(inner, m_log);
                    throw new InvalidAuthorizationException(
                        DiagState.DIAG_INVALID_AUTH_SPEC,
                        101,
                        VMessageKey.ERROR_AUTH_FAILED_GSS.toString(),
                        new String[] {inner.getLocalizedMessage()}, inner);
                }
            } finally {
                // Logout runs whether or not the exchange succeeded; a LoginException it throws is
                // reported through the JAAS failure branch below.
                loginContext.logout();
            }

        } catch (SecurityException e) {
            LogUtilities.logError(e, m_log);
            throw new InvalidAuthorizationException(DiagState.DIAG_INVALID_AUTH_SPEC, 101,
                VMessageKey.ERROR_AUTH_FAILED_TO_READ_JAAS_CONFIG.toString(), new String[] {
                    m_connection.getJAASConfigName(), e.getLocalizedMessage()}, e);
        } catch (LoginException e) {
            LogUtilities.logError(e, m_log);
            throw new InvalidAuthorizationException(DiagState.DIAG_INVALID_AUTH_SPEC, 101,
                VMessageKey.ERROR_AUTH_FAILED_JAAS.toString(), new String[] {
                    m_connection.getJAASConfigName(), e.getLocalizedMessage()}, e);
        }
    }

    /**
     * @return An anonymous inner class representing the JAAS callback routine
     */
    private CallbackHandler makeJAASLoginHandler() {
        // Answers JAAS callbacks from connection state: name callbacks get the user, password
        // callbacks get the stored password, and text-output callbacks are logged by severity. A
        // callback of any other kind throws UnsupportedCallbackException, which makes the login
        // fail.
        return new CallbackHandler() {
            public void handle(Callback[] callbacks) throws java.io.IOException,
                UnsupportedCallbackException {
                for (Callback fc : callbacks) {
                    // A callback that implements several of the checked types is handled by each
                    // matching branch; only one that matches none is rejected.
                    boolean handled = false;

                    if (fc instanceof NameCallback) {
                        handled = true;
                        LogUtilities
                            .logInfo("Providing username for JAAS NameCallback", m_log);

                        final NameCallback nc = (NameCallback)fc;
                        LogUtilities.logDebug("NameCallback Prompt: " + nc.getPrompt(), m_log);

                        nc.setName(m_connection.getUser());
                    }
                    if (fc instanceof PasswordCallback) {
                        handled = true;
                        LogUtilities.logInfo("Providing password for JAAS PasswordCallback",
                            m_log);

                        final PasswordCallback pc = (PasswordCallback)fc;
                        LogUtilities.logDebug("PasswordCallback Prompt: " + pc.getPrompt(), m_log);

                        // toCharArray returns a new array each call, so the login module gets its
                        // own copy separate from m_password.
                        pc.setPassword(m_password.toCharArray());
                    }
                    if (fc instanceof TextOutputCallback) {
                        handled = true;
                        final TextOutputCallback oc = (TextOutputCallback)fc;

                        switch (oc.getMessageType()) {
                            case TextOutputCallback.WARNING:
                                LogUtilities.logWarning(
                                    "JAAS TextOutputCallback Warning message: " + oc.getMessage(),
                                    m_log);
                                break;
                            case TextOutputCallback.ERROR:
                                LogUtilities.logError(
                                    "JAAS TextOutputCallback Error message: " + oc.getMessage(),
                                    m_log);
                                break;
                            default:
                                LogUtilities.logInfo("JAAS TextOutputCallback message: "
                                    + oc.getMessage(), m_log);
                                break;
                        }
                    }

                    if (!handled) {
                        LogUtilities.logError("Unsupported Callback: " + fc, m_log);
                        throw new UnsupportedCallbackException(fc);
                    }
                }
            }
        };
    }

    /**
     * @return An anonymous inner class representing the JAAS GSS Authentication routine
     */
    private PrivilegedExceptionAction<Object> makeGSSAuthentication() {
        // Builds the action that performs the GSS handshake with mutual authentication, exchanging
        // tokens with the server inside authentication messages until the context is established.
        return new PrivilegedExceptionAction<Object>() {
            /**
             * {@inheritDoc}
             * 
             * @throws ErrorException
             * @throws GSSException
             **/
            public Object run() throws GSSException, ErrorException {
                GSSManager manager = GSSManager.getInstance();

                // The same mechanism identifier is passed to both the credential and the context
                // so the two agree.
                Oid kerberos5Oid = new Oid("1.2.840.113554.1.2.2");

                GSSName clientName = null;
                GSSName serverName = null;

                GSSCredential clientCreds = null;
                GSSContext context = null;

                try {
                    // The service principal is the service name, an at sign and the lowercased
                    // host, parsed as a host-based service name.
                    serverName = manager.createName(
                        m_connection.getKerberosServiceName() + "@"
                            + m_connection.getKerberosHostName().toLowerCase(),
                        GSSName.NT_HOSTBASED_SERVICE);

                    clientName = manager.createName(m_connection.getUser(), GSSName.NT_USER_NAME);
                    // Credentials are restricted to initiating contexts, which is the only role
                    // the client plays here.
                    clientCreds = manager.createCredential(clientName,
                        GSSCredential.DEFAULT_LIFETIME, kerberos5Oid, GSSCredential.INITIATE_ONLY);
                    context = manager.createContext(serverName, kerberos5Oid, clientCreds,
                        GSSContext.DEFAULT_LIFETIME);

                    // Set mutual auth on because we need to authenticate the server.
                    context.requestMutualAuth(true);

                    // The first initSecContext call gets an empty token because the client sends
                    // the first token.
                    byte[] inToken = new byte[0];

                    // Exchange tokens with the server until the context is established.
                    while (!context.isEstablished()) {
                        inToken = context.initSecContext(inToken, 0, inToken.length);
                        // A null token means there is nothing to send this round; the loop then
                        // rechecks isEstablished without reading from the server.
                        if (inToken != null) {
                            sendMessage(new PasswordRequestMessage(inToken));

                            // This will either succeed or throw an exception, isEstablished
                            // should be true after the loop is exited.
                            AuthGSSContinueResponseMessage authGSSMessage = 
                                    (AuthGSSContinueResponseMessage)readExpectedMessage(MessageType.AuthGSSContinue);
                            // readExpectedMessage throws for anything other than AuthGSSContinue,
                            // raising a server error as its own exception, so the cast above
                            // cannot fail.
                            inToken = authGSSMessage.getGSSData();
                        }
                    }

                } finally {
                    // Disposal runs even when the exchange throws, so GSS resources are released
                    // on every path.
                    if (clientCreds != null) clientCreds.dispose();
                    if (context != null) context.dispose();
                }
                return null;
            }
        };
    }

    /**
     * Reads the messages sent after authentication until ReadyForQuery. Parameter-status and
     * notice frames never reach this loop because readMessage handles them itself; KeyData is
     * cached, and an error or any other type ends startup with an exception.
     */
    private void readStartupMessages() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_log);
        boolean finishedStartup = false;
        while (!finishedStartup) {
            ResponseMessage response = readMessage();
            switch (response.getType()) {
                case ReadyForQuery:
                    char txnStatus = ((ReadyForQueryResponseMessage)response).getTxnState();
                    // Records the transaction state letter the server reports at the end of
                    // startup.
                    m_connection.setServerTxnState(txnStatus, false, false);
                    // We got the last start up message
                    finishedStartup = true;
                    break;

                case Error:
                    throw ((ErrorResponseMessage)response).getErrorData().buildException();

                case KeyData:
                    // Cache the key data we need to submit a cancel request
                    m_cancelKey = ((KeyDataResponseMessage)response).getKey();
                    m_serverProcId = ((KeyDataResponseMessage)response).getServerProcessId();
                    break;

                default:
                    MessageType type = response.getType();
                    throw VDriver.s_vExceptionBuilder.createGeneralException(
                        VMessageKey.PROTOCOL_ERROR_UNEXPECTED_TYPE.toString(), type == null ? "null"
                            : type.toString());
            }
        }
    }

    /**
     * Attempt to programatically get the process id of the running java vm.
     * 
     * @return The java process id.
     */
    private Integer getProcessId() {
        // Takes the first run of digits in the runtime name; for a name such as 4321@host the
        // digits 4, 3, 2 and 1 are collected and the at sign stops the scan, giving 4321.
        // Non-digits before the first digit are skipped.
        String jvmName = ManagementFactory.getRuntimeMXBean().getName();

        // VMs names are typically "pid@localhost"
        StringBuffer pid = new StringBuffer();
        int length = jvmName.length();
        for (int index = 0; index < length; ++index) {
            if (Character.isDigit(jvmName.charAt(index))) {
                pid.append(jvmName.charAt(index));
            } else if (pid.length() > 0) {
                break;
            }
        }

        // An empty digit run, or one too large for an int, makes parseInt throw, and the method
        // returns 0 instead.
        try {
            return Integer.parseInt(pid.toString());
        } catch (NumberFormatException e) {
            // Badly formatted vm name, stop now
            return 0;
        }
    }

    /**
     * Sends a request to the server to cancel the current statement
     * 
     * @throws ErrorException
     */
    public void cancelCurrentStatement() throws ErrorException {
        // Opens a second connection to the current host and port and sends only the cancel
        // message, carrying the process id and key saved during startup, so nothing is written on
        // this session's stream. The cancel stream is closed whether or not the send succeeds.
        LogUtilities.logFunctionEntrance(m_log);
        ProtocolStream cancelStream = new ProtocolStream(m_connection);
        try {
            RequestMessage cancelMessage = new CancelRequestMessage(m_serverProcId, m_cancelKey);
            cancelStream.sendMessage(cancelMessage);
            cancelStream.flush();
        } finally {
            cancelStream.close();
        }
    }

    /**
     * Sends a request message to the server
     * 
     * @param message
     * @throws ErrorException
     */
    public void sendMessage(RequestMessage message) throws ErrorException {
        ensureOpen();
        try {
            // Copy-data payloads are left out of debug logging; every other request logs its debug
            // fields.
            if (m_log.isEnabled() && !message.getType().equals(MessageType.ClientCopyData)) {
                LogUtilities.logDebug("FE => " + Arrays.toString(message.getDebugInfo()), m_log);
            }
            message.send(m_vStream);
            m_hasOutgoingMessage = true;
        } catch (IOException e) {
            throw logAndConvertToNetworkException(e);
        }
    }

    /**
     * Appends to the tail, so several put-back messages come out of readMessage in the order they
     * were added.
     */
    public void putBack(ResponseMessage message) {
        m_incomingQueue.add(message);
    }

    /**
     * Counts only put-back messages; bytes waiting on the socket are not included.
     */
    public boolean hasQueuedMessage() {
        return !m_incomingQueue.isEmpty();
    }

    /**
     * Reads a message from the server
     * 
     * @return The return message
     * @throws ErrorException
     */
    public ResponseMessage readMessage() throws ErrorException {
        // Returns the next message, taking the put-back queue before the network. Each frame read
        // from the stream starts with a type byte and a four-byte length that includes itself; the
        // type picks the message class, which then reads the rest of the body.
        ResponseMessage ret = null;

        ensureOpen();

        try {
            // If there is outgoing traffic, send it before we start
            // waiting for a response
            if (m_hasOutgoingMessage) {
                m_vStream.flush();
                m_hasOutgoingMessage = false;
            }

            // A queued message is returned as it is, with no logging and no internal handling of
            // parameter status or notices.
            ResponseMessage buf = m_incomingQueue.poll();

            if (buf != null) {
                m_curResponse = buf;
                ret = m_curResponse;
            } else {
                // A data row may still have unread bytes in the stream; finishing it first keeps
                // the next header aligned.
                if (m_curResponse != null) {
                    if (m_curResponse.getType() == MessageType.DataRow) {
                        ((DataRowResponseMessage)m_curResponse).finishReadRow();
                    }
                }

                // The raw type byte is compared below against single characters to pick the
                // message class.
                int type = m_vStream.ReceiveChar();
                int messageLength = m_vStream.ReceiveIntegerR(4);
                // Cleared so that no previous message remains current if the switch below throws.
                m_curResponse = null;

                switch (type) {
                    case 'C':
                        m_curResponse = new CommandCompleteResponseMessage(m_vStream);
                        break;

                    case 'A':
                        m_curResponse = new NotificationResponseMessage(m_vStream);
                        break;

                    case 'N':
                        m_curResponse = 
                        	  new NoticeResponseMessage(
                        			  m_connection, m_vStream, m_connection.getConnectionLog());
                        break;

                    case 'I':
                        m_curResponse = new EmptyQueryResponseMessage(m_vStream);
                        break;

                    case 'K':
                        m_curResponse = new KeyDataResponseMessage(m_vStream);
                        break;

                    case 'Z':
                        m_curResponse = new ReadyForQueryResponseMessage(m_vStream);
                        break;

                    case 'E':
                        m_curResponse = 
                        	  new ErrorResponseMessage(
                          				m_connection, m_vStream, m_connection.getConnectionLog());
                        break;

                    case 'D':
                        m_curResponse = new DataRowResponseMessage(m_vStream);
                        break;

                    case 'T':
                        m_curResponse = new RowDescriptionResponseMessage(m_vStream);
                        break;

                    case 'S':
                        m_curResponse = new ParameterStatusResponseMessage(m_vStream);
                        break;

                    case 't':
                        m_curResponse = new ParameterDescriptionResponseMessage(m_vStream);
                        break;

                    case 'F':
                        m_curResponse = new VerifyFilesResponseMessage(m_vStream);
                        break;

                    case 'O':
                        m_curResponse = new WriteFileResponseMessage(m_vStream, m_connection.getConnectionLog());
                        break;

                    case 'm':
                        m_curResponse = new CommandDescriptionResponseMessage(m_vStream);
                        break;

                    case 'J':
                        m_curResponse = new EndOfBatchResponseMessage(m_vStream);
                        break;

                    case 'G':
                        m_curResponse = new CopyInResponseMessage(m_vStream);
                        break;

                    case 'c':
                        m_curResponse = new CopyDoneResponseMessage(m_vStream);
                        break;

                    case 'd':
                        m_curResponse = new CopyDataResponseMessage(m_vStream);
                        break;

                    case 'n':
                        m_curResponse = new NoDataResponseMessage(m_vStream);
                        break;

                    case 'H':
                        m_curResponse = new LoadFileResponseMessage(m_vStream);
                        break;

                    case '2':
                        m_curResponse = new BindCompleteResponseMessage(m_vStream);
                        break;

                    case '1':
                        m_curResponse = new ParseCompleteResponseMessage(m_vStream);
                        break;

                    case '3':
                        m_curResponse = new CloseCompleteResponseMessage(m_vStream);
                        break;

                    case 's':
                        m_curResponse = new PortalSuspendedResponseMessage(m_vStream);
                        break;

                    case 'R':
                        // Authentication frames carry a four-byte subtype after the length;
                        // subtracting it here keeps the body size given to buildMessage correct.
                        int subtype = m_vStream.ReceiveIntegerR(4);
                        messageLength -= 4;
                        switch (subtype) {
                            case AUTH_REQ_OK:
                                m_curResponse = new AuthOkResponseMessage(m_vStream);
                                break;
                            case AUTH_REQ_KRB4:
                            case AUTH_REQ_KRB5:
                                m_curResponse = new AuthK5ResponseMessage(m_vStream);
                                break;
                            case AUTH_REQ_PASSWORD:
                                m_curResponse = new AuthPasswordResponseMessage(m_vStream);
                                break;
                            case AUTH_REQ_CRYPT:
                                m_curResponse = new AuthCryptResponseMessage(m_vStream);
                                break;
                            case AUTH_REQ_MD5:
                            case AUTH_REQ_HASH_MD5:
                                m_curResponse = new AuthHashResponseMessage(m_vStream, true);
                                break;
                            case AUTH_REQ_SCM:
                                m_curResponse = new AuthSCMResponseMessage(m_vStream);
                                break;
                            case AUTH_REQ_GSS:
                                m_curResponse = new AuthGSSResponseMessage(m_vStream);
                                break;
                            case AUTH_REQ_GSS_CONT:
                                m_curResponse = new AuthGSSContinueResponseMessage(m_vStream);
                                break;
                            case AUTH_REQ_CHANGE_PASSWORD:
                                m_curResponse = new AuthPasswordExpiredResponseMessage(m_vStream);
                                break;
                            case AUTH_REQ_PASSWORD_CHANGED:
                                m_curResponse = new AuthPasswordChangedResponseMessage(m_vStream);
                                break;
                            case AUTH_REQ_PASSWORD_GRACE:
                                m_curResponse = new AuthPasswordGraceResponseMessage(m_vStream);
                                break;
                            case AUTH_REQ_HASH:
                            case AUTH_REQ_HASH_SHA512:
                                m_curResponse = new AuthHashResponseMessage(m_vStream, false);
                                break;
                            // An unknown subtype aborts the read with a protocol error naming both
                            // the type and subtype characters.
                            default:
                                LogUtilities.logError("Unsupported auth message subtype: "
                                    + (char)subtype, m_log);
                                throw VDriver.s_vExceptionBuilder.createGeneralException(
                                    VMessageKey.PROTOCOL_ERROR_UNKNOWN_TYPE.toString(), (char)type
                                        + ":" + (char)subtype);
                        }
                        break;

                    // An unknown type byte aborts the read, leaving that frame's body unread in
                    // the stream.
                    default:
                        LogUtilities.logError("Unexpected message type: " + (char)type, m_log);
                        throw VDriver.s_vExceptionBuilder.createGeneralException(
                            VMessageKey.PROTOCOL_ERROR_UNKNOWN_TYPE.toString(), (char)type + "");
                }

                // The body length excludes the four length bytes. For an 'R' frame whose length
                // field is 12, the subtype step leaves 8, buildMessage reads 4 body bytes, and
                // m_length is restored to 12 below.
                m_curResponse.buildMessage(messageLength - 4);
                m_curResponse.m_length = messageLength;
                if (type == 'R') {
                    m_curResponse.m_length += 4;
                }

                // Data rows are not logged, which keeps per-row traffic out of the debug log.
                if (m_log.isEnabled() && type != 'D') {
                    LogUtilities.logDebug("BE <= " + Arrays.toString(m_curResponse.getDebugInfo()),
                        m_log);
                }

                switch (m_curResponse.getType()) {
                    // An error is stored on the connection and returned rather than thrown;
                    // callers decide whether to raise it.
                    case Error:
                        m_connection.setCurrentServerErrorData(((ErrorResponseMessage)m_curResponse).getErrorData());
                        ret = m_curResponse;
                        break;

                    case ParameterStatus:
                        // process internally
                        handleParameterStatus((ParameterStatusResponseMessage)m_curResponse);
                        // Parameter status and notices are consumed here, and another message is
                        // read recursively, so a run of such frames nests one call per frame
                        // before a normal message is returned.
                        ret = readMessage(); // read a real message here
                        break;

                    case Notice:
                        // record the warning and loop to get the next message
                        handleNotice((NoticeResponseMessage)m_curResponse);
                        ret = readMessage();
                        break;

                    default:
                        ret = m_curResponse;
                }
            }
        } catch (IOException e) {
            throw logAndConvertToNetworkException(e);
        }

        return ret;
    }

    /**
     * Verifies if the parameter is supported and sets it as necessary. Unsupported
     * parameters are ignored.
     * 
     * @param paramStatus
     */
    private void handleParameterStatus(ParameterStatusResponseMessage paramStatus) {
        // Applies server-reported session settings to the connection. Only
        // standard_conforming_strings, server_version, client_locale, long_string_types and
        // auto_commit are acted on; every other parameter is only logged.
        String parameter = paramStatus.getParameterName();
        String value = paramStatus.getParameterValue();

        LogUtilities.logInfo("Session parameter " + parameter + " set to " + value, m_log);
        // Values are compared to "on" exactly; any other value, including a different case, counts
        // as off.
        if (parameter.equals("standard_conforming_strings")) {
            // this determines how to treat escape characters in strings
            m_connection.setUseStandardConformingStrings((value.equals("on")) ? true : false);
        } else if (parameter.equals("server_version")) {
            m_connection.setServerVersion(value);
        } else if (parameter.equals("client_locale")) {
            try {
                m_connection.setServerLocale(value, false);
            } catch (ErrorException e) {
                // Can't actually ever get here since the boolean flag is set to false
            }
        } else if (parameter.equals("long_string_types")) {
            m_connection.setLongStringsEnabled(value.equals("on"));
        } else if (parameter.equals("auto_commit")) {
            try {
                boolean serverAutoCommit = value.equals("on");
                // Property 19 holds the client's auto-commit setting
                boolean clientAutoCommit = (m_connection
                    .getProperty(19).getLong() == 1);
                // The client setting is overwritten only when it differs from the server's, so a
                // match leaves the property untouched.
                if ((serverAutoCommit && !clientAutoCommit)
                    || (!serverAutoCommit && clientAutoCommit)) {
                    // Writes the server's choice back as 1 or 0 into the same property read above.
                    Variant mcp = new Variant(3, serverAutoCommit ? 1L : 0L);
                    m_connection.setPropertySDKOnly(19, mcp);
                }
            } catch (UtilsException e) {
                // Since the variant type is valid, this should never be hit
                assert false;
            } catch (ErrorException e) {
                // Since the variant type is valid, this should never be hit
                assert false;
            }
        }
    }

    /**
     * Tries to read a message from the server and throws an exception if the message is not
     * one of the expected types
     * 
     * @param expectedType
     *           Expected type of message
     * @return The return message
     * @throws ErrorException
     */
    public ResponseMessage readExpectedMessage(MessageType expectedType) throws ErrorException {
        // Wraps the single type in an array and defers to the array overload.
        return readExpectedMessage(new MessageType[]{expectedType});
    }

    /**
     * Tries to read a message from the server and throws an exception if the message is not
     * one of the expected types
     * 
     * @param expectedTypes
     *           Expected types of messages
     * @return The return message
     * @throws ErrorException
     */
    public ResponseMessage readExpectedMessage(MessageType[] expectedTypes) throws ErrorException {
        // Returns the first message whose type appears in the list; with an empty list every
        // message is rejected. A server error that is not listed is raised as the exception built
        // from its own error data instead of a generic protocol error.
        ResponseMessage ret = readMessage();
        MessageType type = ret.getType();
        for (MessageType next : expectedTypes) {
            if (type.equals(next)) {
                return ret;
            }
        }

        LogUtilities.logError("Message read (" + type + ") did not match any of the expected "
            + "types: " + Arrays.toString(expectedTypes), m_log);

        switch (type) {
            case Error:
                throw ((ErrorResponseMessage)ret).getErrorData().buildException();

            default:
                throw VDriver.s_vExceptionBuilder.createGeneralException(
                    VMessageKey.PROTOCOL_ERROR_UNEXPECTED_TYPE.toString(), type.toString());
        }
    }

    /**
     * Sets the listener that receives server notices while a statement is executing.
     * When no listener is set, notices go to the connection's warning listener.
     * 
     * @param resolver
     */
    public void setWarningListener(IWarningListener resolver) {
        // Replaces any previous listener; the new one stays active until clearWarningListener
        // runs.
        m_currentWarningListener = resolver;
    }

    /**
     * After clearing, notices go to the connection's listener again.
     */
    public void clearWarningListener() {
        m_currentWarningListener = null;
    }

    /**
     * This is called for NoticeMessageResponses returned from the server that don't depend
     * on result sets or ErrorExceptions.
     * 
     * @param message
     *           The message returned.
     */
    private void handleNotice(NoticeResponseMessage message) {
        // Logs every notice, then forwards it as a Warning carrying the SQL state, message and
        // error code, to the statement listener if one is set and otherwise to the connection
        // listener. If both are null, the notice is only logged.
        ServerErrorData notice = message.getNotice();
        LogUtilities.logWarning(notice.toString(), m_log);
        
        // Build a Warning object for IWarningListener and call "postWarning" of IWarningListener.

        String sqlState = notice.getSQLState();
        // A missing SQL state is replaced, so every posted Warning carries one.
        if (sqlState == null) {
        	// the standard unknown state.
        	sqlState = "01000";
        }
        
        // Prefer the statement's listener, falling back to the connection's.
        IWarningListener listener = 
        		m_currentWarningListener == null ? 
        				m_connection.getWarningListener() : m_currentWarningListener;
        
        if (listener != null) {
        	listener.postWarning(new Warning(sqlState, notice.getMessage(), notice.getErrorCode()));
        }
    }

    /** Shuts down the protocol connection */
    public void close() {
        // Calls after the first return early; the flag is set in finally, so a close that fails
        // still marks the instance closed.
        LogUtilities.logFunctionEntrance(m_log);
        if (m_isClosed) {
            return;
        }

        try {
            m_vStream.close();
        } catch (IOException e) {
            LogUtilities.logError(e, m_log);
        } finally {
            m_isClosed = true;
        }
    }

    /**
     * Flushes the underlying stream
     * 
     * @throws ErrorException
     */
    public void flush() throws ErrorException {
        // Clearing the flag stops the next readMessage from flushing again.
        LogUtilities.logFunctionEntrance(m_log);
        ensureOpen();
        try {
            m_vStream.flush();
            m_hasOutgoingMessage = false;
        } catch (IOException e) {
            throw logAndConvertToNetworkException(e);
        }
    }

    /**
     * Checks if the connection is still open. Throws a ConnectionClosed exception if the
     * connection has closed.
     * 
     * @throws ErrorException
     */
    public void ensureOpen() throws ErrorException {
        // Before enableOpenChecking this never throws; afterwards it relies on the connection's
        // closed state rather than this stream's own flag.
        if (m_initComplete && m_connection.isClosed()) {
            throw VDriver.s_vExceptionBuilder.createGeneralException(VMessageKey.ERROR_CONNECTION_CLOSED
                .toString());
        }
    }

    /**
     * Allows checking if the underlying connection has closed
     * 
     * The ensureOpen will only throw an exception if this method has been called
     * (signifying that we're past the initial communication period. This is done so that
     * we don't attempt to check if a closing connection has closed itself.
     */
    public void enableOpenChecking() {
        // From this point on, every send, read and flush first checks whether the connection is
        // closed.
        m_initComplete = true;
    }

    /**
     * Creates a network exception from an IOException and performs appropriate logging
     */
    private ErrorException logAndConvertToNetworkException(IOException e) {
        // Returns the exception instead of throwing it, so callers write throw with the result. It
        // is a recoverable communication-link failure that keeps the IOException as its cause.
        LogUtilities.logError(e, m_log);
        return new RecoverableException(DiagState.DIAG_COMM_LINK_FAILURE, 101,
            VMessageKey.NETWORK_ERROR_GENERAL.toString(), new String[] {e.toString()}, e);
    }
}

package com.hp.cmx.sdk.login;

import com.hp.cmx.tokengeneration.Tokens;

import java.io.IOException;

import org.json.simple.parser.ParseException;

/**
 * This class supports login, credentials, tokens. It provides tokens
 * for all REST APIs
 */

public final class Login {

    // Fields

    /**
     * The tokens used for the session.
     */
    private Tokens tokens;

    /**
     * @param servername         The servername
     * @param port               The port number used for the SDK to communicate with servername
     * @param emailAddress       The email address of the user
     * @param propertiesFileName The name of the properties file
     */
    public Login(String servername, String port, String emailAddress, String propertiesFileName) {
        // The properties file name given here is passed to Tokens and can differ from the one
        // given later to login.
        tokens = new Tokens(servername, port, emailAddress, propertiesFileName);
    }

    // Operations

    /**
     * Login the user using the given properties file.
     *
     * @param propertiesFileName The name of the properties file
     * @return the token
     * @throws IOException    may be thrown when attempting to get a token
     * @throws ParseException execption thrown if the properties file is not in the correct format
     * @throws Exception      exception
     */
    public String login(String propertiesFileName) throws IOException, ParseException, Exception {
        // Uses the Tokens built in the constructor, passing this call's file name. Exceptions from
        // Tokens reach the caller unchanged.
        return tokens.get(propertiesFileName);
    }
}

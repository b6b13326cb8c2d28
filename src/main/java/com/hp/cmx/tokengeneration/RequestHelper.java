/*
 * Wraps the REST calls of the token flow, sent over HTTPS to a server given by name and port. The
 * calls look up a tag by email, fetch the authorize response, exchange an authorization code or a
 * refresh token for tokens, check the current user, and post a user import file. Each call builds
 * its URL from urlPrefix, the host, the port and a fixed path, reads the whole body into one
 * string, and closes the stream in finally. A 401, or for imports also a 403, is replaced by a
 * small {"httpStatus": ...} JSON that Tokens inspects. Successful token responses are written to a
 * properties file in the user's home directory.
 */
package com.hp.cmx.tokengeneration;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.google.common.base.Charsets;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Properties;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class RequestHelper
{
    /**
     * memoize builds the client on the first get and returns that same instance afterwards to
     * every RequestHelper, so its settings are shared. The Jackson provider lets it read and write
     * JSON entities.
     */
    private static Supplier<Client> httpClient = Suppliers.memoize(new Supplier<Client>() {
        @Override
        public Client get() {
            DefaultClientConfig configuration = new DefaultClientConfig();
            configuration.getClasses().add(JacksonJsonProvider.class);
            return Client.create(configuration);
        }
    });

    private String urlPrefix = "https://";

    private String emailuri = "/api/v2/access?emailAddress=";
    private String currenturi= "/api/v2/users/current/";
    private String authorizeuri = "/api/v2/oauth2/authorize/";
    private String tokenuri = "/api/v2/oauth2/token/";
    private String importuri = "/api/v2/users/import/";

    private String serverName = null;
    private String port = null;

    public RequestHelper(String servername, String port)
    {
        this.serverName = servername;
        this.port = port;
    }

    /*
     *
     * This method returns the tagname for the given email
     */
    public String getAccessInformation(String emailAddress) throws IOException, ParseException
    {
        InputStream stream = null;
        String urlSuffix = "";
        Client client = getClient();
        JSONParser parser = new JSONParser();

        String url = urlPrefix + serverName + ":" + port + emailuri + URLEncoder.encode(String.valueOf(emailAddress), "UTF-8");
        WebResource webResource = client.resource(url);
        ClientResponse response = webResource.accept(MediaType.APPLICATION_JSON_TYPE).get(ClientResponse.class);

        try
        {
            stream = response.getEntityInputStream();
            String output = inputStreamToString(stream);
            Object obj = parser.parse(output);
            JSONObject jsonObject = (JSONObject) obj;
            // Returns null if the response object has no "urlSuffix" key.
            urlSuffix = (String) jsonObject.get("urlSuffix");

        }
        finally
        {
            if (stream != null) stream.close();
        }

        return urlSuffix;
    }

    /*
     *
     * This method returns the current user information for the given access token
     *
     */
    public String getCurrentUser(String token) throws ParseException, IOException
    {
        InputStream stream = null;
        Client client = getClient();
        String output = "";
        String url = urlPrefix + serverName + ":" + port + currenturi;
        WebResource webResource = client.resource(url);
        // A token "abc" is sent as the header "Authorization: Bearer abc".
        ClientResponse response = webResource.header("Authorization", String.format("Bearer %s", token)).get(ClientResponse.class);

        try
        {
            stream = response.getEntityInputStream();
            output = inputStreamToString(stream);
            // The body is read first; only a 401 replaces it, and any other status returns the raw
            // body, which Tokens also tests for an HTML page.
            ClientResponse.Status status = response.getClientResponseStatus();
            if (ClientResponse.Status.UNAUTHORIZED.equals(status))
            {
                JSONObject obj = new JSONObject();
                obj.put("httpStatus", "UNAUTHORIZED");
                output = obj.toJSONString();
            }
        }
        finally
        {
            if (stream != null) stream.close();
        }

        return output;
    }


    /*
     * This method returns the URL for HPID login
     */
    public String getCustomerLogin(String tagName) throws IOException
    {
        Client client = getClient();
        InputStream stream = null;
        String output = "";

        // The raw body is returned unparsed; Tokens takes the text between its first and last
        // double quote as the login URL.
        String authorizeUrl = urlPrefix + serverName + ":" + port + authorizeuri;
        WebResource r = client.resource(authorizeUrl);
        String responsetype = "code";
        String redirecturl = "";
        String clientid = tagName;
        MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
        queryParams.add("response_type", "code");
        queryParams.add("redirect_uri", "");
        queryParams.add("client_id", clientid);
        // The parameters go in the query string of a GET, with an empty redirect_uri and the tag
        // name as client_id.
        ClientResponse clientResp = r.queryParams(queryParams).accept(MediaType.APPLICATION_JSON_TYPE).get(ClientResponse.class);

        try
        {
            stream = clientResp.getEntityInputStream();
            output = inputStreamToString(stream);

        }
        finally
        {
            if (stream != null) stream.close();
        }

        return output;
    }

    /*
     *
     * This method returns the access tokens for the given code retrieved from HPID login
     */
    public String getAccessRefreshTokensByCode(String code, String propertiesFile) throws IOException, ParseException
    {
        Client client = getClient();
        InputStream stream = null;
        String output = "";

        String tokenUrl = urlPrefix + serverName + ":" + port + tokenuri;

        WebResource r = client.resource(tokenUrl);

        String granttype = "authorization_code";
        String redirecturl = "http://localhost:16389";

        MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
        queryParams.add("grant_type", "authorization_code");
        // Matches the localhost port Login listens on, so the code and token requests carry the
        // same redirect URI.
        queryParams.add("redirect_uri", "http://localhost:16389");
        queryParams.add("code", code);
        ClientResponse clientResp = r.queryParams(queryParams).accept(MediaType.APPLICATION_JSON_TYPE).get(ClientResponse.class);

        try
        {
            stream = clientResp.getEntityInputStream();
            output = inputStreamToString(stream);
            ClientResponse.Status status = clientResp.getClientResponseStatus();
            if (ClientResponse.Status.UNAUTHORIZED.equals(status))
            {
                JSONObject obj = new JSONObject();
                obj.put("httpStatus", "UNAUTHORIZED");
                output = obj.toJSONString();
            } else
            {
                // Any status other than 401 is written. A JSON error body lacking both tokens
                // writes nothing, and a non-JSON body throws ParseException out of this method.
                writeToPropertiesFile(output, propertiesFile);
            }
        }
        finally
        {
            if (stream != null) stream.close();
        }

        return output;


    }


    /*
     * This method retrieves the new access token using refresh token
     */
    public String getAccessRefreshTokensByRefreshToken(String refreshToken, String propertiesFileName) throws IOException, ParseException
    {
        Client client = getClient();
        InputStream stream = null;
        String output = "";

        String tokenUrl = urlPrefix + serverName + ":" + port + tokenuri;

        WebResource r = client.resource(tokenUrl);

        String granttype = "refresh_token";
        String redirecturl = "http://localhost:16389";

        MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
        queryParams.add("grant_type", "refresh_token");
        queryParams.add("redirect_uri", "http://localhost:16389");
        // Same token endpoint as the code exchange; only grant_type and the refresh_token
        // parameter differ.
        queryParams.add("refresh_token", refreshToken);
        ClientResponse clientResp = r.queryParams(queryParams).accept(MediaType.APPLICATION_JSON_TYPE).get(ClientResponse.class);

        try
        {

            stream = clientResp.getEntityInputStream();
            output = inputStreamToString(stream);
            ClientResponse.Status status = clientResp.getClientResponseStatus();
            if (ClientResponse.Status.UNAUTHORIZED.equals(status))
            {
                JSONObject obj = new JSONObject();
                obj.put("httpStatus", "UNAUTHORIZED");
                output = obj.toJSONString();
            } else
            {
                // On success the file is overwritten with the new access/refresh pair.
                writeToPropertiesFile(output, propertiesFileName);
            }
        }
        finally
        {
            if (stream != null) stream.close();
        }

        return output;
    }


    public String bulkImportUsers(InputStream inputStream, String fileName, String accessToken) throws IOException
    {
        Client client = getClient();
        // This is set on the shared client, so it stays in effect for later requests from every
        // instance; the upload body is sent in 1024-byte chunks.
        client.setChunkedEncodingSize(1024);
        String importUrl = urlPrefix + serverName + ":" + port + importuri;
        // The file name is placed in quotes as given: "users.csv" becomes attachment;
        // filename="users.csv".
        String sContentDisposition = "attachment; filename=\"" + fileName + "\"";

        WebResource r = client.resource(importUrl);
        ClientResponse clientResp = r.header("Content-Type", "application/octet-stream").
                header("Content-Disposition", sContentDisposition).header("Authorization", String.format("Bearer %s", accessToken)).
                accept(MediaType.APPLICATION_JSON_TYPE).post(ClientResponse.class, inputStream);

        InputStream stream = clientResp.getEntityInputStream();
        ClientResponse.Status status = clientResp.getClientResponseStatus();

        String output = "";
        try
        {
            output = inputStreamToString(stream);
            // The status is substituted only when the body is empty; a 401 that has a body is
            // returned as is, and other empty responses return "".
            if (output.isEmpty())
            {
                if (ClientResponse.Status.UNAUTHORIZED.equals(status))
                {
                    JSONObject obj = new JSONObject();
                    obj.put("httpStatus", "UNAUTHORIZED");
                    output = obj.toJSONString();
                }
                if (ClientResponse.Status.FORBIDDEN.equals(status))
                {
                    JSONObject obj = new JSONObject();
                    obj.put("httpStatus", "FORBIDDEN");
                    output = obj.toJSONString();
                }
            }
        }
        finally
        {
            if (stream != null) stream.close();
        }


        return output;


    }

    /*
     * This method writes the access and refresh tokens into properties file
     */
    public void writeToPropertiesFile(String jsonObjTokens, String propertiesFile) throws IOException, ParseException
    {
        JSONParser parser = new JSONParser();
        // A body that is not JSON throws ParseException.
        Object obj = parser.parse(jsonObjTokens);
        JSONObject jsonObject = (JSONObject) obj;
        String accesstoken = (String) jsonObject.get("access_token");
        String refreshtoken = (String) jsonObject.get("refresh_token");
        Properties prop = new Properties();
        // If either token is missing, nothing is written and no error is raised.
        if( (accesstoken != null) && (refreshtoken != null) )
        {
            prop.setProperty("accesstoken", accesstoken);
            prop.setProperty("refreshtoken", refreshtoken);
            String home = System.getProperty("user.home");
            File propsFile;
            if(propertiesFile != null && !propertiesFile.isEmpty())
            {
                // A relative name is resolved against user.home; the default "tool.properties" is
                // the same one Tokens reads.
                propsFile = new File(home, propertiesFile);
            }
            else
            {
                propsFile = new File(home, "tool.properties");
            }

            PropertiesFileHelper propfilehelper = new PropertiesFileHelper(propsFile);
            propfilehelper.write(prop);

        }
    }

    private Client getClient()
    {
        return httpClient.get();
    }

    private String inputStreamToString(InputStream stream) throws IOException
    {
        // readLine strips line breaks, so a body "a\nb" is returned as "ab"; closing the reader
        // also closes the stream passed in.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8));
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
        }
        reader.close();
        return out.toString();
    }

}

/*
 * Returns a usable access token for the configured server, taking it from the properties file,
 * refreshing it, or running the interactive login as needed. get reads the stored tokens and logs
 * in when there are none. Otherwise it tests the access token against the current-user endpoint,
 * tries the refresh token on an HTML page or a 401, and logs in if the refresh also gets a 401.
 * After a refresh or login the tokens are read again from the file, because RequestHelper and
 * Login store them there rather than returning them.
 */
package com.hp.cmx.tokengeneration;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Tokens
{
    private String serverName = null;
    private String port = null;
    private String emailAddress = null;
    private String accessToken = null;
    private String refreshToken = null;
    private String propertiesFileName = null;

    public Tokens(String servername, String port, String emailAddress, String propertiesFileName)
    {
        this.serverName = servername;
        this.port = port;
        this.emailAddress = emailAddress;
        this.propertiesFileName = propertiesFileName;

    }

    private static boolean isResponseUnauthorized(String response) throws ParseException
    {
        JSONParser parser = new JSONParser();
        Object obj = parser.parse(response);
        JSONObject jsonObject = (JSONObject) obj;
        String httpStatus = (String) jsonObject.get("httpStatus");
        // True only for a JSON object whose "httpStatus" is "UNAUTHORIZED"; text that is not JSON
        // throws ParseException.
        if (jsonObject.containsKey("httpStatus") && "UNAUTHORIZED".equals(httpStatus))
            return true;
        else
            return false;
    }

    /**
     * Reads the file named by the argument, while the login path stores tokens in the file named
     * by the constructor's propertiesFileName.
     */
    public String get(String propertiesFileName) throws IOException,ParseException,Exception
    {
        String output = "";
        RequestHelper requestHelper = new RequestHelper(serverName, port);
        boolean refreshed = false;

        readFromPropertiesFile(propertiesFileName);
        // readFromPropertiesFile sets both fields together, so they are either both set or both
        // still null.
        if (accessToken == null && refreshToken == null)
        {
            launchLogin();
            refreshed = true;
        }
        else
        {
            String refreshresponse = null;
            output = requestHelper.getCurrentUser(accessToken);
            // An HTML page, detected by "<!DOCTYPE ", is treated like a 401; any other response
            // counts as proof that the token works.
            if (output.contains("<!DOCTYPE ") || isResponseUnauthorized(output))
            {
                refreshresponse = requestHelper.getAccessRefreshTokensByRefreshToken(refreshToken, propertiesFileName);
                if (isResponseUnauthorized(refreshresponse))
                    launchLogin();
                refreshed = true;
            }
        }

        if (refreshed)//reload the new tokens from the properties file
        {
            // If the file still lacks either token, the fields keep their earlier values.
            readFromPropertiesFile(propertiesFileName);
        }

        return accessToken;
    }


    private void launchLogin() throws IOException,ParseException,Exception
    {
        RequestHelper requestHelper = new RequestHelper(serverName, port);
        String tagName = requestHelper.getAccessInformation(emailAddress);
        String loginUrl = requestHelper.getCustomerLogin(tagName);
        int beginIndex = loginUrl.indexOf('\"') + 1;
        int endIndex = loginUrl.lastIndexOf('\"');
        String url = loginUrl.substring(beginIndex, endIndex);
        Login login = new Login(serverName, port, url, propertiesFileName);
        login.launchLogin();
    }

    private void readFromPropertiesFile(String propertiesFileName) throws IOException
    {
        Properties prop = new Properties();
        String home = System.getProperty("user.home");
        File propsFile;
        if((propertiesFileName != null) && !propertiesFileName.isEmpty())
            propsFile = new File(home, propertiesFileName);
        else
            propsFile = new File(home, "tool.properties");
        PropertiesFileHelper propfilehelper = new PropertiesFileHelper(propsFile);
        propfilehelper.read(prop);
        // The fields are replaced only when both keys are present.
        if ((prop.getProperty("accesstoken") != null) && (prop.getProperty("refreshtoken") != null)) {
            accessToken = prop.getProperty("accesstoken");
            refreshToken = prop.getProperty("refreshtoken");
        }
    }
}

/*
 * Reads a UTF-8 CSV of user import records, validates its header row, and turns each well-formed
 * data row into a map from lowercased header name to cell value, appended to the caller's
 * csvOutput list. Problems are reported by appending UserImportInfo failure entries to the
 * caller's userImports list instead of throwing. The header may use only names from allowedHeaders
 * and must include every name of one of two required sets, which differ only in groupid versus
 * groupname. The returned count covers rejected data rows only; a rejected header adds an entry
 * but returns zero.
 */
package com.hp.sync.parser;

import au.com.bytecode.opencsv.CSVReader;

import com.google.common.base.Charsets;
import com.hp.sync.common.model.UserImportInfo;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CSVParser {

    private static final ISyncLogger LOGGER = LogManager.getLogger(CSVParser.class);

private static final String EMAILPATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Header cells are lowercased before they are compared, so every entry here must stay
     * lowercase.
     */
    private final List<String> allowedHeaders = Arrays
            .asList("groupid", "groupname", "userfirstname", "usermiddlename", "userlastname", "useremailaddress",
                    "locality", "street", "country", "phonenumber", "state", "postalcode", "federateduniqueid", "status",
                    "comments", "notification", "collaboptout");
    /**
     * Either this set or the groupid set below must be fully present; the other allowed headers
     * are optional.
     */
    private final List<String> requiredHeadersWithGroupName = Arrays
            .asList("groupname", "userfirstname", "userlastname", "useremailaddress", "status");
    private final List<String> requiredHeadersWithGroupId = Arrays
            .asList("groupid", "userfirstname", "userlastname", "useremailaddress", "status");

    public int parseCSV(InputStream inputStream, List<HashMap<String, String>> csvOutput,
            List<UserImportInfo> userImports) {
        int failedEntries = 0;
        try {
            InputStreamReader stream = new InputStreamReader(inputStream, Charsets.UTF_8);
            // Comma separator, double-quote quoting and no skipped lines, so the first record read
            // is the header.
            CSVReader reader = new CSVReader(stream, ',', '"', 0);

            List<String> headerValues = new ArrayList<String>();
            String[] nextLine;
            // An empty stream skips every header check; the row loop then reads nothing, and the
            // method returns 0 with no entries added.
            if ((nextLine = reader.readNext()) != null) {
                // nextLine[] is an array of values from the line
                for (String value : nextLine) {
                    // Lowercasing makes the match case-insensitive, so GroupName is accepted as
                    // groupname; duplicate header names are not rejected.
                    value = value.toLowerCase();
                    if (allowedHeaders.contains(value)) {
                        headerValues.add(value);
                    } else {
                        UserImportInfo userImportInfo = new UserImportInfo.Builder()
                                .userImportSuccess(false)
                                .error("Header row is not having valid column names. Please provide proper column names and retry.")
                                .build();
                        // One unknown header ends parsing at once with a single failure entry and
                        // a return of 0, before any data row is read.
                        userImports.add(userImportInfo);
                        reader.close();
                        stream.close();
                        return failedEntries;
                    }
                }
                // Example: groupid, userfirstname, userlastname, useremailaddress and status pass,
                // but dropping status fails both sets.
                if ( !(headerValues.containsAll(requiredHeadersWithGroupId) ||
                            headerValues.containsAll(requiredHeadersWithGroupName))) {
                    UserImportInfo userImportInfo = new UserImportInfo.Builder()
                            .userImportSuccess(false)
                            .error("Header row is not having all the required column names. Please provide proper column names and retry.")
                            .build();
                    userImports.add(userImportInfo);
                    reader.close();
                    stream.close();
                    return failedEntries;
                }
            }

            while ((nextLine = reader.readNext()) != null) {
                // Cells are matched to headers only by position, so the counts must be equal; five
                // headers and a four-cell row count one failed entry, and that row is not added.
                if (headerValues.size() != nextLine.length) {
                    failedEntries++;
                    // The report's email is found without any header mapping, by taking the first
                    // cell that matches EMAILPATTERN, so it may be null.
                    UserImportInfo userImportInfo = new UserImportInfo.Builder()
                            .emailAddress(getUserEmailAddress(nextLine))
                            .userImportSuccess(false)
                            .error("User record doesn't include values for all the defined headers."
                                    + " Please supply allthe required values and retry this record.")
                            .build();
                    userImports.add(userImportInfo);
                    continue;
                }
                HashMap<String, String> map = new HashMap<String, String>();
                for(int index=0; index<headerValues.size(); index++) {
                    // When a header name appears twice, the later column's value overwrites the
                    // earlier one in the map.
                    map.put(headerValues.get(index), nextLine[index]);
                }
                csvOutput.add(map);
            }

            reader.close();
            stream.close();

        } catch (IOException e) {
            // Errors are logged and reported as one UserImportInfo entry. Rows already added stay
            // in csvOutput, and the count so far is returned.
            LOGGER.error(e, "Exception parsing the csv");
            userImports.add(new UserImportInfo.Builder()
                    .userImportSuccess(false)
                    .error("The CSV file could not be read completely. Please check the file and retry.")
                    .build());
        } catch (Exception e) {
            // Any other exception is reported the same way as an IOException.
            LOGGER.error(e, "Exception parsing the csv");
            userImports.add(new UserImportInfo.Builder()
                    .userImportSuccess(false)
                    .error("The CSV file could not be read completely. Please check the file and retry.")
                    .build());
        }
        return failedEntries;
    }

    /**
     * Surrounding whitespace is stripped before matching, and the stripped value of the first
     * matching cell is returned, or null when no cell matches.
     */
    private String getUserEmailAddress(String[] userRecord) {
        String userEmailAddress = null;

        for ( String field : userRecord ) {
            if ( StringUtils.strip(field).matches(EMAILPATTERN) ) {
                return StringUtils.strip(field);
            }
        }
        return userEmailAddress;
    }
}

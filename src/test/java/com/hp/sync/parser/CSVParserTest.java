/*
 * Tests CSVParser.parseCSV, which reads a CSV stream and fills two caller-supplied lists: rows
 * receives accepted records keyed by the lowercased header name, and imports receives
 * UserImportInfo entries for rows, reads or headers that fail. The lists are fields, so they
 * accumulate across parse calls within one test; JUnit's new instance per test keeps tests apart.
 * Each test also checks the int that parseCSV returns for its case.
 */
package com.hp.sync.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.sync.common.model.UserImportInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class CSVParserTest {
    private final List<HashMap<String, String>> rows = new ArrayList<>();
    private final List<UserImportInfo> imports = new ArrayList<>();

    private int parse(String csv) {
        // The text is encoded as UTF-8 bytes to match the parser's input stream.
        return new CSVParser().parseCSV(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), rows, imports);
    }

    @Test
    public void recordsKeyedByLowercaseHeaderAndShortRowsReported() {
        // The second data row has 3 fields against 5 header columns.
        int failed = parse("GroupName,UserFirstName,UserLastName,UserEmailAddress,Status\n"
                + "Sales,Ann,\"Lee, Jr\",ann@example.com,active\n"
                + "Sales,Bob,bob@example.com\n");
        assertEquals(1, failed);
        assertEquals(1, rows.size());
        // The quoted field keeps its inner comma and loses its quotes.
        assertEquals("Lee, Jr", rows.get(0).get("userlastname"));
        assertEquals("ann@example.com", rows.get(0).get("useremailaddress"));
        assertEquals(1, imports.size());
        // The short row is reported with its email address and a false success flag.
        assertEquals("bob@example.com", imports.get(0).getemailAddress());
        assertFalse(imports.get(0).getuserImportSuccess());
    }

    @Test
    public void readFailureIsReported() {
        // Every read throws, so parsing fails at once.
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        };
        // A read failure adds no rows, returns 0 and adds a single failed import entry.
        assertEquals(0, new CSVParser().parseCSV(failing, rows, imports));
        assertEquals(1, imports.size());
        assertFalse(imports.get(0).getuserImportSuccess());
    }

    @Test
    public void headerWithUnknownOrMissingColumnsIsRejected() {
        // "FirstName" is not an accepted column name; the next header omits GroupName.
        assertEquals(0, parse("GroupName,FirstName,UserLastName,UserEmailAddress,Status\nSales,Ann,Lee,ann@example.com,active\n"));
        assertEquals(0, parse("UserFirstName,UserLastName,UserEmailAddress,Status\nAnn,Lee,ann@example.com,active\n"));
        assertTrue(rows.isEmpty());
        assertEquals(2, imports.size());
        // Entries appear in call order: the unknown-column error first, then the missing-column
        // error.
        assertTrue(imports.get(0).geterror().contains("valid column names"));
        assertTrue(imports.get(1).geterror().contains("required column names"));
    }
}

/*
 * Pins down, through assertions, how QueryUtil turns raw query-string values into search terms and
 * paging values. It covers wildcard translation, the defaults for limit, skip, sort and realm, and
 * invalid values rejected as bad-request ValidationExceptions. The tests share no state and need
 * no setup.
 */
package com.hp.cmx.api.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.hp.cmx.model.metadata.Id;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.ValidationException;

import javax.ws.rs.core.Response;

import org.junit.Test;

public class QueryUtilTest {

    @Test
    public void wildcardsBecomeDatabasePatternsAndPlainValuesMatchAnywhere() {
        // Blanks are trimmed, * becomes % and ? becomes _, and a value that already has a wildcard
        // is not wrapped in % signs.
        assertEquals("ab%c_", QueryUtil.parseValue("  ab*c? "));
        assertEquals("%report%", QueryUtil.parseValue(" report "));
        // Passing false turns off the match-anywhere wrapping.
        assertEquals("report", QueryUtil.parseValue("report", false));
    }

    @Test
    public void limitSkipSortAndRealmFallBackToDefaults() {
        // A null limit means no limit at all, while an empty skip means zero.
        assertEquals(Integer.MAX_VALUE, QueryUtil.getLimit(null));
        assertEquals(25, QueryUtil.getLimit("25"));
        assertEquals(0, QueryUtil.getSkip(""));
        assertEquals(50, QueryUtil.getSkip("50"));
        // The sort value is trimmed and its parentheses are removed, and a null value falls back
        // to the given default.
        assertEquals("+name", QueryUtil.getSort(" (+name) ", "-modified"));
        assertEquals("-modified", QueryUtil.getSort(null, "-modified"));
        assertEquals(new Id(42L), QueryUtil.getRealm("42"));
        assertNull(QueryUtil.getRealm(""));
    }

    @Test
    public void badValuesAreRejectedAsBadRequests() {
        // Zero passes checkPositive and a two-character query passes validateQuery; neither call
        // may throw.
        QueryUtil.checkPositive(0, "limit:0");
        QueryUtil.validateQuery(2, "ab");
        try {
            QueryUtil.checkPositive(-1, "skip:-1");
            fail("negative skip accepted");
        } catch (ValidationException e) {
            assertEquals(CoreMessageCode.InvalidQueryParam, e.getMessageCode());
            assertEquals(Response.Status.BAD_REQUEST, e.getHttpStatus());
            // The message embeds the parameter text exactly as given.
            assertEquals("The query parameter skip:-1 is not valid.", e.getMessage());
        }
        try {
            QueryUtil.validateQuery(1, "a");
            fail("one-character query accepted");
        } catch (ValidationException e) {
            assertEquals(CoreMessageCode.InvalidQueryParam, e.getMessageCode());
        }
        try {
            // A non-numeric limit surfaces as NumberFormatException, not as a ValidationException.
            QueryUtil.getLimit("ten");
            fail("non-numeric limit accepted");
        } catch (NumberFormatException expected) {
        }
    }
}

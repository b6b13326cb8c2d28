/*
 * Reads a policy from JSON with three rules (DAILY 7, MOST_RECENT_MAX_TIME_FRAME from the
 * argument, RECENT_VERSIONS 3) plus an optional raw extra rule. The "cmx" retention type yields an
 * IndividualRetentionPolicy. Its validate() returns true for a maximum time frame of 7, rejects 30
 * with InvalidMetricValue and rejects a DAILY_HWM rule with CannotCreateHighWaterMarks.
 */
package com.hp.cmx.model.policy.retention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.model.policy.PolicyType;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.util.JsonSerializer;

import org.junit.Test;

/**
 * A retention policy as the API receives it: "retentionType" picks the subclass, whose validate()
 * adds its rules to the base ones.
 */
public class RetentionPolicyTest {

    private static RetentionPolicy read(int maxTimeFrame, String extraRule) throws Exception {
        String rule = "{\"ruleType\":\"RETENTION\",\"metricType\":\"%s\",\"metricValue\":%d}";
        // extraRule is pasted after the third rule inside the array, so it must begin with a
        // comma; an empty string adds nothing.
        return JsonSerializer.deserialize("{\"retentionType\":\"cmx\",\"name\":\"keep a week\",\"rules\":["
                + String.format(rule, "DAILY", 7) + ","
                + String.format(rule, "MOST_RECENT_MAX_TIME_FRAME", maxTimeFrame) + ","
                + String.format(rule, "RECENT_VERSIONS", 3) + extraRule + "]}", RetentionPolicy.class);
    }

    /**
     * Both the code and the whole message text must match. fail's AssertionError is not a
     * BadRequestException, so this catch does not take it.
     */
    private static void assertRejected(RetentionPolicy policy, CoreMessageCode code, String message) {
        try {
            policy.validate();
            fail("expected " + code);
        } catch (BadRequestException e) {
            assertEquals(code, e.getMessageCode());
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void individualPolicyReadFromJsonIsValidatedByItsRules() throws Exception {
        RetentionPolicy policy = read(7, "");
        assertEquals(IndividualRetentionPolicy.class, policy.getClass());
        assertEquals(PolicyType.RETENTION, policy.getApiPolicyType());
        assertEquals(3, policy.getRules().size());
        // validate() must return true, not merely finish without throwing.
        assertTrue(policy.validate());

        assertRejected(read(30, ""), CoreMessageCode.InvalidMetricValue,
                "The value for metric type MOST_RECENT_MAX_TIME_FRAME is not valid.");
        assertRejected(read(7, ",{\"ruleType\":\"RETENTION\",\"metricType\":\"DAILY_HWM\",\"metricValue\":1}"),
                CoreMessageCode.CannotCreateHighWaterMarks, "Cannot create high water marks for metric type DAILY_HWM.");
    }
}

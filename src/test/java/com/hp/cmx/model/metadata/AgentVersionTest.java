package com.hp.cmx.model.metadata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AgentVersionTest {

    @Test
    public void versionsCompareNumericallyPartByPart() {
        assertEquals(1, AgentVersion.compare("1.10.0", "1.9.7"));
        assertEquals(-1, AgentVersion.compare("2.0", "10.0"));
        assertEquals(0, AgentVersion.compare("1.2.0.0", "1.02"));
        assertEquals(1, AgentVersion.compare("1.2.0.1", "1.2"));
        assertEquals(-1, AgentVersion.compare("1.2", "1.2.3"));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericPartIsRejected() {
        // The part "x" cannot be read as a number.
        AgentVersion.compare("1.x", "1.0");
    }
}

/*
 * A named runnable check whose outcome is read through getStatus after run.
 */
package com.hp.cmx.tools.synthetic;

public interface Scenario extends Runnable {
    public String getName();

    public Status getStatus();
}

package com.hp.cmx.tools.synthetic;

/**
 * Outcome of the tool or of one scenario; getStatus is the process exit status.
 */
public enum Status {
    GOOD(0),
    WARNING(1),
    ERROR(2);

    private final int status;

    Status(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}

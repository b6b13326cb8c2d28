package com.hp.cmx.model.retention;

public enum EnforcementState 
{
    /**
     * These codes are what getValue returns and fromValue reads back, so a new constant needs its
     * own case in fromValue.
     */
    UNKNOWN(0),
    NEW(1),			/* A new enforcer has been assigned */
    ASSIGNED(2)	,		/* An enforcer has been assigned and it has sent a startup status */
    RUNNING(3),			/* An enforcer is currently operation with no failures */
    FAILED(4),			/* An enforcer is currently failed, and no retry possible. */
    ON_HOLD(5),			/* An enforer is currently on hold, perhaps waiting some operator intervation. */
    OK(6),				/* An enforcer finished successfully its work,  */
    DISABLED(7);		/* An enforcer has been turned off for all locations. */

    private int value;

    private EnforcementState( int value) {
      this.value = value;
    }

    /**
     * Inverse of getValue. Codes outside 0 to 7 throw instead of falling back to UNKNOWN.
     */
    public static EnforcementState fromValue( int value) {
      switch(value) {
        case 0:
          return UNKNOWN;

        case 1:
          return NEW;

        case 2:
          return ASSIGNED;

        case 3:
          return RUNNING;

        case 4:
          return FAILED;

        case 5:
          return ON_HOLD;

        case 6:
          return OK;

        case 7:
          return DISABLED;

        default:
          throw new IllegalArgumentException("Invalid value for EnforcementState: " + value);
      }
    }

    public int getValue() {
      return value;
    }
}

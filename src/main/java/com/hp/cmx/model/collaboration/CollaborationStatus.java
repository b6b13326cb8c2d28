/*
 * Maps a collaboration status to an integer code and back. fromValue inverts getValue for 0 to 2
 * and rejects any other code.
 */
package com.hp.cmx.model.collaboration;

/**
 * Collaboration status 
 *
 */
public enum CollaborationStatus
{
      UNKNOWN(0),
      ACTIVE(1),
      EXPIRED(2);

      private int value;

      CollaborationStatus(int value)
      {
            this.value = value;
      }

      public static CollaborationStatus fromValue(int value)
      {
            // For example, fromValue(2) gives EXPIRED, while fromValue(3) or fromValue(-1) throws
            // IllegalArgumentException.
            switch (value) {
            case 0:
                  return UNKNOWN;
            case 1:
                  return ACTIVE;
            case 2:
                  return EXPIRED;
            default:
                  throw new IllegalArgumentException("Invalid value for CollaborationStatus: " + value);
            }
      }

      public int getValue()
      {
            return value;
      }
}

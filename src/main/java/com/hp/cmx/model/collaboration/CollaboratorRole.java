/*
 * Maps a collaborator's role to an integer code and back. fromValue inverts getValue for 0 to 2
 * and throws for any other code.
 */
package com.hp.cmx.model.collaboration;

/**
 * Role of a collaborator within a collaboration: owner or viewer.
 */
public enum CollaboratorRole
{
      UNKNOWN(0),
      OWNER(1),
      VIEWER(2);

      private int value;

      CollaboratorRole(int value)
      {
            this.value = value;
      }

      public static CollaboratorRole fromValue(int value)
      {
            // For example, fromValue(1) gives OWNER, while fromValue(5) throws
            // IllegalArgumentException.
            switch (value) {
            case 0:
                  return UNKNOWN;
            case 1:
                  return OWNER;
            case 2:
                  return VIEWER;
            default:
                  throw new IllegalArgumentException("Invalid value for Collaborator: " + value);
            }
      }

      public int getValue()
      {
            return value;
      }
}

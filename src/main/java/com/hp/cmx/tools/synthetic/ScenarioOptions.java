/*
 * Lists the scenarios the tool can run, each with a numeric value and a name string equal to its
 * constant's name.
 */
package com.hp.cmx.tools.synthetic;

public enum ScenarioOptions {
    UPLOADBACKUP(0, "UPLOADBACKUP"),
    UPLOADSYNC(1, "UPLOADSYNC"),
    SEARCH(2, "SEARCH"),
    NOTIFICATION(3, "NOTIFICATION");

    int value;
    String name;

    private ScenarioOptions(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Matches the exact, case-sensitive name; any other string throws IllegalArgumentException,
     * and a null name throws NullPointerException from the switch.
     */
    public static ScenarioOptions fromName(String name) {
        switch (name) {
            case "UPLOADBACKUP":
                return UPLOADBACKUP;
            case "UPLOADSYNC":
                return UPLOADSYNC;
            case "SEARCH":
                return SEARCH;
            case "NOTIFICATION":
                return NOTIFICATION;
            default:
                throw new IllegalArgumentException("Invalid name for the ScenarioOptions: " + name);
        }
    }

}

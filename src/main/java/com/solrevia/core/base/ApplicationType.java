/*
 * Application kinds, each carrying the same int code as its AppType counterpart from 0 to 6.
 */
package com.solrevia.core.base;

public enum ApplicationType {
    UNKNOWN(0),
    TASK(1),
    EVENT(2),
    FILE(3),
    TOPIC(4),
    DOCUMENT(5),
    PLOT(6);

    private int value;

    ApplicationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Searches values() in order; an unmatched code such as 7 (MEMBER in AppType) falls back to
     * UNKNOWN rather than throwing or returning null.
     */
    public static ApplicationType getApplicationTypeByValue(int value) {
        ApplicationType type = ApplicationType.UNKNOWN;
        for (ApplicationType it: ApplicationType.values()) {
            if (it.getValue() == value) {
                type = it;
                break;
            }
        }
        return type;
    }
}

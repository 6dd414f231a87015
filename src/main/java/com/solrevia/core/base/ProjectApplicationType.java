/*
 * Application kinds with codes 0 to 7, matching ApplicationType plus MEMBER; there is no lookup
 * from a code back to a constant.
 */
package com.solrevia.core.base;

public enum  ProjectApplicationType {
    UNKNOWN(0),
    TASK(1),
    EVENT(2),
    FILE(3),
    TOPIC(4),
    DOCUMENT(5),
    PLOT(6),
    MEMBER(7);

    private int type;

    ProjectApplicationType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}

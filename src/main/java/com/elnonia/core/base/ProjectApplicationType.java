/*
 * Gives each project section a fixed int code, 1 through 7, with 0 as UNKNOWN, and turns a stored
 * int back into its constant.
 */
package com.elnonia.core.base;

/**
 * 项目应用--针对外层应用Tab，而不是各类消息
 * 从1开始
 */
public enum ProjectApplicationType {
    UNKNOWN(0),
    TASK(1),
    EVENT(2),
    FILE(3),
    TOPIC(4),
    DOCUMENT(5),
    PLOT(6),
    MEMBER(7);

    private int value = 0;

    private ProjectApplicationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    // Find by value
    public static ProjectApplicationType getTypeByValue(int value) {
        for (ProjectApplicationType type : ProjectApplicationType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }

        // Any value with no match, such as 8 or -1, falls back to UNKNOWN rather than null.
        return UNKNOWN;
    }
}

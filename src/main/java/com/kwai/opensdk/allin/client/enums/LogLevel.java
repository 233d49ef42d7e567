package com.kwai.opensdk.allin.client.enums;

/**
 * Log levels in rising order of severity; getLevel gives that order as a number.
 */
public enum LogLevel {
    VERBOSE(0), DEBUG(1), INFO(2), WARN(3), ERROR(4);

    private final int level;

    LogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}

// Stand-in for the Adjust SDK's LogLevel: how much the SDK logs.
package com.adjust.sdk;

/**
 * Only two of the Adjust SDK's log levels.
 */
public enum LogLevel {
    VERBOSE,
    ERROR
}

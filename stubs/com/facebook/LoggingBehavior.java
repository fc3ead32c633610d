/*
 * Stand-in for the Facebook SDK's logging behaviors (Facebook's services can't be had here).
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}

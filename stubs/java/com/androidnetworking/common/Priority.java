package com.androidnetworking.common;

/**
 * Stand-in for Fast Android Networking's request Priority; only the level the app uses.
 */
public enum Priority {
    MEDIUM
}

package com.elnonia.data.executor;

/**
 * Names of the older request path: the boolean extra with which a screen is opened after a
 * request failed for want of a network.
 */
public class RequestExecutor {
    public static final String EXTRA_NETWORK_ERROR = "network_error";
}

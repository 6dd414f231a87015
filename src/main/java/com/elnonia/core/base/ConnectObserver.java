package com.elnonia.core.base;

/**
 * Told by ConnectivityChangeReceiver whenever the network becomes reachable or is lost.
 */
public interface ConnectObserver {
    /**
     * @param valid true when a network connection is available
     */
    void updateConnectState(boolean valid);
}

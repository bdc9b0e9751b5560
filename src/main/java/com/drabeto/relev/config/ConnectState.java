/*
 * Integer codes for connection state: disconnected 0, connected 1, connecting 2.
 */
package com.drabeto.relev.config;

public class ConnectState {

    public static  int STATE_DISCONNECT=0;
    public static  int STATE_CONNECTED=1;
    public static  int STATE_CONNECTING=2;
}

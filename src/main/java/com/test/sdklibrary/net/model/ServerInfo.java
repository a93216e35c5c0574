package com.test.sdklibrary.net.model;

/**
 * One user-center route and the result of its speed probe.
 */
public class ServerInfo {
    /**
     * State of a route that has not been probed yet.
     */
    public static final String STATE_NULL = "未检测";

    public String serverName;
    public String serverUrl;
    public String checkType;
    /**
     * Probe time in milliseconds, as a number string; "-1" while the probe runs.
     */
    public String useTime;
    public String serverState = STATE_NULL;
    public boolean isNowUse;
}

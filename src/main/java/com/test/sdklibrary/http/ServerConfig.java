/*
 * Maps display names to account server base URLs and saves the chosen one through UcSpConfig. A
 * static block fills the map once at class load: one entry in debug builds and four otherwise,
 * each of which a system property can override. getServerInfos turns the entries into health-check
 * targets. selectServer saves the URL for a name, and getServerBaseUrl later returns it.
 */
package com.test.sdklibrary.http;

import android.text.TextUtils;

import com.test.sdklibrary.config.UcConstants;
import com.test.sdklibrary.storage.UcSpConfig;
import com.test.sdklibrary.net.model.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerConfig {

    /**
     * Public and mutable; entries added after class load also show up in getServerInfos and can be
     * chosen with selectServer.
     */
    public static final HashMap<String, String> serverUrls = new HashMap<>();

    static {
        if(UcConstants.isDebug) {
            serverUrls.put("测试环境", System.getProperty("uc.server", "http://ucdev.example/"));
        } else {
            serverUrls.put("石桥线路", System.getProperty("uc.server", "https://account.example/"));
            serverUrls.put("华东线路", System.getProperty("uc.server2", "https://account2.example/"));
            serverUrls.put("华南线路", System.getProperty("uc.server3", "https://account3.example/"));
            serverUrls.put("华北线路", System.getProperty("uc.server4", "https://account4.example/"));
        }
    }

    public static String getServerUrl(String name) {
        return serverUrls.get(name);
    }

    public static List<ServerInfo> getServerInfos() {
        List<ServerInfo> infos = new ArrayList<>();
        Set<Map.Entry<String, String>> entrySet = serverUrls.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        // Entries come out in HashMap iteration order, not the order in which they were put.
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            ServerInfo info = new ServerInfo();
            info.serverName = entry.getKey();
            // Joined with no separator, so each base URL must end with a slash for the health path
            // to form correctly.
            info.serverUrl = entry.getValue() + "uc/healthy";
            info.checkType = "post";
            infos.add(info);
        }
        return infos;
    }

    public static String getServerBaseUrl() {
        return UcSpConfig.getInstance().getServerBaseUrl();
    }

    public static void selectServer(String name) {
        String url = serverUrls.get(name);
        // An unknown name gives null, which TextUtils.isEmpty treats as empty, so nothing is saved
        // and the previous selection stays in effect.
        if(!TextUtils.isEmpty(url))
            UcSpConfig.getInstance().saveServerBaseUrl(url);
    }
}

/*
 * Holds SDK setup in a lazily created single instance. Its chained setters write the app
 * credentials, environment, channel, product and debug flags into the static fields of
 * UcConstants, and it also keeps one ticket listener. Those fields hold Java defaults (null, 0 or
 * false) until init and the setters run.
 */
package com.test.sdklibrary.config;

import android.app.Activity;
import android.app.Application;

public class SdkConfigurator {

    /**
     * Being volatile means a thread that sees a non-null value in the unlocked check also sees a
     * fully built object.
     */
    private static volatile SdkConfigurator instance;

    public interface TicketResponseListener{
       void onTicketResponse(String ticket, Activity currentActivity);
    }

    /**
     * Public and written without locking; it holds only the last listener given to
     * setOnTicketResponseListener.
     */
    public TicketResponseListener ticketResponseListener;
    /**
     * 单例实现
     */
    public static SdkConfigurator getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SdkConfigurator.class) {
                if (instance == null) {
                    instance = new SdkConfigurator();
                }
            }
        }
        return instance;
    }

    /**
     * Overwrites all four shared values on every call. It returns this so setChannelId,
     * setProductId and setDebugMode can be chained after it.
     */
    public SdkConfigurator init(Application application, String appId, String appSecret, int environment) {
        UcConstants.application = application;
        UcConstants.appId = appId;
        UcConstants.appSecret = appSecret;
        UcConstants.environment = environment;
        return this;
    }

    public SdkConfigurator setChannelId(String channelId) {
        UcConstants.channelId = channelId;
        return this;
    }

    public SdkConfigurator setProductId(String productId) {
        UcConstants.productId = productId;
        return this;
    }

    /**
     * Both debug fields in UcConstants always get the same value.
     */
    public SdkConfigurator setDebugMode(boolean debugMode) {
        UcConstants.debugMode = debugMode;
        UcConstants.isDebug = debugMode;
        return this;
    }

    /**
     * The listener must be non-null: its toString is called before it is stored, so null throws
     * NullPointerException.
     */
    public void setOnTicketResponseListener(TicketResponseListener listener) {
        System.out.println("xxx:setOnTicketResponseListener" + listener.toString());
        ticketResponseListener = listener;
    }

}

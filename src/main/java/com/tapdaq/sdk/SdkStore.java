/*
 * Declares how the SDK reads and writes its initialization state, queue ids, config, session and
 * targeting data.
 */
package com.tapdaq.sdk;

import java.util.Map;

interface SdkStore {
    Boolean isInitialized();

    Map getQueueIds();

    void saveConfig(TapdaqConfig config);

    void saveSession(InitParams params);

    void saveTargeting(TrackingManager trackingManager);

    TapdaqConfig getConfig();

    InitParams getSession();

    TrackingManager getTargeting();
}

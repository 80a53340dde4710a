package com.ixtazo.twipe_sdk.internal;

import android.content.Context;

import com.ixtazo.twipe_sdk.exposed.listener.ReplicaAnalyticsListener;
import com.ixtazo.twipe_sdk.old.data.database.dao.base.DaoMaster;
import com.ixtazo.twipe_sdk.old.data.database.dao.base.DaoSession;

/**
 * The SDK's state once started: the database session over the app's SQLite database and the app's analytics
 * listener. Started through {@link com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfigurator#start}.
 */
public final class TwipeSDKInternal {
    private static final String DATABASE_NAME = "twipe-replica-db";

    private static TwipeSDKInternal instance;

    private DaoMaster.OpenHelper openHelper;
    private DaoSession daoSession;
    private ReplicaAnalyticsListener analyticsListener;

    private TwipeSDKInternal() {
    }

    public static synchronized TwipeSDKInternal getInstance() {
        if (instance == null) {
            instance = new TwipeSDKInternal();
        }
        return instance;
    }

    /**
     * Opens the SDK's database in the app's databases folder (creating its tables on first use) and keeps the
     * analytics listener (may be null).
     */
    public synchronized void start(final Context context, final ReplicaAnalyticsListener analyticsListener) {
        if (openHelper != null) {
            openHelper.close();
        }
        openHelper = new DaoMaster.OpenHelper(context.getApplicationContext(), DATABASE_NAME);
        daoSession = new DaoMaster(openHelper.getWritableDb()).newSession();
        this.analyticsListener = analyticsListener;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public ReplicaAnalyticsListener getAnalyticsListener() {
        return analyticsListener;
    }
}

// Stands in for the IR code database SDK's setup helper: opens the database for one IR hub.
package com.huihecloud.kookong_sdk;

import android.content.Context;

import com.hzy.tvmao.KookongSDK;

public class KookongConfig {

    /**
     * @param debug log each request
     * @param dsn   the IR hub the requests are made for
     * @return false when the hub id is empty or the database can't be opened
     */
    public static boolean init(Context context, boolean debug, String dsn) {
        return KookongSDK.init(context, dsn, debug);
    }
}

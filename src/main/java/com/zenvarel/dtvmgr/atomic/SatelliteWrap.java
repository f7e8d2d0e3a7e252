/*
 * Holds the context and the engine client for DVB-S satellite calls; the shown code only stores
 * them.
 */
package com.zenvarel.dtvmgr.atomic;

import android.content.Context;

import org.zenvarel.dtvkit.DtvkitGlueClient;

/**
 * The engine's satellites for DVB-S searches.
 */
public class SatelliteWrap {
    private static final String TAG = "SatelliteWrap";
    private Context mContext = null;
    private DtvkitGlueClient mDtvkitGlueClient = null;

    public SatelliteWrap(Context context, DtvkitGlueClient client) {
        mContext = context;
        mDtvkitGlueClient = client;
    }
}

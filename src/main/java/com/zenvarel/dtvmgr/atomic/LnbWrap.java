/*
 * Asks the engine for its LNB list and keeps only the "lnb" id of each entry, in the engine's
 * order.
 */
package com.zenvarel.dtvmgr.atomic;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The engine's LNBs for DVB-S searches.
 */
public class LnbWrap {
    private static final String TAG = "LnbWrap";
    private Context mContext = null;
    private DtvkitGlueClient mDtvkitGlueClient = null;

    public LnbWrap(Context context, DtvkitGlueClient client) {
        mContext = context;
        mDtvkitGlueClient = client;
    }

    /**
     * The ids of the engine's LNBs, in the engine's order; empty when the request fails.
     */
    public List<String> getLnbIdList() {
        List<String> ids = new ArrayList<String>();
        try {
            // The expected answer is {"data": [{"lnb": id}, ...]}. A failed request, a missing key
            // or non-array data throws and ends in the catch.
            JSONObject ret = mDtvkitGlueClient.request("Dvbs.getLnbList", new JSONArray());
            JSONArray lnbs = ret.getJSONArray("data");
            for (int i = 0; i < lnbs.length(); i++) {
                ids.add(lnbs.getJSONObject(i).getString("lnb"));
            }
        } catch (Exception e) {
            // Ids added before the failure stay in the returned list, so a partial list can come
            // back.
            Log.e(TAG, "getLnbIdList Exception = " + e.getMessage());
        }
        return ids;
    }
}

package com.zenvarel.dtvmgr.utils;

import android.content.Context;

import com.zenvarel.app.DataProviderManager;

/**
 * Stored scan and audio settings, kept through DataProviderManager. An unset int reads 0 and an
 * unset string reads null.
 */
public class DataMananer {
    private static final String TAG = "DataMananer";

    /**
     * The values the engine receives, indexed by the stored settings in the order of
     * DtvkitScanManager's enums.
     */
    public static final String[] VALUE_DVBT_BANDWIDTH_LIST = {"5MHZ", "6MHZ", "7MHZ", "8MHZ", "10MHZ"};
    public static final String[] VALUE_DVBT_MODE_LIST = {"1K", "2K", "4K", "8K", "16K", "32K"};
    public static final String[] VALUE_DVBT_TYPE_LIST = {"T", "T2"};
    public static final String[] VALUE_DVBC_MODE_LIST = {"QAM16", "QAM32", "QAM64", "QAM128", "QAM256", "AUTO"};
    public static final String[] VALUE_DVBC_SCAN_LIST = {"network", "quick", "full", "blind"};
    public static final String[] KEY_SEARCH_MODE_LIST = {"blind", "satellite", "transponder"};

    private Context mContext = null;

    public DataMananer(Context context) {
        mContext = context;
    }

    public int getIntParameters(String key) {
        return DataProviderManager.getIntValue(mContext, key, 0);
    }

    public void saveIntParameters(String key, int value) {
        DataProviderManager.putIntValue(mContext, key, value);
    }

    public String getStringParameters(String key) {
        return DataProviderManager.getStringValue(mContext, key, null);
    }

    public void saveStringParameters(String key, String value) {
        DataProviderManager.putStringValue(mContext, key, value);
    }
}

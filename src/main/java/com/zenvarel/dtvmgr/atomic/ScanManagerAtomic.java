/*
 * Builds the argument arrays that DTVKit scan requests take, and reads scan progress, service
 * counts and operator data. A single lazily created instance holds one DataMananer, one
 * ParameterMananer and one LnbWrap, all built against the shared DtvkitGlueClient. The gen*
 * methods read stored integer and string settings through DataMananer, and they map the stored
 * index settings to values through DataMananer's lookup tables. The by-channel variants first
 * resolve a channel index from ParameterMananer's channel table for the current country. Query
 * methods send requests through DtvkitGlueClient and return zero-filled results, or null for the
 * service list, when the reply can't be read.
 */
package com.zenvarel.dtvmgr.atomic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenvarel.dtvmgr.utils.DataMananer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanManagerAtomic {
    private static final String TAG = "ScanManagerAtomic";
    private DataMananer mDataMananer = null;
    private ParameterMananer mParameterMananer = null;
    private LnbWrap mLnbWrap = null;
    /**
     * Shared instance; it keeps the Context passed on the first getInstance call for as long as
     * the process lives.
     */
    private static ScanManagerAtomic mInstance;
    private Context mContext = null;

    private ScanManagerAtomic(Context context) {
        mContext = context;
        mDataMananer = new DataMananer(context);
        mParameterMananer = new ParameterMananer(context, DtvkitGlueClient.getInstance());
        mLnbWrap = new LnbWrap(context, DtvkitGlueClient.getInstance());
    }

    /**
     * Only the first call creates the instance, so contexts passed on later calls are ignored.
     */
    public static ScanManagerAtomic getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ScanManagerAtomic.class) {
                if (mInstance == null) {
                    mInstance = new ScanManagerAtomic(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * When the field is null, each call builds a new DataMananer that is not stored, so settings
     * are not shared between calls.
     */
    public DataMananer getDataMananer() {
        if (mDataMananer != null) {
            return mDataMananer;
        } else {
            return new DataMananer(mContext);
        }
    }

    public ParameterMananer getParameterMananer() {
        if (mParameterMananer != null) {
            return mParameterMananer;
        } else {
            return new ParameterMananer(mContext, DtvkitGlueClient.getInstance());
        }
    }

    public LnbWrap getLnbWrap() {
        if (mLnbWrap != null) {
            return mLnbWrap;
        } else {
            return new LnbWrap(mContext, DtvkitGlueClient.getInstance());
        }
    }

    /**
     * Reads "progress" from a scan status reply; returns 0 for a null object or a missing or
     * non-integer key.
     */
    public int getSearchProcess(JSONObject jobj) {
        int progress = 0;
        if (jobj == null) {
            return progress;
        }
        try {
            progress = jobj.getInt("progress");
        } catch (JSONException e) {
            Log.e(TAG, "getSearchProcess Exception = " + e.getMessage());
        }
        return progress;
    }

    /**
     * Returns {progress, frequency}. Each slot is written only after its key parses, so a missing
     * "progress" leaves {0, 0}, while a missing "frequency" keeps the progress, e.g. {45, 0}.
     */
    public int[] getSearchProgressAndFreqency(JSONObject jobj) {
        int progress = 0;
        int frequency = 0;
        int array[] = {progress, frequency};
        if (jobj == null) {
            return array;
        }
        try {
            progress = jobj.getInt("progress");
            array[0] = progress;
            frequency = jobj.getInt("frequency");
            array[1] = frequency;
        } catch (JSONException e) {
            Log.e(TAG, "getSearchProcess Exception = " + e.getMessage());
        }

        return array;
    }

    /**
     * get service counts by category.
     * @return - array[0] stores total services number, array[1] stores atv number, array[2]
     *           stores dtv number, array[3] stores radio number, array[4] stores data number.
     */
    public int[] getCategoryNumberOfServices() {
        // Slots: 0 total, 1 atv, 2 dtv, 3 radio, 4 data. On any failure, slots filled so far keep
        // their values and the rest stay 0.
        int categoryOfServicesArray[] = {0, 0, 0, 0, 0};

        try {
            JSONObject ret = DtvkitGlueClient.getInstance().request("Dvb.getCategoryNumberOfServices",
                    new JSONArray());
            JSONObject categoryNumbers = ret.getJSONObject("data");
            categoryOfServicesArray[0] = categoryNumbers.getInt("total_num");
            categoryOfServicesArray[1] = categoryNumbers.getInt("atv_num");
            categoryOfServicesArray[2] = categoryNumbers.getInt("dtv_num");
            categoryOfServicesArray[3] = categoryNumbers.getInt("radio_num");
            categoryOfServicesArray[4] = categoryNumbers.getInt("data_num");
            Log.d(TAG, "getCategoryNumberOfServices: json=" + categoryNumbers.toString());
        } catch(Exception e) {
            Log.e(TAG, "getCategoryNumberOfServices Exception = " + e.getMessage());
        }

        return categoryOfServicesArray;
    }

    /**
     * Returns the integer in the reply's "data" field, or 0 if the request or the parse throws.
     */
    public int getFoundServiceNumber() {
        int found = 0;
        try {
            JSONObject ret = DtvkitGlueClient.getInstance().request("Dvb.getNumberOfServices", new JSONArray());
            found = ret.getInt("data");
            Log.i(TAG, "getFoundServiceNumber found = " + found);
        } catch(Exception e) {
            Log.e(TAG, "getFoundServiceNumber Exception = " + e.getMessage());
        }
        return found;
    }

    /**
     * Returns null when the request fails or "data" is not an array, so callers must check before
     * iterating.
     */
    public JSONArray getServiceList() {
        JSONArray list = null;
        try {
            JSONObject ret = DtvkitGlueClient.getInstance().request("Dvb.getListOfServices", new JSONArray());
            list = ret.getJSONArray("data");
        } catch (Exception e) {
             Log.e(TAG, "getServiceList Exception = " + e.getMessage());
        }
        return list;
    }

    /**
     * Two booleans: clear old services and network search. A stored value counts as true only when
     * it is above 0, so 1 gives true and 0 or -1 gives false.
     */
    public JSONArray genDVBTAutoSearchParams() {
        JSONArray params = new JSONArray();
        params.put(mDataMananer.getIntParameters("clear_old_search") > 0);
        params.put(mDataMananer.getIntParameters("network_search") > 0);
        return params;
    }

    /**
     * Same two entries, in the same order, as the DVB-T auto search.
     */
    public JSONArray genISDBTAutoSearchParams() {
        JSONArray params = new JSONArray();
        params.put(mDataMananer.getIntParameters("clear_old_search") > 0);
        params.put(mDataMananer.getIntParameters("network_search") > 0);
        return params;
    }

    /**
     * Six entries in a fixed order: clear flag, network flag, frequency, bandwidth, mode, type.
     * The stored frequency is multiplied by 1000, e.g. 474000 becomes 474000000. The stored
     * bandwidth, mode and type values are used as array indexes, so an out-of-range value throws
     * ArrayIndexOutOfBoundsException.
     */
    public JSONArray genDVBTManualSearchParamsByFrequency() {
        JSONArray params = new JSONArray();
        params.put(mDataMananer.getIntParameters("clear_old_search") > 0);
        params.put(mDataMananer.getIntParameters("network_search") > 0);
        params.put(mDataMananer.getIntParameters("dvb_frequency_params") * 1000);
        params.put(DataMananer.VALUE_DVBT_BANDWIDTH_LIST[mDataMananer.getIntParameters("dvbt_band_width")]);
        params.put(DataMananer.VALUE_DVBT_MODE_LIST[mDataMananer.getIntParameters("dvbt_mode")]);
        params.put(DataMananer.VALUE_DVBT_TYPE_LIST[mDataMananer.getIntParameters("dvbt_type")]);
        return params;
    }

    /**
     * Two entries: the clear flag and the numeric channel index. Returns null, not a partial
     * array, when getChannelIndex finds no index, so callers must handle null.
     */
    public JSONArray genDVBTManualSearchParamsByChannel() {
        JSONArray params = new JSONArray();
        params.put(mDataMananer.getIntParameters("clear_old_search") > 0);

        String index = getChannelIndex(true);
        if (index != null) {
            params.put(Integer.valueOf(index));
        } else {
            Log.d(TAG, "genDVBTManualSearchParamsByChannel: dvbt search can't find channel index");
            return null;
        }
        return params;
    }

    /**
     * Like the DVB-T frequency search but with five entries; the type entry is left out.
     */
    public JSONArray genISDBTManualSearchParamsByFrequency() {
        JSONArray params = new JSONArray();
        params.put(mDataMananer.getIntParameters("clear_old_search") > 0);
        params.put(mDataMananer.getIntParameters("network_search") > 0);
        params.put(mDataMananer.getIntParameters("dvb_frequency_params") * 1000);
        params.put(DataMananer.VALUE_DVBT_BANDWIDTH_LIST[mDataMananer.getIntParameters("dvbt_band_width")]);
        params.put(DataMananer.VALUE_DVBT_MODE_LIST[mDataMananer.getIntParameters("dvbt_mode")]);
        return params;
    }

    /**
     * Seven entries in order: scan type, operator name, clear flag, mode, network id, frequency
     * times 1000, symbol rate. The frequency sits in a different position from the manual DVB-C
     * search, so the two layouts can't be swapped.
     */
    public JSONArray genDVBCAutoSearchParams() {
        JSONArray params = new JSONArray();
        params.put(DataMananer.VALUE_DVBC_SCAN_LIST[mDataMananer.getIntParameters("dvbc_scan_type")]);
        params.put(mDataMananer.getStringParameters("dvbc_operator"));
        params.put(mDataMananer.getIntParameters("clear_old_search") > 0);
        params.put(DataMananer.VALUE_DVBC_MODE_LIST[mDataMananer.getIntParameters("dvbc_mode")]);
        params.put(mDataMananer.getIntParameters("dvbc_network_id"));// int networkId
        params.put(mDataMananer.getIntParameters("dvb_frequency_params") * 1000);
        params.put(mDataMananer.getIntParameters("dvbc_symbol_rate"));// int symbolRate
        return params;
    }

    /**
     * Five entries: clear flag, network flag, frequency times 1000, mode value from the DVB-C
     * table, symbol rate.
     */
    public JSONArray genDVBCManualSearchParamsByFrequency() {
        JSONArray params = new JSONArray();
        params.put(mDataMananer.getIntParameters("clear_old_search") > 0);
        params.put(mDataMananer.getIntParameters("network_search") > 0);
        params.put(mDataMananer.getIntParameters("dvb_frequency_params") * 1000);
        params.put(DataMananer.VALUE_DVBC_MODE_LIST[mDataMananer.getIntParameters("dvbc_mode")]);
        params.put(mDataMananer.getIntParameters("dvbc_symbol_rate"));
        return params;
    }

    /**
     * Same shape as the DVB-T channel search, but the index comes from the DVB-C channel table; it
     * returns null when no index is found.
     */
    public JSONArray genDVBCManualSearchParamsByChannel() {
        JSONArray params = new JSONArray();
        params.put(mDataMananer.getIntParameters("clear_old_search") > 0);

        String index = getChannelIndex(false);
        if (index != null) {
            params.put(Integer.valueOf(index));
        } else {
            Log.d(TAG, "genDVBCManualSearchParamsByChannel dvbc search can't find channel index");
            return null;
        }
        return params;
    }

    /**
     * Three entries: the search mode key, the network search flag, and a JSON string such as
     * {"lnblist":[{"lnb":"0"},{"lnb":"1"}]}. Here the flag is true only when the stored value is
     * exactly 1, unlike the "> 0" test used by the other builders.
     */
    public JSONArray genDVBSSearchParams(){
        JSONArray array = new JSONArray();
        array.put(DataMananer.KEY_SEARCH_MODE_LIST[mDataMananer.getIntParameters("search_mode")]);
        array.put(mDataMananer.getIntParameters("dvbs_network_search") == 1);
        List<String> lnblist = getLnbWrap().getLnbIdList();

        JSONObject obj = new JSONObject();
        JSONArray list = new JSONArray();
        // An exception while building the list is swallowed, so the string entry can hold a
        // partial or empty LNB list.
        try {
            for (String lnb : lnblist){
                JSONObject json = new JSONObject();
                json.put("lnb",lnb);
                list.put(json);
            }
            obj.put("lnblist",list);
        } catch (Exception e) {
        }

        array.put(obj.toString());
        return array;
    }

    /**
     * Each channel table entry must read "index,name,freq", for example "21,CH21,474000", which
     * gives "21". The DVB-T type flag (dvbt_type == 1) is passed even when isDvbt is false.
     * Returns null when the entry does not have exactly three fields or its first field is not all
     * digits.
     */
    public String getChannelIndex(boolean isDvbt) {
        int channelPosition = isDvbt ? mDataMananer.getIntParameters("dvbt_channel_name") :
                mDataMananer.getIntParameters("dvbc_channel_name");
        List<String> strList = mParameterMananer.getChannelTable(
                mParameterMananer.getCurrentCountryCode(), isDvbt,
                mDataMananer.getIntParameters("dvbt_type") == 1);
        // A stored position at or past the end of the table gives no selection, and the method
        // returns null.
        String channelSelected = (channelPosition < strList.size()) ? strList.get(channelPosition) : null;
        if (channelSelected != null) {
            String[] strInfo = channelSelected.split(",");
            if ((strInfo != null) && (strInfo.length == 3) && TextUtils.isDigitsOnly(strInfo[0])) {
                Log.d(TAG, "getChannelIndex channel index = " + strInfo[0] + ", name = " +
                        strInfo[1] + ", freq = " + strInfo[2]);
                return strInfo[0];
            }
        }
        return null;
    }

    /**
     * Wraps each operator name in a map under key "name". A failure is caught per entry, so an
     * entry that can't be read is skipped and the loop goes on.
     */
    public List<HashMap<String, Object>> getDVBOperatorTypeDataList(int type) {
        HashMap<String, Object> hmap = null;
        JSONArray operatorsList = mParameterMananer.getOperatorsTypeList(type);
        List<HashMap<String, Object>> typeDataList = new ArrayList<HashMap<String, Object>>();
        if ((operatorsList != null) && (operatorsList.length() > 0)) {
            for (int i = 0; i < operatorsList.length(); i++) {
                hmap = new HashMap<String, Object>();
                try {
                    JSONObject op = operatorsList.getJSONObject(i);
                    hmap.put("name", op.getString("operators_name"));
                    typeDataList.add(hmap);
                } catch (Exception e) {
                    Log.d(TAG, "get operator type data Exception = " + e.getMessage());
                }
            }
        }
        return typeDataList;
    }

    /**
     * Returns the plain operator names, skipping null entries and empty names. Here one try wraps
     * the whole loop, so the first exception ends it and only the names gathered so far are
     * returned.
     */
    public List<String> getDVBOperatorStrDataList(int type) {
        String name = null;
        JSONArray operatorsList = mParameterMananer.getOperatorsTypeList(type);
        List<String> typeDataList = new ArrayList<String>();
        try {
            if ((operatorsList != null) && (operatorsList.length() > 0)) {
                for (int i = 0; i < operatorsList.length(); i++) {
                    JSONObject op = operatorsList.getJSONObject(i);
                    if (op == null) {
                        continue;
                    }
                    name = op.optString("operators_name");
                    if (!TextUtils.isEmpty(name)) {
                        typeDataList.add(name);
                    }
                    name = null;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "get operator type data Exception = " + e.getMessage());
        }
        return typeDataList;
    }

    /**
     * Always reads operator list type 4 and returns {network id, symbol rate, frequency / 1000}.
     * For example, a Freqency of 474000000 gives 474000. An out-of-range position or a missing key
     * leaves that slot at 0.
     */
    public int[] getDvbcOperatorParams(int position) {
        int det = 1000;
        int[] dvbcParams = {0, 0, 0};
        JSONArray operatorsList = mParameterMananer.getOperatorsTypeList(4);
        if (operatorsList != null) {
            if (operatorsList.length() > position) {
                JSONObject op = operatorsList.optJSONObject(position);
                if (null != op) {
                    int networkid = op.optInt("Networkid", 0);
                    int rate = op.optInt("SymbolRate", 0);
                    int frequency = op.optInt("Freqency", 0) / det;
                    dvbcParams[0] = networkid;
                    dvbcParams[1] = rate;
                    dvbcParams[2] = frequency;
                }
            }
        }
        return dvbcParams;
    }
}

package com.zenvarel.dtvmgr.atomic;

import android.content.Context;
import android.util.Log;

import com.zenvarel.dtvmgr.utils.DataMananer;

import java.util.ArrayList;
import java.util.List;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Engine parameters for scans and audio languages, and the stored settings. Language, country and
 * charset lists come from the engine as arrays of {"name", "id"} entries: a position indexes the
 * list, and the entry's id is the engine's LangId (or code) at that position.
 */
public class ParameterMananer {
    private static final String TAG = "ParameterMananer";
    private static final String AUDIO_LANG_LIST = "Dvb.getAudioLangList";
    private static final String SECOND_AUDIO_LANG_LIST = "Dvb.getSecondAudioLangList";
    private Context mContext = null;
    private DtvkitGlueClient mDtvkitGlueClient = null;
    private DataMananer mDataMananer = null;

    public ParameterMananer(Context context, DtvkitGlueClient client) {
        mContext = context;
        mDtvkitGlueClient = client;
        mDataMananer = new DataMananer(context);
    }

    /**
     * Sends one engine command with the given positional args. Returns the engine's answer, or
     * null when the request fails.
     */
    JSONObject request(String method, Object... args) {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.put(arg);
        }
        try {
            return mDtvkitGlueClient.request(method, array);
        } catch (Exception e) {
            Log.e(TAG, method + " Exception = " + e.getMessage());
            return null;
        }
    }

    int requestInt(String method, Object... args) {
        JSONObject ret = request(method, args);
        return ret == null ? 0 : ret.optInt("data", 0);
    }

    JSONArray requestArray(String method, Object... args) {
        JSONObject ret = request(method, args);
        return ret == null ? null : ret.optJSONArray("data");
    }

    /**
     * The names of the list; empty when the request fails.
     */
    List<String> getNameList(String listMethod) {
        List<String> names = new ArrayList<String>();
        JSONArray list = requestArray(listMethod);
        for (int i = 0; list != null && i < list.length(); i++) {
            names.add(list.optJSONObject(i).optString("name"));
        }
        return names;
    }

    /**
     * The id at a position of the list, or -1 when the position has no entry.
     */
    int getIdByPosition(String listMethod, int position) {
        JSONArray list = requestArray(listMethod);
        JSONObject entry = (list == null) ? null : list.optJSONObject(position);
        return (entry == null) ? -1 : entry.optInt("id", -1);
    }

    /**
     * The position of an id in the list, or -1 when the list does not hold it.
     */
    int getPositionOfId(String listMethod, int id) {
        return positionOfId(requestArray(listMethod), id);
    }

    private static int positionOfId(JSONArray list, int id) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("id", -1) == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The name of an id in the list, or null when the list does not hold it.
     */
    String getNameOfId(String listMethod, int id) {
        JSONArray list = requestArray(listMethod);
        int position = positionOfId(list, id);
        return (position < 0) ? null : list.optJSONObject(position).optString("name");
    }

    /**
     * Sends the id found at a position with setMethod and returns the engine's answer; null when
     * the position has no entry, and then nothing is sent.
     */
    JSONObject setIdByPosition(String listMethod, String setMethod, int position) {
        int id = getIdByPosition(listMethod, position);
        return (id < 0) ? null : request(setMethod, id);
    }

    public String getCurrentCountryCode() {
        JSONObject ret = request("Dvb.getCountry");
        return (ret == null) ? null : ret.optString("data", null);
    }

    /**
     * Entries have the form "index,name,freq", as ScanManagerAtomic.getChannelIndex reads them.
     */
    public List<String> getChannelTable(String country, boolean isDvbt, boolean isDvbt2) {
        List<String> table = new ArrayList<String>();
        JSONArray list = requestArray("Dvb.getChannelTable", country, isDvbt, isDvbt2);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject channel = list.optJSONObject(i);
            table.add(channel.optInt("index") + "," + channel.optString("name") + "," + channel.optInt("freq"));
        }
        return table;
    }

    public JSONArray getOperatorsTypeList(int type) {
        return requestArray("Dvb.getOperatorsTypeList", type);
    }

    public int getOperatorTypeIndex(int type) {
        return requestInt("Dvb.getOperatorTypeIndex", type);
    }

    public void setOperatorType(int type, int code) {
        request("Dvb.setOperatorType", type, code);
    }

    public int getStrengthStatus() {
        return requestInt("Dvb.getStrengthStatus");
    }

    public int getQualityStatus() {
        return requestInt("Dvb.getQualityStatus");
    }

    public int getTvSignalStatus() {
        return requestInt("Dvb.getTvSignalStatus");
    }

    public JSONArray getConflictLcnInTwoDimArray() {
        return requestArray("Dvb.getConflictLcn");
    }

    public void setPinCodeToCam(String pinCode) {
        request("Dvb.SetPinCodeToCam", pinCode);
    }

    public void saveStringParameters(String key, String value) {
        mDataMananer.saveStringParameters(key, value);
    }

    public String getStringParameters(String key) {
        return mDataMananer.getStringParameters(key);
    }

    public List<String> getCurrentLangNameList() {
        return getNameList(AUDIO_LANG_LIST);
    }

    public List<String> getCurrentSecondLangNameList() {
        return getNameList(SECOND_AUDIO_LANG_LIST);
    }

    public int getCurrentMainAudioLangId() {
        return requestInt("Dvb.getPrimaryAudioLangId");
    }

    public int getCurrentSecondAudioLangId() {
        return requestInt("Dvb.getSecondaryAudioLangId");
    }

    public String getCurrentMainAudioLangName() {
        return getNameOfId(AUDIO_LANG_LIST, getCurrentMainAudioLangId());
    }

    public String getCurrentSecondAudioLangName() {
        return getNameOfId(SECOND_AUDIO_LANG_LIST, getCurrentSecondAudioLangId());
    }

    public JSONObject setPrimaryAudioLangByPosition(int position) {
        return setIdByPosition(AUDIO_LANG_LIST, "Dvb.setPrimaryAudioLangId", position);
    }

    public JSONObject setSecondaryAudioLangByPosition(int position) {
        return setIdByPosition(SECOND_AUDIO_LANG_LIST, "Dvb.setSecondaryAudioLangId", position);
    }

    public JSONObject setPrimaryAudioLangId(int id) {
        return request("Dvb.setPrimaryAudioLangId", id);
    }

    public JSONObject setSecondaryAudioLangId(int id) {
        return request("Dvb.setSecondaryAudioLangId", id);
    }

    public int getLangIndexCodeByPosition(int position) {
        return getIdByPosition(AUDIO_LANG_LIST, position);
    }

    public int getSecondLangIndexCodeByPosition(int position) {
        return getIdByPosition(SECOND_AUDIO_LANG_LIST, position);
    }
}

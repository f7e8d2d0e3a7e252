/*
 * Stand-in for the DTVKit app's settings service, which the TV's DTVKit input app provides.
 * Behind the project's AIDL contract it keeps what each setter is given and returns it from the
 * matching getter, hands engine requests on to the DtvkitGlueClient stand-in, and passes the
 * engine's signals to its registered listeners.
 */
package com.zenvarel.dtvkit.inputsource.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.zenvarel.dtvkit.IDtvkitSetting;
import com.zenvarel.dtvkit.IMGRCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zenvarel.dtvkit.DtvkitGlueClient;

public class DtvkitSettingService extends Service {
    private static final String TAG = "DtvkitSettingService";

    /** The language name lists, filled by the caller. */
    public final List<String> mLangNameList = new ArrayList<String>();
    public final List<String> mSecondLangNameList = new ArrayList<String>();
    /** clearHbbTvCookies, updateChannelList and syncDatabase, in the order they were called. */
    public final List<String> mCalls = new ArrayList<String>();
    /** New record titles by record path. */
    public final Map<String, String> mRecordTitles = new HashMap<String, String>();
    public String mChannelType = null;

    private final Map<String, Object> mValues = new HashMap<String, Object>();
    private final Map<String, String> mCustomParameters = new HashMap<String, String>();
    private final RemoteCallbackList<IMGRCallbackListener> mListeners = new RemoteCallbackList<IMGRCallbackListener>();

    private final DtvkitGlueClient.SignalHandler mSignalHandler = new DtvkitGlueClient.SignalHandler() {
        @Override
        public void onSignal(String signal, JSONObject data) {
            notifyListeners("ONSIGNAL", signal, data.toString());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DtvkitGlueClient.getInstance().registerSignalHandler(mSignalHandler);
    }

    @Override
    public void onDestroy() {
        DtvkitGlueClient.getInstance().unregisterSignalHandler(mSignalHandler);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void notifyListeners(String msg, String type, String data) {
        int count = mListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mListeners.getBroadcastItem(i).onRespond(msg, type, data);
            } catch (RemoteException e) {
                Log.e(TAG, "onRespond failed: " + e.getMessage());
            }
        }
        mListeners.finishBroadcast();
    }

    private int getInt(String name) {
        Object value = mValues.get(name);
        return value == null ? 0 : (Integer) value;
    }

    private boolean getBoolean(String name) {
        return Boolean.TRUE.equals(mValues.get(name));
    }

    private void syncChannels(String call) {
        mCalls.add(call);
        notifyListeners("EPGSYNC_RUNNING", "", "");
        notifyListeners("EPGSYNC_STOPPED", "", "");
    }

    private final IDtvkitSetting.Stub mBinder = new IDtvkitSetting.Stub() {
        @Override
        public void registerListener(IMGRCallbackListener listener) {
            mListeners.register(listener);
        }

        @Override
        public void unregisterListener(IMGRCallbackListener listener) {
            mListeners.unregister(listener);
        }

        @Override
        public void updateChannelList() {
            syncChannels("updateChannelList");
        }

        @Override
        public void syncDatabase() {
            syncChannels("syncDatabase");
        }

        @Override
        public void setDVBChannelType(String channelType) {
            mChannelType = channelType;
        }

        @Override
        public int getCurrentMainAudioLanguageId() {
            return getInt("main_audio");
        }

        @Override
        public int getCurrentSecondAudioLanguageId() {
            return getInt("second_audio");
        }

        @Override
        public int getCurrentMainSubtitleLangId() {
            return getInt("main_subtitle");
        }

        @Override
        public int getSecondSubtitleLangId() {
            return getInt("second_subtitle");
        }

        @Override
        public List<String> getCurrentLangNameList() {
            return mLangNameList;
        }

        @Override
        public List<String> getCurrentSecondLangNameList() {
            return mSecondLangNameList;
        }

        @Override
        public void setPrimaryAudioLangByPosition(int position) {
            mValues.put("main_audio", position);
        }

        @Override
        public void setSecondaryAudioLangByPosition(int position) {
            mValues.put("second_audio", position);
        }

        @Override
        public void setPrimarySubtitleLangByPosition(int position) {
            mValues.put("main_subtitle", position);
        }

        @Override
        public void setSecondarySubtitleLangByPosition(int position) {
            mValues.put("second_subtitle", position);
        }

        @Override
        public String getStoragePath() {
            return (String) mValues.get("storage_path");
        }

        @Override
        public void setStoragePath(String path) {
            mValues.put("storage_path", path);
        }

        @Override
        public boolean getHearingImpairedSwitchStatus() {
            return getBoolean("hearing_impaired");
        }

        @Override
        public void setHearingImpairedSwitchStatus(boolean on) {
            mValues.put("hearing_impaired", on);
        }

        @Override
        public void setCustomParameter(String name, String value) {
            mCustomParameters.put(name, value);
        }

        @Override
        public String getCustomParameter(String name, String defaultValue) {
            String value = mCustomParameters.get(name);
            return value == null ? defaultValue : value;
        }

        @Override
        public boolean getHbbTvFeature() {
            return getBoolean("hbbtv_feature");
        }

        @Override
        public void setHbbTvFeature(boolean enabled) {
            mValues.put("hbbtv_feature", enabled);
        }

        @Override
        public boolean getHbbTvServiceStatusForCurChannel() {
            return getBoolean("hbbtv_service");
        }

        @Override
        public void setHbbTvServiceStatusForCurChannel(boolean enabled) {
            mValues.put("hbbtv_service", enabled);
        }

        @Override
        public boolean getHbbTvDistinctiveIdentifierStatus() {
            return getBoolean("hbbtv_distinctive_identifier");
        }

        @Override
        public void setHbbTvDistinctiveIdentifierStatus(boolean enabled) {
            mValues.put("hbbtv_distinctive_identifier", enabled);
        }

        @Override
        public boolean getHbbtvCookiesStatus() {
            return getBoolean("hbbtv_cookies");
        }

        @Override
        public void setHbbTvCookiesStatus(boolean enabled) {
            mValues.put("hbbtv_cookies", enabled);
        }

        @Override
        public boolean getHbbTvTrackingStatus() {
            return getBoolean("hbbtv_tracking");
        }

        @Override
        public void setHbbTvTrackingStatus(boolean enabled) {
            mValues.put("hbbtv_tracking", enabled);
        }

        @Override
        public void clearHbbTvCookies() {
            mCalls.add("clearHbbTvCookies");
        }

        @Override
        public void renameRecord(String recordId, String newName) {
            mRecordTitles.put(recordId, newName);
        }

        @Override
        public String request(String method, String params) {
            try {
                JSONArray args = params.isEmpty() ? new JSONArray() : new JSONArray(params);
                JSONObject reply = DtvkitGlueClient.getInstance().request(method, args);
                return reply == null ? "" : reply.toString();
            } catch (Exception e) {
                Log.e(TAG, "request " + method + " failed: " + e.getMessage());
                return "";
            }
        }
    };
}

/*
 * Binds to a settings service in another package and forwards getters, setters and JSON requests
 * to it through the binder proxy, returning fixed defaults while no proxy is held. Binding starts
 * in the constructor, but the proxy only arrives later in onServiceConnected, which also registers
 * mListener with the service. The service calls back through mListener: "ONSIGNAL" messages are
 * parsed as JSON and passed to every registered signal handler, and any other message goes to the
 * single message listener. unBindService and a service disconnect both run release, which
 * unregisters the callback and drops the proxy and the message listener.
 */
package com.zenvarel.dtvmgr.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.zenvarel.dtvkit.IDtvkitSetting;
import com.zenvarel.dtvkit.IMGRCallbackListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dtvkit remote service manager
 */

public class DtvkitSettingsServiceManager {
    private static final String TAG = "DtvkitSettingsServiceManager";
    /**
     * Counts retries after the first failed bind, so getService makes at most RETRY_MAX + 1 = 4
     * bindService calls.
     */
    private int RETRY_MAX = 3;
    /**
     * Set true only after registerListener succeeds in onServiceConnected, and cleared on
     * disconnect or unbind.
     */
    private boolean isConnected = false;
    /**
     * Holds the result of the latest bindService call and decides whether unBindService calls
     * unbindService.
     */
    private boolean isBound = false;

    private Context mContext = null;
    /**
     * Null before onServiceConnected and after release; most forwarding methods check it and fall
     * back to a default value instead of calling.
     */
    private IDtvkitSetting mService = null;
    /**
     * Only one listener is kept, and release clears it, so it must be set again after a reconnect.
     */
    private DtvkitSettingListener mMessageListener = null;
    private RemoteCallbackList<IMGRCallbackListener> mListenerList = new RemoteCallbackList<IMGRCallbackListener>();
    /**
     * Guarded by its own monitor; handlers are matched by identity, not equals.
     */
    private final ArrayList<DtvkitGlueClient.SignalHandler> mHandlers = new ArrayList<DtvkitGlueClient.SignalHandler>();

    /**
     * Binding starts here, so the calling thread may sleep up to 3 × 100 ms in getService when
     * bindService keeps failing.
     */
    private DtvkitSettingsServiceManager(Context context) {
        mContext = context;
        getService();
    }

    /**
     * Each call builds a new manager with its own binding; callers keep the instance and call
     * unBindService on it when done.
     */
    public static DtvkitSettingsServiceManager getInstance(Context context) {
        return new DtvkitSettingsServiceManager(context);
    }

    /**
     * Passed to the service in onServiceConnected; the service calls onRespond on a binder thread,
     * not the thread that made the manager.
     */
    private IMGRCallbackListener.Stub mListener = new IMGRCallbackListener.Stub() {
        @Override
        public void onRespond(String msg,String type,String data) throws RemoteException {
            // For a signal, type carries the signal name and data its JSON payload.
            if (msg.equals("ONSIGNAL")) {
                onSignal(type, data);
            } else {
                // Non-signal messages reach the listener without type or data.
                Log.d(TAG,"onRespond()>>msg="+msg);
                if (mMessageListener != null) {
                    mMessageListener.onMessage(msg);
                }
            }
        }
    };

    /**
     * Resolves the explicit component before each attempt, so when the package is absent it
     * returns with isBound still false and nothing bound. Trace with RETRY_MAX 3: fail at 3, 2, 1
     * (each followed by a 100 ms sleep), then the fourth failure at 0 breaks. An interrupt during
     * a sleep ends the loop with no further attempt.
     */
    private void getService() {
        Log.d(TAG,"getService()");
        int retryGetService = RETRY_MAX;
        try {
            // The instance monitor is held for the whole loop, sleeps included.
            synchronized (this) {
                while (true) {
                    Intent intent = new Intent();
                    intent.setClassName("com.zenvarel.dtvkit.inputsource",
                        "com.zenvarel.dtvkit.inputsource.service.DtvkitSettingService");

                    PackageManager pm = mContext.getPackageManager();
                    if (pm.resolveService(intent, 0) == null) {
                        Log.i(TAG, "DtvkitSettingService does not exist, exit binding");
                        return;
                    }

                    boolean isBind = mContext.bindService(intent, serConn, Context.BIND_AUTO_CREATE);
                    isBound = isBind;
                    Log.d(TAG, "getService()>>mIsBind: " + isBind + ", retryGetService:" + retryGetService);

                    // Leaves on the first successful bind, or once the retry count has reached
                    // zero after a failed one.
                    if (isBind || retryGetService <= 0) {
                        break;
                    }
                    retryGetService--;
                    Thread.sleep(100);
                }
            }
        } catch (InterruptedException e) {

        }
    }

    /**
     * Android delivers these callbacks on the main thread of this process.
     */
    private ServiceConnection serConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG,"onServiceDisconnected()");
            // The remote unregister fails on a dead binder; release still drops the proxy. isBound
            // stays true so a later unBindService still unbinds.
            release();
            isConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // If registerListener throws, mService stays set while isConnected stays false, so
            // forwarding calls still go out but no callbacks arrive.
            mService = IDtvkitSetting.Stub.asInterface(service);
            try {
                mService.registerListener(mListener);
                isConnected = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(TAG,"onServiceConnected()");
        }
    };

    /**
     * Unbinds whenever a bind was made, also one that has not yet reached onServiceConnected or
     * whose service has disconnected.
     */
    public void unBindService() {
        Log.d(TAG, "unBindService: isBound:" + isBound + ",serConn is null:" + (serConn == null));
        if (isBound && serConn != null) {
            mContext.unbindService(serConn);
            // After release, forwarding methods see a null mService and return their defaults.
            release();
            isBound = false;
            isConnected = false;
        } else {
            Log.d(TAG, "unBindService: already unbind");
        }
    }

    /**
     * Can be false while mService is non-null, when registration failed in onServiceConnected.
     */
    public boolean isConnected() {
        return isConnected;
    }

    public interface DtvkitSettingListener {
        void onMessage(String msg);
    }

    /**
     * Unlike the forwarders below, calls mService without a null check and passes RemoteException
     * on, so it may only be called after onServiceConnected.
     */
    public void updateChannelList() throws RemoteException {
        mService.updateChannelList();
    }

    /**
     * Forwards to the service's syncDatabase, with the same precondition as updateChannelList.
     */
    public void requestImmediateSync() throws RemoteException {
        mService.syncDatabase();
    }

    /**
     * Does nothing when not connected; each forwarder from here on prints and swallows
     * RemoteException.
     */
    public void setChannelTypeFilter(String channelType) {
        if (mService != null) {
            try {
                mService.setDVBChannelType(channelType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 both when not connected and on a failed call, which cannot be told apart from a
     * real id of 0.
     */
    public int getCurrentMainAudioLanguageId() {
        int ret = 0;
        if (mService != null) {
            try {
                ret = mService.getCurrentMainAudioLanguageId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public int getCurrentSecondAudioLanguageId() {
        int ret = 0;
        if (mService != null) {
            try {
                ret = mService.getCurrentSecondAudioLanguageId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * The remote method name differs from this one, getCurrentMainSubtitleLangId.
     */
    public int getCurrentMainSubtitleLanguageId() {
        int ret = 0;
        if (mService != null) {
            try {
                ret = mService.getCurrentMainSubtitleLangId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Forwards to the service's getSecondSubtitleLangId.
     */
    public int getCurrentSecondSubtitleLanguageId() {
        int ret = 0;
        if (mService != null) {
            try {
                ret = mService.getSecondSubtitleLangId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns null when not connected or on a failed call, so callers must check before iterating.
     */
    public List<String> getCurrentLangNameList() {
        List<String> ret = null;
        if (mService != null) {
            try {
                ret = mService.getCurrentLangNameList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Same null result as getCurrentLangNameList when the call cannot be made.
     */
    public List<String> getCurrentSecondLangNameList() {
        List<String> ret = null;
        if (mService != null) {
            try {
                ret = mService.getCurrentSecondLangNameList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * The position is passed through unchanged; any range check happens in the service.
     */
    public void setPrimaryAudioLangByPosition(int position) {
        if (mService != null) {
            try {
                mService.setPrimaryAudioLangByPosition(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSecondaryAudioLangByPosition(int position) {
        if (mService != null) {
            try {
                mService.setSecondaryAudioLangByPosition(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPrimarySubtitleLangByPosition(int position) {
        if (mService != null) {
            try {
                mService.setPrimarySubtitleLangByPosition(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSecondarySubtitleLangByPosition(int position) {
        if (mService != null) {
            try {
                mService.setSecondarySubtitleLangByPosition(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty string when not connected or on a failed call.
     */
    public String getStoragePath() {
        String ret = "";
        if (mService != null) {
            try {
                ret = mService.getStoragePath();
                Log.d(TAG, "getStoragePath: " + ret);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void setStoragePath(String path) {
        if (mService != null) {
            try {
                mService.setStoragePath(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * false here also means the call could not be made, not only that the switch is off.
     */
    public boolean getHearingImpairedSwitchStatus() {
        boolean ret = false;
        if (mService != null) {
            try {
                ret = mService.getHearingImpairedSwitchStatus();
                Log.d(TAG, "getHearingImpairedSwitchStatus: " + ret);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void setHearingImpairedSwitchStatus(boolean on) {
        if (mService != null) {
            try {
                mService.setHearingImpairedSwitchStatus(on);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setCustomParameter(String inputStr, String valueStr) {
        if (mService != null) {
            try {
                mService.setCustomParameter(inputStr, valueStr);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * defaultStr is only handed to the service; when not connected or on failure this returns an
     * empty string, not defaultStr.
     */
    public String getCustomParameter(String inputStr, String defaultStr) {
        String ret = "";
        if (mService != null) {
            try {
                ret = mService.getCustomParameter(inputStr, defaultStr);
                Log.d(TAG, "getCustomParameter: " + ret);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * The HbbTV getters below all return false when not connected, the same value as a disabled
     * setting.
     */
    public boolean getHbbTvFeature() {
        boolean ret = false;
        if (mService != null) {
            try {
                ret = mService.getHbbTvFeature();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void setHbbTvFeature(boolean enabled) {
        if (mService != null) {
            try {
                mService.setHbbTvFeature(enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getHbbTvServiceStatusForCurChannel() {
        boolean ret = false;
        if (mService != null) {
            try {
                ret = mService.getHbbTvServiceStatusForCurChannel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void setHbbTvServiceStatusForCurChannel(boolean enabled) {
        if (mService != null) {
            try {
                mService.setHbbTvServiceStatusForCurChannel(enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getHbbTvDistinctiveIdentifierStatus() {
        boolean ret = false;
        if (mService != null) {
            try {
                ret = mService.getHbbTvDistinctiveIdentifierStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void setHbbTvDistinctiveIdentifierStatus(boolean enabled) {
        if (mService != null) {
            try {
                mService.setHbbTvDistinctiveIdentifierStatus(enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getHbbtvCookiesStatus() {
        boolean ret = false;
        if (mService != null) {
            try {
                ret = mService.getHbbtvCookiesStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void setHbbTvCookiesStatus(boolean enabled) {
        if (mService != null) {
            try {
                mService.setHbbTvCookiesStatus(enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getHbbTvTrackingStatus() {
        boolean ret = false;
        if (mService != null) {
            try {
                ret = mService.getHbbTvTrackingStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void setHbbTvTrackingStatus(boolean enabled) {
        if (mService != null) {
            try {
                mService.setHbbTvTrackingStatus(enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A no-op when not connected; no result tells the caller whether cookies were cleared.
     */
    public void clearHbbTvCookies() {
        if (mService != null) {
            try {
                mService.clearHbbTvCookies();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * recordId and newName go to the service as given, with no local check.
     */
    public void renameRecord(String recordId, String newName) {
        if (mService != null) {
            try {
                mService.renameRecord(recordId, newName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends params as its JSON text, or an empty string when params is null; for example ["a",1]
     * is sent as [\"a\",1]. Returns null when not connected, when the remote call fails, or when
     * the reply does not parse as a JSON object.
     */
    public JSONObject request(String method, JSONArray params) {
        JSONObject result = null;
        if (mService != null) {
            try {
                String paramsStr = "";
                if (params != null) {
                    paramsStr = params.toString();
                }
                String resultStr = mService.request(method, paramsStr);
                result = new JSONObject(resultStr);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void registerListener(IMGRCallbackListener listener) throws RemoteException {
        mListenerList.register(listener);
    }

    private void unregisterListener(IMGRCallbackListener listener) throws RemoteException {
        mListenerList.unregister(listener);
    }

    /**
     * Removes any earlier entry of the same instance first, so registering handler A twice leaves
     * one entry, now at the end of the list, and A runs once per signal.
     */
    public void registerSignalHandler(DtvkitGlueClient.SignalHandler handler) {
        synchronized (mHandlers) {
            unregisterSignalHandlerUnlock(handler);
            mHandlers.add(handler);
        }
    }

    /**
     * Removing a handler that was never registered leaves the list unchanged.
     */
    public void unregisterSignalHandler(DtvkitGlueClient.SignalHandler handler) {
        synchronized (mHandlers) {
          unregisterSignalHandlerUnlock(handler);
        }
    }

    /**
     * Caller must hold the mHandlers lock; every entry identical to handler is removed, not only
     * the first.
     */
    private void unregisterSignalHandlerUnlock(DtvkitGlueClient.SignalHandler handler) {
        Iterator<DtvkitGlueClient.SignalHandler> ii = mHandlers.iterator();
        while (ii.hasNext()) {
            if (ii.next() == handler) {
                ii.remove();
            }
        }
    }

    /**
     * Replaces any previous listener; passing null stops delivery of non-signal messages.
     */
    public void setMessageListener(DtvkitSettingListener listener) {
        mMessageListener = listener;
    }

    /**
     * mService is cleared even when unregisterListener throws, as it does on a dead service; the
     * message listener is cleared only after unregisterListener returns.
     */
    private void release() {
        try {
            // The early return makes a second release harmless.
            if (mService == null) return;
            mService.unregisterListener(mListener);
            mMessageListener = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mService = null;
    }

    /**
     * Parses data once and hands the same JSONObject to every handler; data that is not a JSON
     * object drops the signal without notifying any handler.
     */
    private void onSignal(String signal, String data) {
        try {
            JSONObject dataObj = new JSONObject(data);
            // Handlers run on the binder thread while the lock is held. They are called from a
            // copy of the list, so a handler may register or unregister handlers from inside
            // onSignal.
            synchronized (mHandlers) {
                for (DtvkitGlueClient.SignalHandler handler : new ArrayList<DtvkitGlueClient.SignalHandler>(mHandlers)) {
                  handler.onSignal(signal, dataObj);
                }
            }
        } catch (JSONException e) {
        }
    }
}

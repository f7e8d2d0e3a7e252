/*
 * Sends over-the-air software update commands (start and stop a check, start and stop a download)
 * to the DTVKit settings service, and passes the service's update signals on to one registered
 * listener. The single instance registers its signal handler while it is being built, so signals
 * arrive from creation until stopMonitor is called. Each command goes out as a one-element JSON
 * array holding an int parameter. Incoming signals are matched by name, and their JSON fields are
 * unpacked into listener callbacks.
 */
package com.zenvarel.dtvmgr.manager;

import android.content.Context;
import android.util.Log;

import com.zenvarel.dtvmgr.utils.DtvkitSettingsServiceManager;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DtvkitOADManager {
    public static final String TAG = "DtvkitOADManager";

    /**
     * Request names sent through sendCommand. Every command except the start check sends 0 as its
     * parameter.
     */
    public static final String CMD_START_CHECK    = "Oad.startCheck";
    public static final String CMD_STOP_CHECK     = "Oad.stopCheck";
    public static final String CMD_START_DOWNLOAD = "Oad.startDownload";
    public static final String CMD_STOP_DOWNLOAD  = "Oad.stopDownload";

    /**
     * Signal names that doSignal compares against to choose a listener callback.
     */
    public static final String EVENT_SW_CHECK_STATUS    = "OadSwCheckStatus";
    public static final String EVENT_SW_DOWNLOAD_STATUS = "OadSwDownloadStatus";
    public static final String EVENT_SW_UPDATE_FOUND    = "OadSwUpdateFound";

    public interface OADListener {
        void onSwCheckStatus(int progress, int error);
        void onSwDownloadStatus(int progress, int error);
        void onSwUpdateFound(int hw_swmode, int hw_swVersion, int sw_swMode, int sw_swVersion);
    }

    /**
     * Distinct single-bit values, so they can be combined with bitwise OR. startCheck forwards its
     * mode to the service unchanged.
     */
    public static final int SATELLITE         = 0x00000001;
    public static final int TERRESTRIAL       = 0x00000002;
    public static final int CABLE             = 0x00000004;

    private DtvkitSettingsServiceManager mDtvkitService = null;
    private static DtvkitOADManager mInstance;
    /**
     * Only one listener is held. Registering replaces the previous one, and signals that arrive
     * while it is null are dropped.
     */
    private OADListener mOADListener;
    private DtvkitOADManager(Context context) {
        mDtvkitService = DtvkitSettingsServiceManager.getInstance(context);
        // Monitoring starts in the constructor, so the handler stays attached to the service until
        // stopMonitor detaches it.
        startMonitor();
    }

    /**
     * Double-checked locking. The context is used only when the instance is first created; later
     * calls return the existing manager whatever context they pass.
     */
    public static DtvkitOADManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DtvkitOADManager.class) {
                if (mInstance == null) {
                    mInstance = new DtvkitOADManager(context);
                }
            }
        }
        return mInstance;
    }

    public void startCheck(int mode) {
        sendCommand(CMD_START_CHECK,mode);
    }

    public void stopCheck() {
        sendCommand(CMD_STOP_CHECK,0);
    }

    public void startDownload() {
        sendCommand(CMD_START_DOWNLOAD,0);
    }

    public void stopDownload() {
        sendCommand(CMD_STOP_DOWNLOAD,0);
    }

    public void registerListener(OADListener listener) {
        mOADListener = listener;
    }

    public void stopMonitor() {
        mDtvkitService.unregisterSignalHandler(mHandler);
    }

    public void startMonitor() {
        mDtvkitService.registerSignalHandler(mHandler);
    }

    /**
     * Field initializers run before the constructor body, so this handler is already non-null when
     * the constructor calls startMonitor.
     */
    private DtvkitGlueClient.SignalHandler mHandler = new DtvkitGlueClient.SignalHandler() {
        @Override
        public void onSignal(String signal, JSONObject data) {
            doSignal(signal, data);
        }
    };

    /**
     * Returns false when the listener, signal or data is null, or when the signal name matches
     * none of the three events.
     */
    private boolean doSignal(String signal, JSONObject data) {
        if (mOADListener == null
            || data == null
            || signal == null) {
            return false;
        }

        // malformed event data is ignored, the event still counts as handled
        if (EVENT_SW_CHECK_STATUS.equals(signal)) {
            try {
                int progress = data.getInt("progress");
                int error = data.getInt("error");
                mOADListener.onSwCheckStatus(progress, error);
            } catch (JSONException e) {

            }
            return true;
        } else if (EVENT_SW_DOWNLOAD_STATUS.equals(signal)) {
            try {
                int progress = data.getInt("progress");
                int error = data.getInt("error");
                mOADListener.onSwDownloadStatus(progress, error);
            } catch (JSONException e) {

            }
            return true;
        } else if (EVENT_SW_UPDATE_FOUND.equals(signal)) {
            try {
                // Every field is read before the callback. If any one is missing or not an int,
                // getInt throws and no callback happens for this signal.
                int hw_mode = data.getInt("hwmode");
                int hw_version = data.getInt("hwversion");
                int sw_mode = data.getInt("swmode");
                int sw_version = data.getInt("swversion");
                mOADListener.onSwUpdateFound(hw_mode, hw_version, sw_mode, sw_version);
            } catch (JSONException e) {

            }
            return true;
        }
        return false;
    }

    /**
     * For example, startCheck(2) sends "Oad.startCheck" with params [2]. Any exception from the
     * request is logged and swallowed, so callers get no failure indication.
     */
    private void sendCommand(String cmd, int param) {
        try {
            JSONArray params = new JSONArray();
            params.put(param);
            mDtvkitService.request(cmd, params);
        } catch (Exception e) {
            Log.e(TAG, "sendCommand Exception = " + e.getMessage());
        }
    }
}

/*
 * Runs channel searches on a DTV engine reached through DtvkitGlueClient, and keeps the search
 * settings in key/value storage through DataMananer. Callers first run a set...SearchParams
 * method, which stores the scan type, the mode and the tuning values. They then call the matching
 * start method, which checks those stored values, ends any earlier search, registers a signal
 * handler, builds the request body with ScanManagerAtomic and sends the start command. Progress
 * signals reach the listener through dealOnSignal, and the stop methods all go through
 * onSearchFinished, which ends the search, unregisters the handler and can ask the settings
 * service to refresh channels. Several setters write the same stored keys, so a later call
 * overwrites what an earlier one saved; source selection, operator lists, signal readings and
 * satellite helpers are passed straight through to the engine or ParameterMananer.
 */
package com.zenvarel.dtvmgr.manager;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zenvarel.dtvmgr.atomic.LnbWrap;
import com.zenvarel.dtvmgr.atomic.ParameterMananer;
import com.zenvarel.dtvmgr.atomic.SatelliteWrap;
import com.zenvarel.dtvmgr.atomic.ScanManagerAtomic;
import com.zenvarel.dtvmgr.utils.DataMananer;
import com.zenvarel.dtvmgr.utils.DtvkitSettingsServiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description Scan Module
 */
public class DtvkitScanManager {
    /**
     * Only one listener is held at a time: a later setOnScanSearchListener call replaces it. Both
     * callback sites check for null, so while it is null the progress and EPG sync notifications
     * are simply dropped.
     */
    private NotifyScanSearchListener mScanSearchListener = null;
    /**
     * onSearchProcessListener receives the int array that ScanManagerAtomic derives from each
     * accepted status signal; element 0 is what this class logs as progress. onEPGSyncJobListener
     * receives each settings-service message as it arrived, including ones that changed no state.
     */
    public interface NotifyScanSearchListener {
        void onSearchProcessListener(final int[] arrayData);
        void onEPGSyncJobListener(final String message);
    }
    private static final String TAG = "DtvkitScanManager";
    private static DtvkitScanManager mInstance = null;
    private Context mContext = null;
    private DataMananer mDataMananer = null;
    private ParameterMananer mParameterMananer = null;
    /**
     * Wrapper for the settings service. Its message listener is set once in the constructor, and
     * it is unbound in release, which also drops the singleton.
     */
    private DtvkitSettingsServiceManager mDtvkitService = null;
    /**
     * @hide
     */
    private DtvkitScanManager(Context context) {
        mContext = context;
        mDtvkitService = DtvkitSettingsServiceManager.getInstance(mContext);
        // mDtvkitSettingListener is already assigned when this line runs, because Java runs field
        // initializers before the constructor body.
        mDtvkitService.setMessageListener(mDtvkitSettingListener);
        // Both managers come from the ScanManagerAtomic instance for this context, the same object
        // whose gen...Params methods later build the request bodies from the saved values.
        mDataMananer = ScanManagerAtomic.getInstance(context).getDataMananer();
        mParameterMananer = ScanManagerAtomic.getInstance(context).getParameterMananer();
    }
    /**
     * @hide
     */
    public static DtvkitScanManager getInstance(Context context) {
        // Double-checked creation. Only the first call constructs the object, so the context
        // passed on any later call is ignored until release sets mInstance back to null.
        if (mInstance == null) {
            synchronized (DtvkitScanManager.class) {
                if (mInstance == null) {
                    mInstance = new DtvkitScanManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Ends the current search for whichever system the stored scan type names. When updateList is
     * true it also asks the settings service to refresh channels. Every stop method lands here, so
     * stopDVBTScan during an ISDB-T search still sends Isdbt.finishSearch. The scan type is read
     * once at the top because both the command and the refresh call depend on it.
     */
    public void onSearchFinished(boolean updateList) {
        String command;
        int caseValue = getDVBScanType();
        if (caseValue == EnumDVBScanType.DVB_SCAN_TYPE_DVBT.toInt()) {
            command = "Dvbt.finishSearch";
        } else if (caseValue == EnumDVBScanType.DVB_SCAN_TYPE_DVBS.toInt()) {
            command = "Dvbs.finishSearch";
        } else if (caseValue == EnumDVBScanType.DVB_SCAN_TYPE_ISDBT.toInt()) {
            command = "Isdbt.finishSearch";
        } else {
            command = "Dvbc.finishSearch";
        }
        Log.d(TAG, "onSearchFinished: command="+command);
        // The state and the handler are reset before the request, so they are already cleared when
        // the request throws and the method returns early.
        setDVBScanState(EnumDVBScanState.DVB_SCAN_STATE_STOPPED);
        stopMonitoringSearch();
        try {
            JSONArray args = new JSONArray();
            // Here the finish command gets true, while each start method sends false in its
            // preliminary finishSearch call.
            args.put(true);
            DtvkitGlueClient.getInstance().request(command, args);
        } catch (Exception e) {
            Log.d(TAG, "onSearchFinished: Failed to finish search"+e.getMessage());
            // A failed finish request skips the channel refresh, whatever updateList says.
            return;
        }
        if (!updateList) {
            return;
        }
        try {
            // Only DVB-S asks for an immediate sync. DVB-T, DVB-C and ISDB-T all go through
            // updateChannelList.
            if (caseValue == EnumDVBScanType.DVB_SCAN_TYPE_DVBS.toInt()) {
                mDtvkitService.requestImmediateSync();
            } else {
                mDtvkitService.updateChannelList();
            }
        } catch (RemoteException e) {
            // A RemoteException is printed and swallowed. The scan state was already saved as
            // stopped, so callers see a finished search either way.
            e.printStackTrace();
        }
    }

    /**
     * Forwards search progress to the listener when the signal name fits the scan type. In a DVB-T
     * search only DvbtStatusChanged passes. Otherwise any of the DVB-C, ISDB-T and DVB-S status
     * signals passes, whichever of those three systems is searching. Other signal names are only
     * logged.
     */
    private void dealOnSignal(Map<String, Object> map, boolean sourceIsDvbt) {
        Log.d(TAG, "dealOnSignal map = "+map);
        if (null == map) {
            Log.d(TAG, "dealOnSignal null map");
            return;
        }
        // The map built by the handler always holds these two keys, with the types these casts
        // expect.
        String signal = (String) map.get("signal");
        JSONObject json = (JSONObject) map.get("data");
        if (null == signal) {
            return;
        }
        if ((sourceIsDvbt && signal.equals("DvbtStatusChanged"))
            || (!sourceIsDvbt && signal.equals("DvbcStatusChanged"))
            || (!sourceIsDvbt && signal.equals("IsdbtStatusChanged"))
            || (!sourceIsDvbt && signal.equals("DvbsStatusChanged"))) {
            // The progress array is computed even when no listener is set, because element 0 is
            // also logged below.
            int[] arrayData = ScanManagerAtomic.getInstance(mContext).getSearchProgressAndFreqency(json);
            if (mScanSearchListener != null) {
                mScanSearchListener.onSearchProcessListener(arrayData);
            }
            Log.d(TAG, "onSignal progress = " + arrayData[0] + " ,signal=" + signal);
        }
    }

    /**
     * Registers the single handler field. stopMonitoringSearch passes that same object back when
     * it unregisters.
     */
    private void startMonitoringSearch() {
        DtvkitGlueClient.getInstance().registerSignalHandler(handler);
    }

    private void stopMonitoringSearch() {
        DtvkitGlueClient.getInstance().unregisterSignalHandler(handler);
    }

    /**
     * One handler instance lives in this field, so registering and unregistering always refer to
     * the same object. It wraps each signal and its data in a map and reads the stored scan type
     * again for every signal. A type change during a search therefore changes how later signals
     * are filtered.
     */
    private DtvkitGlueClient.SignalHandler handler = new DtvkitGlueClient.SignalHandler() {
        @Override
        public void onSignal(String signal, JSONObject data) {
            Log.d(TAG, "signal:" + signal + ",json:" + data.toString());
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("signal", signal);
            dataMap.put("data", data);
            boolean sourceIsDvbt = getDVBScanType() == EnumDVBScanType.DVB_SCAN_TYPE_DVBT.toInt();
            dealOnSignal(dataMap, sourceIsDvbt);
        }
    };

    public void setOnScanSearchListener(NotifyScanSearchListener scanSearchListener) {
        // Replaces any earlier listener. Passing null stops both kinds of callback.
        mScanSearchListener = scanSearchListener;
    }

    /**
     * Copies EPG sync messages from the settings service into the stored sync state. Only the
     * exact strings EPGSYNC_RUNNING and EPGSYNC_STOPPED change that state; any other non-empty
     * text leaves it as it was. Every message, including empty or null ones, is still passed to
     * the listener afterwards.
     */
    private DtvkitSettingsServiceManager.DtvkitSettingListener mDtvkitSettingListener =
        new DtvkitSettingsServiceManager.DtvkitSettingListener() {
            @Override
            public void onMessage(String mMessage) {
                if (!TextUtils.isEmpty(mMessage)) {
                    if (EnumDVBEPGSyncState.DVB_EPGSYNC_STATE_RUNNING.toString().equals(mMessage)) {
                        setDVBEPGSyncJobState(EnumDVBEPGSyncState.DVB_EPGSYNC_STATE_RUNNING);
                    } else if (EnumDVBEPGSyncState.DVB_EPGSYNC_STATE_STOPPED.toString().equals(mMessage)) {
                        setDVBEPGSyncJobState(EnumDVBEPGSyncState.DVB_EPGSYNC_STATE_STOPPED);
                    }
                }
                if (mScanSearchListener != null) {
                    mScanSearchListener.onEPGSyncJobListener(mMessage);
                }
            }
        };

    /**
     * @hide
     */
    public enum EnumDVBScanType {
        /**
         * @hide
         */
        DVB_SCAN_TYPE_DVBC(0),
        /**
         * @hide
         */
        DVB_SCAN_TYPE_DVBT(1),
        /**
         * @hide
         */
        DVB_SCAN_TYPE_DVBS(2),
        /**
         * @hide
         */
        DVB_SCAN_TYPE_ISDBT(4);
        /**
         * Ordinal and stored value differ for DVB_SCAN_TYPE_ISDBT: it is the fourth constant but
         * stores 4. Callers save toInt(), never the ordinal.
         */
        private int val;
        private EnumDVBScanType(int val) {
            this.val = val;
        }
        /**
         * @hide
         */
        public int toInt() {
            return val;
        }
    }
    /**
     * @Description Set the DVB Scan Type
     * @param scanType State see {@link EnumDVBScanType}
     */
    public void setDVBScanType(EnumDVBScanType scanType) {
        // The accepted range 0 to 4 covers every stored value of the enum: 0, 1, 2 and 4. Each
        // start method and onSearchFinished compares against the int saved under search_activity.
        int caseValue = scanType.toInt();
        if ((caseValue >= 0) && (caseValue <= 4)) {
            mDataMananer.saveIntParameters("search_activity", caseValue);
        } else {
            Log.e(TAG, "setDtvkitScanType fail: the value is over the range.");
        }
    }
    /**
     * @Description Get the DVB Scan Type
     * @return int   Refert to {@link EnumDVBScanType}
     */
    public int getDVBScanType() {
        // Returns whatever DataMananer holds for search_activity. Callers compare it with toInt()
        // values, never with ordinals.
        return mDataMananer.getIntParameters("search_activity");
    }
    /**
     * @hide
     */
    public enum EnumDVBTScanMode {
        /**
         * @hide
         */
        DVBT_SCAN_MODE_MANUAL(0),
        /**
         * @hide
         */
        DVBT_SCAN_MODE_AUTO(1);
        private int val;
        private EnumDVBTScanMode(int val) {
            this.val = val;
        }
        /**
         * @hide
         */
        public int toInt() {
            return val;
        }
    }
    /**
     * @Description Set the DVB-T Scan Mode
     * @param scanMode State see {@link EnumDVBTScanMode}
     */
    public void setDVBTScanMode(EnumDVBTScanMode scanMode) {
        int caseValue = scanMode.toInt();
        if ((caseValue >= 0) && (caseValue <= 1)) {
            // DVB-T and DVB-C modes are saved under the same public_search_mode key, so setting
            // one overwrites the other. The start methods pair this mode with the stored scan type
            // to tell the two apart. ISDB-T also reads this key, through getDVBTScanMode.
            mDataMananer.saveIntParameters("public_search_mode", caseValue);
        } else {
            Log.e(TAG, "setDVBTScanMode fail: the value is over the range.");
        }
    }
    /**
     * @Description Get the DVB-T Scan Mode
     * @return int  Severity see {@link EnumDVBTScanMode}
     */
    public int getDVBTScanMode() {
        return mDataMananer.getIntParameters("public_search_mode");
    }
    /**
     * @hide
     */
    public enum EnumDVBCScanMode {
        /**
         * @hide
         */
        DVBC_SCAN_MODE_MANUAL(0),
        /**
         * @hide
         */
        DVBC_SCAN_MODE_AUTO(1);
        private int val;
        private EnumDVBCScanMode(int val) {
            this.val = val;
        }
        /**
         * @hide
         */
        public int toInt() {
            return val;
        }
    }
    /**
     * @Description Set the DVB-C Scan Mode
     * @param scanMode State see {@link EnumDVBCScanMode}
     */
    public void setDVBCScanMode(EnumDVBCScanMode scanMode) {
        int caseValue = scanMode.toInt();
        if ((caseValue >= 0) && (caseValue <= 1)) {
            // Writes the same key as setDVBTScanMode. In both enums 0 is manual and 1 is auto, so
            // the stored number means the same thing either way.
            mDataMananer.saveIntParameters("public_search_mode", caseValue);
        } else {
            Log.e(TAG, "setDVBCScanMode fail: the value is over the range.");
        }
    }
    /**
     * @Description Get the DVB-C Scan Mode
     * @return int  Severity see {@link EnumDVBCScanMode}
     */
    public int getDVBCScanMode() {
        return mDataMananer.getIntParameters("public_search_mode");
    }
    /**
     * @hide
     */
    public enum EnumDVBManualMode {
        /**
         * @hide
         */
        DVB_SCAN_MANUAL_MODE_FREQUENCY(0),
        /**
         * @hide
         */
        DVB_SCAN_MANUAL_MODE_CHANNEL(1);
        private int val;
        private EnumDVBManualMode(int val) {
            this.val = val;
        }
        /**
         * @hide
         */
        public int toInt() {
            return val;
        }
    }
    /**
     * @Description Set the DVB Manual Mode
     * @param manualMode State see {@link EnumDVBManualMode}
     */
    public void setDVBManualMode(EnumDVBManualMode manualMode) {
        int caseValue = manualMode.toInt();
        if ((caseValue >= 0) && (caseValue <= 1)) {
            // One manual-mode key serves DVB-T, DVB-C and ISDB-T: 0 selects search by frequency
            // and 1 search by channel.
            mDataMananer.saveIntParameters("frequency_mode", caseValue);
        } else {
            Log.e(TAG, "setDVBManualMode fail: the value is over the range.");
        }
    }
    /**
     * @Description Get the DVB Manual Mode
     * @return int  Severity see {@link EnumDVBManualMode}
     */
    public int getDVBManualMode() {
        return mDataMananer.getIntParameters("frequency_mode");
    }
    /**
     * @hide
     */
    public enum EnumDVBScanState {
        /**
         * @hide
         */
        DVB_SCAN_STATE_STOPPED(0),
        /**
         * @hide
         */
        DVB_SCAN_STATE_RUNNING(1);
        private int val;
        private EnumDVBScanState(int val) {
            this.val = val;
        }
        /**
         * @hide
         */
        public int toInt() {
            return val;
        }
    }
    /**
     * @Description Set the dvb scan State
     * @param state State see {@link EnumDVBScanState}
     */
    public void setDVBScanState(EnumDVBScanState state) {
        int caseValue = state.toInt();
        if ((caseValue >= 0) && (caseValue <= 1)) {
            // The start methods store RUNNING only after their start request returns;
            // onSearchFinished stores STOPPED.
            mDataMananer.saveIntParameters("dtvkit_scan_state", caseValue);
        } else {
            Log.e(TAG, "setDtvkitScanState fail: the value is over the range.");
        }
    }
    /**
     * @Description Get the dvb scan State
     * @return int  Its value refer to {@link EnumDVBScanState}
     */
    public int getDVBScanState() {
        return mDataMananer.getIntParameters("dtvkit_scan_state");
    }
    /**
     * @hide
     */
    public enum EnumDVBEPGSyncState {
        /**
         * @hide
         */
        DVB_EPGSYNC_STATE_STOPPED("EPGSYNC_STOPPED"),
        /**
         * @hide
         */
        DVB_EPGSYNC_STATE_RUNNING("EPGSYNC_RUNNING");
        private String val;
        private EnumDVBEPGSyncState(String val) {
            this.val = val;
        }
        /**
         * @hide
         */
        public String toString() {
            return val;
        }
    }
    /**
     * @Description Set the DVB Epg Sync Job State
     * @param state State see {@link EnumDVBEPGSyncState}
     */
    public void setDVBEPGSyncJobState(EnumDVBEPGSyncState state) {
        String string = state.toString();
        // This method saves any state other than RUNNING as EPGSYNC_STOPPED, so it only ever
        // stores one of those two strings.
        if (!TextUtils.isEmpty(string) && string.equals("EPGSYNC_RUNNING")) {
            mDataMananer.saveStringParameters("dtvkit_epgsync_state", "EPGSYNC_RUNNING");
        } else {
            mDataMananer.saveStringParameters("dtvkit_epgsync_state", "EPGSYNC_STOPPED");
        }
    }
    /**
     * @Description Get the DVB Epg Sync State
     * @return String  Its value refer to {@link EnumDVBEPGSyncState}
     */
    public String getDVBEPGSyncJobState() {
        return mDataMananer.getStringParameters("dtvkit_epgsync_state");
    }
    /**
     * @Description Start the DVB-T auto scan and any DVB-T scan type need the params
     *  setting first
     * @return void
     */
    public void startDVBTAutoScan() {
        // Runs only when the stored type is DVB-T (1) and the shared mode key holds auto (1). For
        // example, after setDVBCAutoSearchParams the type is 0, so this logs an error and returns
        // without contacting the engine.
        int caseID = getDVBScanType();
        int mDvbtScanMode = getDVBTScanMode();
        if ((EnumDVBScanType.DVB_SCAN_TYPE_DVBT.toInt() == caseID)
                && (EnumDVBTScanMode.DVBT_SCAN_MODE_AUTO.toInt() == mDvbtScanMode)) {
            Log.d(TAG, "startDVBTAutoScan: dvbScanTyp:=" + caseID + " ,dvbtScanMode:"
                    + mDvbtScanMode);
        } else {
            Log.e(TAG, "startDVBTAutoScan: is not a DVB-T auto Scan, plz check it.");
            return;
        }
        // The sync state is marked stopped and the handler registered before any request, so the
        // handler is in place by the time the start command goes out.
        setDVBEPGSyncJobState(EnumDVBEPGSyncState.DVB_EPGSYNC_STATE_STOPPED);
        startMonitoringSearch();
        try {
            JSONArray args = new JSONArray();
            args.put(false);
            // Ends any earlier DVB-T search first, passing false. If this throws, the handler is
            // removed and no start is attempted, and the stored scan state is left as it was.
            DtvkitGlueClient.getInstance().request("Dvbt.finishSearch", args);
        } catch (Exception e) {
            Log.e(TAG, "startDVBTAutoScan: Failed to finish search" + e.getMessage());
            stopMonitoringSearch();
            return;
        }
        String command = null;
        try {
            command = "Dvbt.startSearch";
            // The body is built from the saved parameters. A null body means it could not be
            // built, and the search is wound down through stopDVBTScan(false), which sends a
            // finish request, stores STOPPED and leaves the channel list alone.
            JSONArray body = ScanManagerAtomic.getInstance(mContext).genDVBTAutoSearchParams();
            if (null == body) {
                stopMonitoringSearch();
                stopDVBTScan(false);
                return;
            }
            Log.d(TAG, "startDVBTAutoScan: command = " + command + ", args = " + body.toString());
            DtvkitGlueClient.getInstance().request(command, body);
            // RUNNING is saved only after the start request returns without throwing.
            setDVBScanState(EnumDVBScanState.DVB_SCAN_STATE_RUNNING);
        } catch (Exception e) {
            Log.e(TAG, "startDVBTAutoScan: Failed to start search" + e.getMessage());
            stopMonitoringSearch();
            // On any failure the search is finished without a channel refresh, leaving the stored
            // state at STOPPED.
            stopDVBTScan(false);
        }
    }
    /**
     * @Description Start the DVB-T manual scan and any DVB-T scan type need the params
     *  setting first
     * @return void
     */
    public void startDVBTManualScan() {
        int caseID = getDVBScanType();
        int mDvbtScanMode = getDVBTScanMode();
        boolean isFrequencySearch;
        if ((EnumDVBScanType.DVB_SCAN_TYPE_DVBT.toInt() == caseID) && (EnumDVBTScanMode.DVBT_SCAN_MODE_MANUAL.toInt() == mDvbtScanMode)) {
            // isFrequencySearch is true only when frequency_mode holds 0. Any other value, not
            // just 1, selects the by-channel body and command.
            isFrequencySearch = getDVBManualMode() == EnumDVBManualMode.DVB_SCAN_MANUAL_MODE_FREQUENCY.toInt();
            Log.d(TAG, "startDVBTManualScan: dvbScanTyp:=" + caseID + " ,dvbtScanMode:" + mDvbtScanMode + " ,isfrequencysearch:" + isFrequencySearch);
        } else {
            Log.e(TAG, "startDVBTManualScan: is not a DVB-T Manual Scan, plz check it.");
            return;
        }
        setDVBEPGSyncJobState(EnumDVBEPGSyncState.DVB_EPGSYNC_STATE_STOPPED);
        startMonitoringSearch();
        try {
            JSONArray args = new JSONArray();
            args.put(false);
            DtvkitGlueClient.getInstance().request("Dvbt.finishSearch", args);
        } catch (Exception e) {
            Log.e(TAG, "startDVBTManualScan: Failed to finish search" + e.getMessage());
            stopMonitoringSearch();
            return;
        }
        String commandFrequencyMode = "Dvbt.startManualSearchByFreq";
        String commandChannelMode = "Dvbt.startManualSearchById";
        String command = null;
        try {
            // The body is chosen from the same flag as the command, so a frequency body is never
            // sent with the by-channel command.
            JSONArray body = isFrequencySearch
                    ? ScanManagerAtomic.getInstance(mContext).genDVBTManualSearchParamsByFrequency()
                    : ScanManagerAtomic.getInstance(mContext).genDVBTManualSearchParamsByChannel();
            if (null == body) {
                stopMonitoringSearch();
                stopDVBTScan(false);
                return;
            }
            // With frequency_mode 0 the command is startManualSearchByFreq. For example, after
            // setDVBTManualSearchParamsByChannel it is 1, and startManualSearchById is sent.
            command = isFrequencySearch ? commandFrequencyMode : commandChannelMode;
            Log.d(TAG, "startDVBTManualScan: command = " + command + ", args = " + body.toString());
            DtvkitGlueClient.getInstance().request(command, body);
            setDVBScanState(EnumDVBScanState.DVB_SCAN_STATE_RUNNING);
        } catch (Exception e) {
            Log.e(TAG, "startDVBTManualScan: Failed to start search" + e.getMessage());
            stopMonitoringSearch();
            stopDVBTScan(false);
        }
    }
    /**
     * @Description Start the ISDB-T auto scan and any ISDB-T scan type need the params
     *  setting first
     * @return void
     */
    public void startISDBTAutoScan() {
        int caseID = getDVBScanType();
        // ISDB-T needs stored type 4 and reads its mode through getDVBTScanMode, the same
        // public_search_mode key DVB-T uses.
        int mDvbtScanMode = getDVBTScanMode();
        if (!((EnumDVBScanType.DVB_SCAN_TYPE_ISDBT.toInt() == caseID) && (EnumDVBTScanMode.DVBT_SCAN_MODE_AUTO.toInt() == mDvbtScanMode))) {
            Log.e(TAG, "startISDBTAutoScan: is not a ISDVB-T Auto Scan, plz check it.");
            return;
        }
        setDVBEPGSyncJobState(EnumDVBEPGSyncState.DVB_EPGSYNC_STATE_STOPPED);
        startMonitoringSearch();
        try {
            JSONArray args = new JSONArray();
            args.put(false);
            DtvkitGlueClient.getInstance().request("Isdbt.finishSearch", args);
        } catch (Exception e) {
            Log.e(TAG, "startISDBTAutoScan: Failed to finish search" + e.getMessage());
            stopMonitoringSearch();
            return;
        }
        String command = null;
        try {
            command = "Isdbt.startSearch";
            JSONArray body = ScanManagerAtomic.getInstance(mContext).genISDBTAutoSearchParams();
            if (null == body) {
                stopMonitoringSearch();
                // The ISDB-T paths stop through stopDVBTScan. onSearchFinished picks the command
                // from the stored type, which is still 4, so Isdbt.finishSearch is what gets sent.
                stopDVBTScan(false);
                return;
            }
            Log.d(TAG, "startISDBTAutoScan: command = " + command + ", args = " + body.toString());
            DtvkitGlueClient.getInstance().request(command, body);
            setDVBScanState(EnumDVBScanState.DVB_SCAN_STATE_RUNNING);
        } catch (Exception e) {
            Log.e(TAG, "startISDBTAutoScanFirst: Failed to start search" + e.getMessage());
            stopMonitoringSearch();
            stopDVBTScan(false);
        }
    }
    /**
     * @Description Start the ISDB-T manual scan and any ISDB-T scan type need the params
     *  setting first
     * @return void
     */
    public void startISDBTManualScan() {
        int caseID = getDVBScanType();
        int mDvbtScanMode = getDVBTScanMode();
        if ((EnumDVBScanType.DVB_SCAN_TYPE_ISDBT.toInt() == caseID) && (EnumDVBTScanMode.DVBT_SCAN_MODE_MANUAL.toInt() == mDvbtScanMode)) {
            boolean isfrequencysearch = getDVBManualMode() == EnumDVBManualMode.DVB_SCAN_MANUAL_MODE_FREQUENCY.toInt();
            Log.d(TAG, "startISDBTManualScan: dvbScanTyp:=" + caseID + " ,dvbtScanMode:" + mDvbtScanMode + " ,isfrequencysearch:" + isfrequencysearch);
            // ISDB-T manual scans only search by frequency. In channel mode the method returns
            // here after the debug log, before any state change or request.
            if (!isfrequencysearch) {
                return;
            }
        } else {
            Log.e(TAG, "startISDBTManualScan: is not a ISDVB-T Manual Scan, plz check it.");
            return;
        }
        setDVBEPGSyncJobState(EnumDVBEPGSyncState.DVB_EPGSYNC_STATE_STOPPED);
        startMonitoringSearch();
        try {
            JSONArray args = new JSONArray();
            args.put(false);
            DtvkitGlueClient.getInstance().request("Isdbt.finishSearch", args);
        } catch (Exception e) {
            Log.e(TAG, "startISDBTManualScan: Failed to finish search" + e.getMessage());
            stopMonitoringSearch();
            return;
        }
        String command = null;
        try {
            JSONArray body = ScanManagerAtomic.getInstance(mContext).genISDBTManualSearchParamsByFrequency();
            if (null == body) {
                stopMonitoringSearch();
                stopDVBTScan(false);
                return;
            }
            command = "Isdbt.startManualSearchByFreq";
            Log.d(TAG, "startISDBTManualScan: command = " + command + ", args = " + body.toString());
            DtvkitGlueClient.getInstance().request(command, body);
            setDVBScanState(EnumDVBScanState.DVB_SCAN_STATE_RUNNING);
        } catch (Exception e) {
            Log.e(TAG, "startISDBTManualScan: Failed to start search" + e.getMessage());
            stopMonitoringSearch();
            stopDVBTScan(false);
        }
    }

    /**
     * @Description Stop all the DVB-T scan
     * @param saveChannel save search channel or not
     * @return void
     */
    public void stopDVBTScan(boolean saveChannel) {
        // stopDVBCScan and stopDVBSScan work the same way. All three call onSearchFinished, which
        // chooses the system from the stored scan type, not from the method name.
        onSearchFinished(saveChannel);
    }

    /**
     * @Description Start the DVB-C auto scan and any DVB-C scan type need the params
     *  setting first
     * @return void
     */
    public void startDVBCAutoScan() {
        int caseID = getDVBScanType();
        int mDvbcScanMode = getDVBCScanMode();
        // DVB-C auto needs stored type 0 and mode 1 in the shared mode key.
        if ((EnumDVBScanType.DVB_SCAN_TYPE_DVBC.toInt() == caseID) && (EnumDVBCScanMode.DVBC_SCAN_MODE_AUTO.toInt() == mDvbcScanMode)) {
            Log.d(TAG, "startDVBCAutoScan: dvbScanTyp:=" + caseID + " ,dvbcScanMode:" + mDvbcScanMode);
        } else {
            Log.e(TAG, "startDVBCAutoScan: is not a DVB-C auto Scan, plz check it.");
            return;
        }
        setDVBEPGSyncJobState(EnumDVBEPGSyncState.DVB_EPGSYNC_STATE_STOPPED);
        startMonitoringSearch();
        try {
            JSONArray args = new JSONArray();
            args.put(false);
            DtvkitGlueClient.getInstance().request("Dvbc.finishSearch", args);
        } catch (Exception e) {
            Log.e(TAG, "startDVBCAutoScan: Failed to finish search" + e.getMessage());
            stopMonitoringSearch();
            return;
        }
        String command = null;
        try {
            // DVB-C auto and DVB-S send startSearchEx, while the DVB-T and ISDB-T auto searches
            // send startSearch.
            command = "Dvbc.startSearchEx";
            JSONArray body = ScanManagerAtomic.getInstance(mContext).genDVBCAutoSearchParams();
            if (null == body) {
                stopMonitoringSearch();
                stopDVBCScan(false);
                return;
            }
            Log.d(TAG, "startDVBCAutoScan: command = " + command + ", args = " + body.toString());
            DtvkitGlueClient.getInstance().request(command, body);
            setDVBScanState(EnumDVBScanState.DVB_SCAN_STATE_RUNNING);
        } catch (Exception e) {
            Log.e(TAG, "startDVBCAutoScan: Failed to start search" + e.getMessage());
            stopMonitoringSearch();
            stopDVBCScan(false);
        }
    }
    /**
     * @Description Start the DVB-C manual scan and any DVB-C scan type need the params
     *  setting first
     * @return void
     */
    public void startDVBCManualScan() {
        int caseID = getDVBScanType();
        int mDvbcScanMode = getDVBCScanMode();
        boolean isFrequencySearch;
        if ((EnumDVBScanType.DVB_SCAN_TYPE_DVBC.toInt() == caseID) && (EnumDVBCScanMode.DVBC_SCAN_MODE_MANUAL.toInt() == mDvbcScanMode)) {
            // As with DVB-T, only frequency_mode 0 counts as frequency search; any other value
            // takes the by-channel path.
            isFrequencySearch = getDVBManualMode() == EnumDVBManualMode.DVB_SCAN_MANUAL_MODE_FREQUENCY.toInt();
            Log.d(TAG, "startDVBCManualScan: dvbScanTyp:=" + caseID + " ,dvbcScanMode:" + mDvbcScanMode + " ,isfrequencysearch:" + isFrequencySearch);
        } else {
            Log.e(TAG, "startDVBCManualScan: is not a DVB-C Manual Scan, plz check it.");
            return;
        }
        setDVBEPGSyncJobState(EnumDVBEPGSyncState.DVB_EPGSYNC_STATE_STOPPED);
        startMonitoringSearch();
        try {
            JSONArray args = new JSONArray();
            args.put(false);
            DtvkitGlueClient.getInstance().request("Dvbc.finishSearch", args);
        } catch (Exception e) {
            Log.e(TAG, "startDVBCManualScan: Failed to finish search" + e.getMessage());
            stopMonitoringSearch();
            return;
        }
        String commandFrequencyMode = "Dvbc.startManualSearchByFreq";
        String commandChannelMode = "Dvbc.startManualSearchById";
        String command = null;
        try {
            JSONArray body = isFrequencySearch
                    ? ScanManagerAtomic.getInstance(mContext).genDVBCManualSearchParamsByFrequency()
                    : ScanManagerAtomic.getInstance(mContext).genDVBCManualSearchParamsByChannel();
            if (null == body) {
                stopMonitoringSearch();
                stopDVBCScan(false);
                return;
            }
            command = isFrequencySearch ? commandFrequencyMode : commandChannelMode;
            Log.d(TAG, "startDVBCManualScan: command = " + command + ", args = " + body.toString());
            DtvkitGlueClient.getInstance().request(command, body);
            setDVBScanState(EnumDVBScanState.DVB_SCAN_STATE_RUNNING);
        } catch (Exception e) {
            Log.e(TAG, "startDVBCManualScan: Failed to start search" + e.getMessage());
            stopMonitoringSearch();
            stopDVBCScan(false);
        }
    }
    /**
     * @Description Stop all the DVB-C scan
     * @param saveChannel save search channel or not
     * @return void
     */
    public void stopDVBCScan(boolean saveChannel) {
        onSearchFinished(saveChannel);
    }
    /**
     * @Description Set the DVB-T auto scan params
     * @param deleteOld      delete the old channel or not
     * @param nitSwitch      open the NIT search or not
     * @return void
     */
    public void setDVBTAutoSearchParams(boolean deleteOld,boolean nitSwitch) {
        // The flags are saved as 1 or 0 before the type and mode. network_search is also written
        // by setDVBNitState(false, ...) and by the manual by-frequency setters, so the last one to
        // run decides its value.
        mDataMananer.saveIntParameters("clear_old_search", deleteOld ? 1 : 0);
        mDataMananer.saveIntParameters("network_search", nitSwitch ? 1 : 0);
        setDVBScanType(EnumDVBScanType.DVB_SCAN_TYPE_DVBT);
        setDVBTScanMode(EnumDVBTScanMode.DVBT_SCAN_MODE_AUTO);
    }
    /**
     * @Description Set the ISDB-T auto scan params
     * @param deleteOld      delete the old channel or not
     * @param nitSwitch      open the NIT search or not
     * @return void
     */
    public void setISDVBTAutoSearchParams(boolean deleteOld,boolean nitSwitch) {
        mDataMananer.saveIntParameters("clear_old_search", deleteOld ? 1 : 0);
        mDataMananer.saveIntParameters("network_search", nitSwitch ? 1 : 0);
        // Writes the same keys as DVB-T auto but with type 4. The auto mode goes through the DVB-T
        // mode setter, which is the key startISDBTAutoScan reads.
        setDVBScanType(EnumDVBScanType.DVB_SCAN_TYPE_ISDBT);/*4:ISDB-T*/
        setDVBTScanMode(EnumDVBTScanMode.DVBT_SCAN_MODE_AUTO);
    }
    /**
     * @Description Set whether scan the dvb nit table
     * @param isdvbsdvbt is the dvb-s or not
     * @param state set the nit monitoring state
     * @return void
     */
    public void setDVBNitState(boolean isdvbsdvbt, boolean state) {
        // DVB-S has its own key; every other system shares network_search with the
        // search-parameter setters.
        if (isdvbsdvbt) {
            mDataMananer.saveIntParameters("dvbs_network_search", state ? 1 : 0);
        } else {
            mDataMananer.saveIntParameters("network_search", state ? 1 : 0);
        }
    }
    /**
     * @Description Get whether scan the dvb nit table
     * @param isDvbsDvbt is the dvb-s or not
     * @return whether scan the dvb nit table
     */
    public int getDVBNitState(boolean isDvbsDvbt) {
        if (isDvbsDvbt) {
            // Returns the saved 1 or 0, or whatever storage gives when nothing has been saved yet.
            return mDataMananer.getIntParameters("dvbs_network_search");
        } else {
            return mDataMananer.getIntParameters("network_search");
        }
    }
    /**
     * @hide
     */
    public enum EnumDVBTManualFrequencyModeBandWidth {
        /**
         * @hide
         */
        DVBT_MANUAL_FREQUENCY_MODE_BANDWIDTH_5MHZ(0),
        /**
         * @hide
         */
        DVBT_MANUAL_FREQUENCY_MODE_BANDWIDTH_6MHZ(1),
        /**
         * @hide
         */
        DVBT_MANUAL_FREQUENCY_MODE_BANDWIDTH_7MHZ(2),
        /**
         * @hide
         */
        DVBT_MANUAL_FREQUENCY_MODE_BANDWIDTH_8MHZ(3),
        /**
         * @hide
         */
        DVBT_MANUAL_FREQUENCY_MODE_BANDWIDTH_10MHZ(4);
        private int val;
        private EnumDVBTManualFrequencyModeBandWidth(int val) {
            this.val = val;
        }
        /**
         * @hide
         */
        public int toInt() {
            return val;
        }
    }
    /**
     * @hide
     */
    public enum EnumDVBTManualFrequencyModeParams {
        /**
         * @hide
         */
        DVBT_MANUAL_FREQUENCY_MODE_PARAM_1K(0),
        /**
         * @hide
         */
        DVBT_MANUAL_FREQUENCY_MODE_PARAM_2K(1),
        /**
         * @hide
         */
        DVBT_MANUAL_FREQUENCY_MODE_PARAM_4K(2),
        /**
         * @hide
         */
        DVBT_MANUAL_FREQUENCY_MODE_PARAM_8K(3),
        /**
         * @hide
         */
        DVBT_MANUAL_FREQUENCY_MODE_PARAM_16K(4),
        /**
         * @hide
         */
        DVBT_MANUAL_FREQUENCY_MODE_PARAM_32K(5);
        private int val;
        private EnumDVBTManualFrequencyModeParams(int val) {
            this.val = val;
        }
        /**
         * @hide
         */
        public int toInt() {
            return val;
        }
    }
    /**
     * @hide
     */
    public enum EnumDVBTManualFrequencyModeType {
        /**
         * @hide
         */
        DVBT_MANUAL_FREQUENCY_MODE_TYPE_T(0),
        /**
         * @hide
         */
        DVBT_MANUAL_FREQUENCY_MODE_TYPE_T2(1);
        private int val;
        private EnumDVBTManualFrequencyModeType(int val) {
            this.val = val;
        }
        /**
         * @hide
         */
        public int toInt() {
            return val;
        }
    }
    /**
     * @Description Set the DVB-T manual search params by frequency
     * @param deleteOld      delete the old channel or not
     * @param nitSwitch      open the NIT monitoring or not
     * @param frequency      the monitoring frequency
     * @param bandWidth      the monitoring bandwidth see {@link EnumDVBTManualFrequencyModeBandWidth}
     * @param param          the monitoring param see {@link EnumDVBTManualFrequencyModeParams}
     * @param type           the monitoring type see {@link EnumDVBTManualFrequencyModeType}
     * @return void
     */
    public void setDVBTManualSearchParamsByFrequency(boolean deleteOld, boolean nitSwitch,
            int frequency, EnumDVBTManualFrequencyModeBandWidth bandWidth,
            EnumDVBTManualFrequencyModeParams param, EnumDVBTManualFrequencyModeType type) {
        // The enums are turned into their stored ints. For example,
        // DVBT_MANUAL_FREQUENCY_MODE_BANDWIDTH_8MHZ gives 3 and DVBT_MANUAL_FREQUENCY_MODE_TYPE_T2
        // gives 1.
        int mbandwidth = bandWidth.toInt();
        int mDvbtParams = param.toInt();
        int mDvbtType = type.toInt();
        // Frequency must be non-negative, and each enum int must be a valid index into the
        // matching DataMananer list. The empty branch is the pass case. On failure nothing is
        // saved, not even the type and mode, so an earlier configuration stays in effect.
        if ((frequency >= 0) && ((mbandwidth >= 0) && mbandwidth < DataMananer.VALUE_DVBT_BANDWIDTH_LIST.length) &&
                ((mDvbtParams >= 0) && mDvbtParams < DataMananer.VALUE_DVBT_MODE_LIST.length) && ((mDvbtType >= 0) && mDvbtType < DataMananer.VALUE_DVBT_TYPE_LIST.length)) {
        } else {
            Log.e(TAG, "setDVBTSearchParamsInFrequencyMode: fail,the params is error,plz check it.");
            return;
        }
        // Type, mode and manual mode are written together, so the next startDVBTManualScan passes
        // its checks and picks the frequency command.
        setDVBScanType(EnumDVBScanType.DVB_SCAN_TYPE_DVBT);
        setDVBTScanMode(EnumDVBTScanMode.DVBT_SCAN_MODE_MANUAL);
        setDVBManualMode(EnumDVBManualMode.DVB_SCAN_MANUAL_MODE_FREQUENCY);
        mDataMananer.saveIntParameters("clear_old_search", deleteOld ? 1 : 0);
        mDataMananer.saveIntParameters("network_search", nitSwitch ? 1 : 0);
        // dvb_frequency_params is shared by the DVB-T, ISDB-T and DVB-C manual setters and by
        // DVB-C auto, so whichever of them runs last defines it.
        mDataMananer.saveIntParameters("dvb_frequency_params", frequency);
        mDataMananer.saveIntParameters("dvbt_band_width", mbandwidth);
        mDataMananer.saveIntParameters("dvbt_mode", mDvbtParams);
        mDataMananer.saveIntParameters("dvbt_type", mDvbtType);
    }
    /**
     * @Description Set the ISDB-T manual search params by frequency
     * @param deleteOld      delete the old channel or not
     * @param nitSwitch      open the NIT monitoring or not
     * @param frequency      the monitoring frequency
     * @param bandWidth      the monitoring bandwidth see {@link EnumDVBTManualFrequencyModeBandWidth}
     * @param param          the monitoring param see {@link EnumDVBTManualFrequencyModeParams}
     */
    public void setISDBTManualSearchParamsByFrequency(boolean deleteOld, boolean nitSwitch,
                              int frequency,EnumDVBTManualFrequencyModeBandWidth bandWidth, EnumDVBTManualFrequencyModeParams param) {
        // There is no type argument here, so dvbt_type keeps its earlier value, which
        // getChannelTable reads.
        int mbandwidth = bandWidth.toInt();
        int mDvbtParams = param.toInt();
        if ((frequency >= 0) && ((mbandwidth >= 0) && mbandwidth < DataMananer.VALUE_DVBT_BANDWIDTH_LIST.length) &&
                ((mDvbtParams >= 0) && mDvbtParams < DataMananer.VALUE_DVBT_MODE_LIST.length)) {
        } else {
            Log.e(TAG, "setISDBTManualSearchParamsByFrequency: fail,the params is error,plz check it.");
            return;
        }
        // The shared frequency keys below are written with ISDB-T as the stored type, so
        // getChannelTable then reports isdvbt as false.
        setDVBScanType(EnumDVBScanType.DVB_SCAN_TYPE_ISDBT);/*4:ISDB-T*/
        setDVBTScanMode(EnumDVBTScanMode.DVBT_SCAN_MODE_MANUAL);
        setDVBManualMode(EnumDVBManualMode.DVB_SCAN_MANUAL_MODE_FREQUENCY);
        mDataMananer.saveIntParameters("clear_old_search", deleteOld ? 1 : 0);
        mDataMananer.saveIntParameters("network_search", nitSwitch ? 1 : 0);
        mDataMananer.saveIntParameters("dvb_frequency_params", frequency);
        mDataMananer.saveIntParameters("dvbt_band_width", mbandwidth);
        mDataMananer.saveIntParameters("dvbt_mode", mDvbtParams);
    }
    /**
     * @Description Get the DVB-T manual search frequency
     * @return int the search frequency
     */
    public int getDVBManualSearchParamsFrequency() {
        // Reads the frequency key shared by all the manual and DVB-C auto setters, not a
        // DVB-T-only value.
        return mDataMananer.getIntParameters("dvb_frequency_params");
    }
    /**
     * @Description Get the DVB-T manual search bandwidth
     * @return int the bandwidth see {@link EnumDVBTManualFrequencyModeBandWidth}
     */
    public int getDVBTManualSearchParamsBandWidth() {
        return mDataMananer.getIntParameters("dvbt_band_width");
    }
    /**
     * @Description Get the DVB-T manual search params
     * @return int the param see {@link EnumDVBTManualFrequencyModeParams}
     */
    public int getDVBTManualSearchParamsMode() {
        return mDataMananer.getIntParameters("dvbt_mode");
    }
    /**
     * @Description Get the DVB-T manual search type
     * @return int the type see {@link EnumDVBTManualFrequencyModeType}
     */
    public int getDVBTManualSearchParamsType() {
        return mDataMananer.getIntParameters("dvbt_type");
    }
    /**
     * @Description Set the DVB-T Manual Search Params By Channel
     * @param deleteOld  delete the old channel or not
     * @param index  which channel to search
     * @return void
     */
    public void setDVBTManualSearchParamsByChannel(boolean deleteOld, int index) {/*auto search by channel type*/
        // The index is stored as given, with no range check. network_search is not written here,
        // so it keeps its last value.
        setDVBScanType(EnumDVBScanType.DVB_SCAN_TYPE_DVBT);
        setDVBTScanMode(EnumDVBTScanMode.DVBT_SCAN_MODE_MANUAL);
        setDVBManualMode(EnumDVBManualMode.DVB_SCAN_MANUAL_MODE_CHANNEL);
        mDataMananer.saveIntParameters("clear_old_search", deleteOld ? 1 : 0);
        mDataMananer.saveIntParameters("dvbt_channel_name", index);
    }
    /**
     * @Description Get the Manual Search Params Channel Index when search channel type
     * @return int the channel index
     */
    public int getDVBTManualSearchParamsChannelIndex() {
        return mDataMananer.getIntParameters("dvbt_channel_name");
    }
    /**
     * @hide
     */
    public enum EnumDVBCAutoScanType {
        /**
         * @hide
         */
        DVBC_AUTO_SCAN_TYPE_NETWORK(0),
        /**
         * @hide
         */
        DVBC_AUTO_SCAN_TYPE_QUICK(1),
        /**
         * @hide
         */
        DVBC_AUTO_SCAN_TYPE_FULL(2),
        /**
         * @hide
         */
        DVBC_AUTO_SCAN_TYPE_BLIND(3);
        private int val;
        private EnumDVBCAutoScanType(int val) {
            this.val = val;
        }
        /**
         * @hide
         */
        public int toInt() {
            return val;
        }
    }
    /**
     * @hide
     */
    public enum EnumDVBCManualFrequencyModeParams {
        /**
         * @hide
         */
        DVBC_MANUAL_FREQUENCY_MODE_PARAM_QAM16(0),
        /**
         * @hide
         */
        DVBC_MANUAL_FREQUENCY_MODE_PARAM_QAM32(1),
        /**
         * @hide
         */
        DVBC_MANUAL_FREQUENCY_MODE_PARAM_QAM64(2),
        /**
         * @hide
         */
        DVBC_MANUAL_FREQUENCY_MODE_PARAM_QAM128(3),
        /**
         * @hide
         */
        DVBC_MANUAL_FREQUENCY_MODE_PARAM_QAM256(4),
        /**
         * @hide
         */
        DVBC_MANUAL_FREQUENCY_MODE_PARAM_AUTO(5);
        private int val;
        private EnumDVBCManualFrequencyModeParams(int val) {
            this.val = val;
        }
        /**
         * @hide
         */
        public int toInt() {
            return val;
        }
    }
    /**
     * @Description Set the DVB-C Auto Search Params
     * @param deleteOld     delete the old channel or not
     * @param type      the predefined scan type see {@link EnumDVBCAutoScanType}
     * @param operator  the operator to set
     * @param params    the monitoring param see {@link EnumDVBCManualFrequencyModeParams}
     * @param id        the operator/device id
     * @param frequency the operator frequency
     * @param symbolRate the operator symbolRate
     * @return void
     */

    public void setDVBCAutoSearchParams(boolean deleteOld, EnumDVBCAutoScanType type,
                String operator, EnumDVBCManualFrequencyModeParams params, int id,
                int frequency, int symbolRate) {
        String key_operator = "dvbc_operator";
        String key_delete = "clear_old_search";
        String key_automode = "dvbc_scan_type";
        String key_mode = "dvbc_mode";
        String key_id = "dvbc_network_id";
        String key_frequency = "dvb_frequency_params";
        String key_symbolrate = "dvbc_symbol_rate";
        // Only the operator text, id, frequency and symbol rate are checked; type and params are
        // stored as whatever toInt gives. An empty or null operator rejects the whole call, and
        // nothing is saved.
        if ((TextUtils.isEmpty(operator)) || (id < 0)|| (frequency < 0) || (symbolRate < 0)) {
            Log.e(TAG, "setDVBCAutoSearchParams: fail,the params is error,plz check it.");
            return;
        }
        // DVB-C auto writes neither network_search nor the manual mode, so both keep their earlier
        // values.
        setDVBScanType(EnumDVBScanType.DVB_SCAN_TYPE_DVBC);
        setDVBCScanMode(EnumDVBCScanMode.DVBC_SCAN_MODE_AUTO);
        mDataMananer.saveIntParameters(key_automode, type.toInt());
        mDataMananer.saveStringParameters(key_operator, operator);
        mDataMananer.saveIntParameters(key_delete, deleteOld ? 1 : 0);
        mDataMananer.saveIntParameters(key_mode, params.toInt());
        mDataMananer.saveIntParameters(key_id, id);
        mDataMananer.saveIntParameters(key_frequency, frequency);
        mDataMananer.saveIntParameters(key_symbolrate, symbolRate);
    }
    /**
     * @Description Set the DVB-C manual search params by
     *  frequency
     * @param deleteOld      delete the old channel or not
     * @param nitSwitch      open the NIT monitoring or not
     * @param frequency      the monitoring frequency
     * @param param          the monitoring param see {@link EnumDVBCManualFrequencyModeParams}
     * @param symbolRate     the monitoring symbol rate
     * @return void
     */
    public void setDVBCManualSearchParamsByFrequency(boolean deleteOld, boolean nitSwitch, int frequency, EnumDVBCManualFrequencyModeParams param, int symbolRate) {
        String key_mode = "dvbc_mode";
        String key_symbolrate = "dvbc_symbol_rate";
        String key_deleteOld = "clear_old_search";
        String key_nitSwitch = "network_search";
        String key_frequency = "dvb_frequency_params";
        int mDvbcParams = param.toInt();
        // A symbol rate or frequency of 0 passes the check. The modulation int must be a valid
        // index into VALUE_DVBC_MODE_LIST.
        if ((frequency >= 0) && ((mDvbcParams >= 0) &&
                mDvbcParams < DataMananer.VALUE_DVBC_MODE_LIST.length) && (symbolRate >= 0)) {
        } else {
            Log.e(TAG, "setDVBCManualSearchParamsByFrequency: fail,the params is error,plz check it.");
            return;
        }
        setDVBScanType(EnumDVBScanType.DVB_SCAN_TYPE_DVBC);
        setDVBCScanMode(EnumDVBCScanMode.DVBC_SCAN_MODE_MANUAL);
        setDVBManualMode(EnumDVBManualMode.DVB_SCAN_MANUAL_MODE_FREQUENCY);
        mDataMananer.saveIntParameters(key_deleteOld, deleteOld ? 1 : 0);
        mDataMananer.saveIntParameters(key_nitSwitch, nitSwitch ? 1 : 0);
        mDataMananer.saveIntParameters(key_frequency, frequency);
        mDataMananer.saveIntParameters(key_mode, mDvbcParams);
        mDataMananer.saveIntParameters(key_symbolrate, symbolRate);
    }
    /**
     * @Description Get the DVB-C manual search mode see {@link EnumDVBCManualFrequencyModeParams}
     * @return int the mode
     */
    public int getDVBCManualSearchParamsMode() {
        return mDataMananer.getIntParameters("dvbc_mode");
    }
    /**
     * @Description Get the DVB-C manual search symbol rate
     * @return int the symbol rate
     */
    public int getDVBCManualSearchParamsSymbolRate() {
        return mDataMananer.getIntParameters("dvbc_symbol_rate");
    }
    /**
     * @Description Set the DVB-C Manual Search Params By Channel
     * @param deleteOld  delete the old channel or not
     * @param index  which channel to search
     * @return void
     */
    public void setDVBCManualSearchParamsByChannel(boolean deleteOld, int index) {/*auto search by channel type*/
        String key_deleteOld = "clear_old_search";
        String key_index = "dvbc_channel_name";

        // As with DVB-T, the channel index is saved unchecked, and network_search is left as it
        // was.
        setDVBScanType(EnumDVBScanType.DVB_SCAN_TYPE_DVBC);
        setDVBCScanMode(EnumDVBCScanMode.DVBC_SCAN_MODE_MANUAL);
        setDVBManualMode(EnumDVBManualMode.DVB_SCAN_MANUAL_MODE_CHANNEL);
        mDataMananer.saveIntParameters(key_deleteOld, deleteOld ? 1 : 0);
        mDataMananer.saveIntParameters(key_index, index);
    }
    /**
     * @Description Get the where channel to search
     * @return int the channel index
     */
    public int getDVBCManualSearchParamsChannelIndex() {
        return mDataMananer.getIntParameters("dvbc_channel_name");
    }
    /**
     * @hide
     */
    public enum EnumDVBSScanMode {
        /**
         * @hide
         */
        DVBS_SCAN_MODE_BLIND(0),
        /**
         * @hide
         */
        DVBS_SCAN_MODE_SATELLITE(1),
        /**
         * @hide
         */
        DVBS_SCAN_MODE_TRANSPONDER(2);
        private int val;
        private EnumDVBSScanMode(int val) {
            this.val = val;
        }
        /**
         * @hide
         */
        public int toInt() {
            return val;
        }
    }
    /**
     * @Description Set The Dvb Scan Mode
     * @param scanMode State see {@link EnumDVBSScanMode}
     */

    public void setDVBSScanMode(EnumDVBSScanMode scanMode) {
        int caseValue = scanMode.toInt();
        // Accepts 0 to 2, which is every value the enum defines.
        if ((caseValue >= 0) && (caseValue <= 2)) {
            mDataMananer.saveIntParameters("search_mode", caseValue);
        } else {
            Log.e(TAG, "setDVBSScanMode fail: the value is over the range.");
        }
    }
    /**
     * @Description Get The Dvb Scan Mode
     * @return Dvb Mode see {@link EnumDVBSScanMode}
     */

    public int getDVBSScanMode() {
        return mDataMananer.getIntParameters("search_mode");
    }
    /**
     * @Description Start to scan dvb-s
     * @return void
     */
    public void startDVBSScan() {
        int caseID = getDVBScanType();
        int mDvbsScanMode = getDVBSScanMode();
        // DVB-S has no auto/manual split. The stored type must be 2, and search_mode must be a
        // valid index into KEY_SEARCH_MODE_LIST.
        if ((EnumDVBScanType.DVB_SCAN_TYPE_DVBS.toInt() == caseID) &&
          ((mDvbsScanMode >= 0) && mDvbsScanMode < DataMananer.KEY_SEARCH_MODE_LIST.length)) {
            Log.d(TAG, "startDVBSScan: dvbScanTyp:=" + caseID + " ,dvbsScanMode:" + mDvbsScanMode);
        } else {
            Log.e(TAG, "startDVBSScan: is not a DVB-S Scan, plz check it.");
            return;
        }
        setDVBEPGSyncJobState(EnumDVBEPGSyncState.DVB_EPGSYNC_STATE_STOPPED);
        startMonitoringSearch();
        try {
            JSONArray args = new JSONArray();
            args.put(false);
            DtvkitGlueClient.getInstance().request("Dvbs.finishSearch", args);
        } catch (Exception e) {
            Log.e(TAG, "startDVBSScan: Failed to finish search" + e.getMessage());
            stopMonitoringSearch();
            return;
        }
        String command = null;
        try {
            command = "Dvbs.startSearchEx";
            // genDVBSSearchParams builds the body. A null body or a failed request winds down
            // through stopDVBSScan(false), which finishes without a channel refresh.
            JSONArray body = ScanManagerAtomic.getInstance(mContext).genDVBSSearchParams();
            if (null == body) {
                stopMonitoringSearch();
                stopDVBSScan(false);
                return;
            }
            Log.d(TAG, "startDVBSScan: command = " + command + ", args = " + body.toString());
            DtvkitGlueClient.getInstance().request(command, body);
            setDVBScanState(EnumDVBScanState.DVB_SCAN_STATE_RUNNING);
        } catch (Exception e) {
            Log.e(TAG, "startDVBSAutoScan: Failed to start search" + e.getMessage());
            stopMonitoringSearch();
            stopDVBSScan(false);
        }
    }
    /**
     * @Description Stop to scan dvb-s
     * @param saveChannel scan over to save channel or not
     */
    public void stopDVBSScan(boolean saveChannel) {
        onSearchFinished(saveChannel);
    }
    /**
     * Prefers the count ScanManagerAtomic reports, but falls back to the service list length when
     * that count is 0 and the list is non-empty. For example, a count of 0 with 12 listed services
     * returns 12. A non-zero count is returned as is, even if the list length differs.
     */
    public int getFoundServiceNumber() {
        JSONArray mServiceList = ScanManagerAtomic.getInstance(mContext).getServiceList();
        int mFoundServiceNumber = ScanManagerAtomic.getInstance(mContext).getFoundServiceNumber();
        if (mFoundServiceNumber == 0 && (null != mServiceList) && (mServiceList.length() > 0)) {
            Log.d(TAG, "mFoundServiceNumber erro use mServiceList length = " + mServiceList.length());
            mFoundServiceNumber = mServiceList.length();
        }
        return mFoundServiceNumber;
    }

    public int[] getCategoryNumberOfServices() {
        return ScanManagerAtomic.getInstance(mContext).getCategoryNumberOfServices();
    }

    /**
     * Passes 1 for DVB-S and 4 otherwise, the same numbers EnumDVBSourceType gives DVB-S and
     * DVB-C.
     */
    public List<HashMap<String,Object>> getDVBCDVBSOperatorTypeDataList(boolean isdvbs) {
        if (isdvbs) {
            return ScanManagerAtomic.getInstance(mContext).getDVBOperatorTypeDataList(1);
        } else {
            return ScanManagerAtomic.getInstance(mContext).getDVBOperatorTypeDataList(4);
        }
    }

    /**
     * Uses the same 1-or-4 choice as the operator list, so the index and the list refer to the
     * same system.
     */
    public int getDVBCDVBSOperatorTypeIndex(boolean isdvbs) {
        if (isdvbs) {
            return mParameterMananer.getOperatorTypeIndex(1);
        } else {
            return mParameterMananer.getOperatorTypeIndex(4);
        }
    }

    public void setDVBCDVBSOperatorType(boolean isdvbs, int code) {
        if (isdvbs) {
            // Saves the operator code for the system chosen by the same 1-or-4 rule.
            mParameterMananer.setOperatorType(1,code);
        } else {
            mParameterMananer.setOperatorType(4,code);
        }
    }

    public List<String> getDVBCOperatorStrDataList() {
        // Always asks for 4, the DVB-C number, whatever the current source is.
        return ScanManagerAtomic.getInstance(mContext).getDVBOperatorStrDataList(4);
    }

    public int[] getDvbcOperatorParams(int code) {
        return ScanManagerAtomic.getInstance(mContext).getDvbcOperatorParams(code);
    }

    /**
     * Builds the lookup from stored values. isdvbt is true only for scan type 1, so a search set
     * up as ISDB-T passes false. isAntenna is true when dvbt_type holds 1, the T2 value. Both keys
     * keep their last saved values, so a table requested before any setter has run uses the
     * storage defaults.
     */
    public List<String> getChannelTable() {
        String countryName = null;
        int caseValue = EnumDVBScanType.DVB_SCAN_TYPE_DVBT.toInt();
        int currentDvbMode = getDVBScanType();
        boolean isdvbt = (currentDvbMode == caseValue);
        countryName = mParameterMananer.getCurrentCountryCode();
        caseValue = EnumDVBTManualFrequencyModeType.DVBT_MANUAL_FREQUENCY_MODE_TYPE_T2.toInt();
        boolean isAntenna = (mDataMananer.getIntParameters("dvbt_type") == caseValue);
        return mParameterMananer.getChannelTable(countryName, isdvbt, isAntenna);
    }

    /**
     * The strength, quality and signal readings come straight from ParameterMananer, with no
     * conversion here.
     */
    public int getStrengthStatus() {
        return mParameterMananer.getStrengthStatus();
    }
    public int getQualityStatus() {
        return mParameterMananer.getQualityStatus();
    }
    public int getSignalStatus() {
        return mParameterMananer.getTvSignalStatus();
    }

    public JSONArray getConflictLcn() {
        return mParameterMananer.getConflictLcnInTwoDimArray();
    }

    public void setCiCamPinCode(String pinCode) {
        mParameterMananer.setPinCodeToCam(pinCode);
    }

    /**
     * @hide
     */
    public enum EnumDVBSourceType {
        /**
         * @hide
         */
        DVB_SOURCE_TYPE_DVBT(2),
        /**
         * @hide
         */
        DVB_SOURCE_TYPE_DVBC(4),
        /**
         * @hide
         */
        DVB_SOURCE_TYPE_DVBS(1),
        /**
         * @hide
         */
        DVB_SOURCE_TYPE_ISDBT(5);
        /**
         * These numbers differ from EnumDVBScanType for the same system: DVB-T is 2 here and 1
         * there, DVB-C 4 and 0, DVB-S 1 and 2, ISDB-T 5 and 4. Values from the two enums must not
         * be mixed.
         */
        private int val;
        private EnumDVBSourceType(int val) {
            this.val = val;
        }
        /**
         * @hide
         */
        public int toInt() {
            return val;
        }

        /**
         * Reverse lookup. Any value other than 1, 2, 4 or 5, such as 0 or 3, gives null, and
         * getCurrentDvbSource passes that null on to its callers.
         */
        public static EnumDVBSourceType intToEnum(int value) {
            switch (value) {
                case 1:
                    return DVB_SOURCE_TYPE_DVBS;
                case 2:
                    return DVB_SOURCE_TYPE_DVBT;
                case 4:
                    return DVB_SOURCE_TYPE_DVBC;
                case 5:
                    return DVB_SOURCE_TYPE_ISDBT;
                default:
                    return null;
            }
        }
    }

    /**
     * An unknown number falls back to the DVB-T text, unlike intToEnum, which returns null.
     */
    private String dvbSourceToString(int type) {
        String systemType;
        switch (type) {
            case 1:
                systemType = "DVB-S";
                break;
            case 2:
                systemType = "DVB-T";
                break;
            case 4:
                systemType = "DVB-C";
                break;
            case 5:
                systemType = "ISDB-T";
                break;
            default:
                systemType = "DVB-T";
                break;
        }
        return systemType;
    }

    /**
     * Same numbers and the same DVB-T fallback as dvbSourceToString, but in the channel-type form
     * handed to setChannelTypeFilter.
     */
    private String dvbSourceToChannelTypeString(int type) {
        String channelTypeString;
        switch (type) {
            case 1:
                channelTypeString = "TYPE_DVB_S";
                break;
            case 2:
                channelTypeString = "TYPE_DVB_T";
                break;
            case 4:
                channelTypeString = "TYPE_DVB_C";
                break;
            case 5:
                channelTypeString = "TYPE_ISDB_T";
                break;
            default:
                channelTypeString = "TYPE_DVB_T";
                break;
        }
        return channelTypeString;
    }

    public void setCurrentDvbSource(EnumDVBSourceType type) {
        // The engine is switched first. The stored system string and the channel filter are
        // updated only after that request returns, so a failure leaves both untouched, and the
        // exception is dropped without a log.
        int dvb_type = type.toInt();
        try {
            JSONArray args = new JSONArray();
            args.put(dvb_type);
            DtvkitGlueClient.getInstance().request("Dvb.SetDvbSource", args);
            String systemString = dvbSourceToString(dvb_type);
            mParameterMananer.saveStringParameters("tv_dtvkit_system", systemString);
            mDtvkitService.setChannelTypeFilter(dvbSourceToChannelTypeString(dvb_type));
        } catch (Exception e) {
            return;
        }
    }

    public EnumDVBSourceType getCurrentDvbSource() {
        // Starts from DVB-T (2) and asks the engine. A null response keeps 2. A response without
        // an int under data gives 0 from optInt, which intToEnum turns into null while the stored
        // string becomes DVB-T through the fallback.
        int dvb_type = EnumDVBSourceType.DVB_SOURCE_TYPE_DVBT.toInt();
        try {
            JSONObject response = DtvkitGlueClient.getInstance().request("Dvb.GetDvbSource",new JSONArray());
            if (response != null) {
                dvb_type = response.optInt("data");
            }
            /*keep the stored system string in step with the current dvb source*/
            String currentSystem = mParameterMananer.getStringParameters("tv_dtvkit_system");
            String systemString = dvbSourceToString(dvb_type);
            // The stored system string is rewritten only when it differs. On an exception, the
            // value reached so far is returned.
            if (!Objects.equals(currentSystem, systemString)) {
                mParameterMananer.saveStringParameters("tv_dtvkit_system", systemString);
            }
        } catch (Exception e) {
            return EnumDVBSourceType.intToEnum(dvb_type);
        }
        return EnumDVBSourceType.intToEnum(dvb_type);
    }


    public SatelliteWrap getSatelliteWrapInstance(){
        // A new wrapper is built on each call, and nothing is cached here; LnbWrap below is made
        // the same way.
        return new SatelliteWrap(mContext, DtvkitGlueClient.getInstance());
    }

    public LnbWrap getLnbWrapInstance(){
        return new LnbWrap(mContext, DtvkitGlueClient.getInstance());
    }

    public void setDVBSFilterServiceTypeInSearch(int type) {
        // The values 31, 24 and 7 are sent as 0, and any other value goes through unchanged. A
        // failed request only logs a warning, so the caller cannot tell it failed.
        if (type == 31 || type == 24 || type == 7) {
            type = 0;
        }
        try {
            JSONArray args = new JSONArray();
            args.put(1);/*1 mean dvbs*/
            args.put(type);
            DtvkitGlueClient.getInstance().request("Dvb.SetFilterServiceTypeInSearch", args);
        } catch (Exception e) {
            Log.w(TAG, "Dvb.SetFilterServiceTypeInSearch failed");
        }
    }

    public int getDVBSFilterServiceTypeInSearch() {
        // Returns 0 when the request throws, returns null or has no int under data, so 0 is also
        // what a failed read looks like.
        int list = 0;
        try {
            JSONArray args = new JSONArray();
            args.put(1);/*1 mean dvbs*/
            JSONObject response = DtvkitGlueClient.getInstance().request("Dvb.GetFilterServiceTypeInSearch",
                    args);
            if (response != null) {
                list = response.optInt("data", 0);
            }
        } catch (Exception e) {
            Log.w(TAG, "Dvb.GetFilterServiceTypeInSearch failed");
        }
        return list;
    }

    public void releaseDtvDevice() {
        try {
            JSONArray args = new JSONArray();
            // The release command takes an empty argument list. A failure is printed and ignored.
            DtvkitGlueClient.getInstance().request("Dvb.releaseDtvDevice", args);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * @Description when leave scan activity use this method
     * @return void
     */
    public void release() {
        // Unbinds the settings service and drops the singleton, so the next getInstance binds
        // again; a running search is not finished here.
        mDtvkitService.unBindService();
        mInstance = null;
    }
}

/*
 * Exercises the scan manager against the test engine. Setters store the scan type, mode and
 * parameters, and the start methods turn those stored values into engine requests. Engine status
 * signals come back through the NotifyScanSearchListener into mProgress and mMessages. The stop
 * methods finish the search and, in some cases, call the settings service. setUp prepares engine
 * replies for the country code, a two-entry channel table and a two-entry LNB list, which the
 * by-channel and satellite paths read. Most checks compare the exact requests issued during one
 * action, as captured by requestsOf, and parameters are always stored before a start, because a
 * start whose stored type or mode does not match is refused.
 */
package com.zenvarel.dtvmgr.manager;

import static com.zenvarel.dtvmgr.TestSupport.context;
import static com.zenvarel.dtvmgr.manager.DtvkitScanManager.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenvarel.dtvkit.inputsource.service.DtvkitSettingService;
import com.zenvarel.dtvmgr.TestSupport;
import com.zenvarel.dtvmgr.utils.DataMananer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zenvarel.dtvkit.DtvkitGlueClient;

@RunWith(RobolectricTestRunner.class)
public class DtvkitScanManagerTest {
    private DtvkitGlueClient mEngine;
    private DtvkitSettingService mService;
    private DtvkitScanManager mManager;
    /**
     * Each status array delivered to onSearchProcessListener, printed; the tests expect progress
     * first and frequency second.
     */
    private final List<String> mProgress = new ArrayList<String>();
    /**
     * EPG sync job messages, for example EPGSYNC_RUNNING followed by EPGSYNC_STOPPED after a DVB-T
     * scan stopped with true.
     */
    private final List<String> mMessages = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        mEngine = TestSupport.resetEngine();
        mService = TestSupport.installSettingsService();
        mManager = DtvkitScanManager.getInstance(context());
        TestSupport.idle();
        mManager.setOnScanSearchListener(new NotifyScanSearchListener() {
            @Override
            public void onSearchProcessListener(int[] arrayData) {
                mProgress.add(Arrays.toString(arrayData));
            }

            @Override
            public void onEPGSyncJobListener(String message) {
                mMessages.add(message);
            }
        });
        // By-channel scans read this country with Dvb.getCountry and pass it as the string "826"
        // in Dvb.getChannelTable.
        TestSupport.reply("Dvb.getCountry", 826);
        // Position 0 in this table is channel index 21 and position 1 is index 22. By-channel
        // scans send the index, not the position, and position 5 lies past the end of the table.
        JSONArray table = new JSONArray()
                .put(new JSONObject().put("index", 21).put("name", "CH21").put("freq", 474000))
                .put(new JSONObject().put("index", 22).put("name", "CH22").put("freq", 482000));
        TestSupport.reply("Dvb.getChannelTable", table);
        // LNB ids "0" and "3" feed both the lnblist argument of the DVB-S start and getLnbIdList
        // of the LNB wrapper.
        TestSupport.reply("Dvbs.getLnbList", new JSONArray().put(new JSONObject().put("lnb", "0"))
                .put(new JSONObject().put("lnb", "3")));
    }

    /** The requests that the engine got during the action. */
    private List<String> requestsOf(Runnable action) {
        // The request count is taken before the action and the list is sliced after it, which
        // keeps setUp and earlier requests out of each comparison; the asserts read the returned
        // subList right away.
        int from = mEngine.getRequests().size();
        action.run();
        List<String> requests = mEngine.getRequests();
        return requests.subList(from, requests.size());
    }

    private void setDvbtManualByFrequency(int frequency) {
        mManager.setDVBTManualSearchParamsByFrequency(false, true, frequency,
                EnumDVBTManualFrequencyModeBandWidth.DVBT_MANUAL_FREQUENCY_MODE_BANDWIDTH_8MHZ,
                EnumDVBTManualFrequencyModeParams.DVBT_MANUAL_FREQUENCY_MODE_PARAM_8K,
                EnumDVBTManualFrequencyModeType.DVBT_MANUAL_FREQUENCY_MODE_TYPE_T2);
    }

    /**
     * Stores DVB-C quick auto params: network id 1000, frequency 306000 kHz and symbol rate 6875.
     * Called with an empty operator, it is rejected and the earlier params stay in place.
     */
    private void setDvbcAuto(String operator) {
        mManager.setDVBCAutoSearchParams(true, EnumDVBCAutoScanType.DVBC_AUTO_SCAN_TYPE_QUICK, operator,
                EnumDVBCManualFrequencyModeParams.DVBC_MANUAL_FREQUENCY_MODE_PARAM_QAM64, 1000, 306000, 6875);
    }

    @Test
    public void dvbtAutoScan() throws Exception {
        mManager.setDVBTAutoSearchParams(true, false);
        // A start begins with finishSearch [false] before the start request itself, here
        // Dvbt.startSearch with the two stored flags in their stored order.
        assertEquals(Arrays.asList("Dvbt.finishSearch [false]", "Dvbt.startSearch [true,false]"),
                requestsOf(mManager::startDVBTAutoScan));
        // Scan state 1 means running and 0 means stopped, as read back after the start and after
        // the stop.
        assertEquals(1, mManager.getDVBScanState());
        // The signal's progress and frequency reach the listener as an int array in that order,
        // printed as [50, 474000].
        mEngine.sendSignal("DvbtStatusChanged", new JSONObject().put("progress", 50).put("frequency", 474000));
        assertEquals(Collections.singletonList("[50, 474000]"), mProgress);

        // Stopping with true sends finishSearch [true], sets the state back to 0, asks the service
        // for updateChannelList and forwards its EPG sync messages to the listener, ending in
        // EPGSYNC_STOPPED.
        assertEquals(Collections.singletonList("Dvbt.finishSearch [true]"),
                requestsOf(() -> mManager.stopDVBTScan(true)));
        assertEquals(0, mManager.getDVBScanState());
        assertEquals(Collections.singletonList("updateChannelList"), mService.mCalls);
        assertEquals(Arrays.asList("EPGSYNC_RUNNING", "EPGSYNC_STOPPED"), mMessages);
        assertEquals("EPGSYNC_STOPPED", mManager.getDVBEPGSyncJobState());
    }

    @Test
    public void dvbtManualScanByFrequencyAndByChannel() {
        setDvbtManualByFrequency(474000);
        // The kHz frequency is sent multiplied by 1000 (474000 becomes 474000000), and the enums
        // go out as the strings 8MHZ, 8K and T2.
        assertEquals(Arrays.asList("Dvbt.finishSearch [false]",
                "Dvbt.startManualSearchByFreq [false,true,474000000,\"8MHZ\",\"8K\",\"T2\"]"),
                requestsOf(mManager::startDVBTManualScan));

        mManager.setDVBTManualSearchParamsByChannel(true, 1);
        // By channel, the manager fetches the country, then the table for that country, and picks
        // the entry at the stored position. Position 1 gives index 22, which is the value
        // startManualSearchById carries.
        assertEquals(Arrays.asList("Dvbt.finishSearch [false]", "Dvb.getCountry []",
                "Dvb.getChannelTable [\"826\",true,true]", "Dvbt.startManualSearchById [true,22]"),
                requestsOf(mManager::startDVBTManualScan));
    }

    @Test
    public void isdbtAutoAndManualScan() {
        mManager.setISDVBTAutoSearchParams(false, true);
        assertEquals(Arrays.asList("Isdbt.finishSearch [false]", "Isdbt.startSearch [false,true]"),
                requestsOf(mManager::startISDBTAutoScan));
        mManager.setISDBTManualSearchParamsByFrequency(true, false, 557000,
                EnumDVBTManualFrequencyModeBandWidth.DVBT_MANUAL_FREQUENCY_MODE_BANDWIDTH_6MHZ,
                EnumDVBTManualFrequencyModeParams.DVBT_MANUAL_FREQUENCY_MODE_PARAM_2K);
        assertEquals(Arrays.asList("Isdbt.finishSearch [false]",
                "Isdbt.startManualSearchByFreq [true,false,557000000,\"6MHZ\",\"2K\"]"),
                requestsOf(mManager::startISDBTManualScan));
        // stopDVBTScan routes by the stored scan type, so after the ISDB-T setup it finishes the
        // Isdbt search, and the service gets no call.
        assertEquals(Collections.singletonList("Isdbt.finishSearch [true]"),
                requestsOf(() -> mManager.stopDVBTScan(false)));
        assertTrue(mService.mCalls.isEmpty());
    }

    @Test
    public void dvbcAutoAndManualScans() {
        setDvbcAuto("Ziggo");
        // The auto DVB-C start sends the scan type and QAM as strings, along with the operator and
        // the network id and symbol rate unchanged; the 306000 kHz frequency goes out as
        // 306000000.
        assertEquals(Arrays.asList("Dvbc.finishSearch [false]",
                "Dvbc.startSearchEx [\"quick\",\"Ziggo\",true,\"QAM64\",1000,306000000,6875]"),
                requestsOf(mManager::startDVBCAutoScan));
        mManager.setDVBCManualSearchParamsByFrequency(false, false, 314000,
                EnumDVBCManualFrequencyModeParams.DVBC_MANUAL_FREQUENCY_MODE_PARAM_QAM256, 6900);
        assertEquals(Arrays.asList("Dvbc.finishSearch [false]",
                "Dvbc.startManualSearchByFreq [false,false,314000000,\"QAM256\",6900]"),
                requestsOf(mManager::startDVBCManualScan));
        mManager.setDVBCManualSearchParamsByChannel(true, 0);
        // Position 0 selects the first table entry, index 21, and the table request carries two
        // false flags instead of the true ones seen in the DVB-T case.
        assertEquals(Arrays.asList("Dvbc.finishSearch [false]", "Dvb.getCountry []",
                "Dvb.getChannelTable [\"826\",false,false]", "Dvbc.startManualSearchById [true,21]"),
                requestsOf(mManager::startDVBCManualScan));
    }

    @Test
    public void dvbsScanWithTheLnbList() throws Exception {
        mManager.setDVBScanType(EnumDVBScanType.DVB_SCAN_TYPE_DVBS);
        mManager.setDVBSScanMode(EnumDVBSScanMode.DVBS_SCAN_MODE_SATELLITE);
        mManager.setDVBNitState(true, true);
        List<String> requests = requestsOf(mManager::startDVBSScan);
        assertEquals(Arrays.asList("Dvbs.finishSearch [false]", "Dvbs.getLnbList []"), requests.subList(0, 2));
        // Only the first two requests are compared as strings. The start request is parsed as a
        // JSON array so each argument is checked on its own, including the lnblist JSON text built
        // from the Dvbs.getLnbList reply.
        JSONArray args = new JSONArray(requests.get(2).substring("Dvbs.startSearchEx ".length()));
        assertEquals("satellite", args.getString(0));
        assertTrue(args.getBoolean(1));
        assertEquals("{\"lnblist\":[{\"lnb\":\"0\"},{\"lnb\":\"3\"}]}", args.getString(2));

        assertEquals(Collections.singletonList("Dvbs.finishSearch [true]"),
                requestsOf(() -> mManager.stopDVBSScan(true)));
        // Stopping DVB-S with true calls syncDatabase on the service, where the DVB-T stop called
        // updateChannelList.
        assertEquals(Collections.singletonList("syncDatabase"), mService.mCalls);
    }

    @Test
    public void scanSettings() {
        mManager.setDVBScanType(EnumDVBScanType.DVB_SCAN_TYPE_ISDBT);
        mManager.setDVBTScanMode(EnumDVBTScanMode.DVBT_SCAN_MODE_AUTO);
        mManager.setDVBManualMode(EnumDVBManualMode.DVB_SCAN_MANUAL_MODE_CHANNEL);
        mManager.setDVBScanState(EnumDVBScanState.DVB_SCAN_STATE_RUNNING);
        mManager.setDVBNitState(true, true);
        // Setters take enums and getters give ints; for example, ISDB-T reads back as 4.
        assertEquals(4, mManager.getDVBScanType());
        assertEquals(1, mManager.getDVBCScanMode());
        mManager.setDVBCScanMode(EnumDVBCScanMode.DVBC_SCAN_MODE_MANUAL);
        assertEquals(0, mManager.getDVBTScanMode());
        assertEquals(1, mManager.getDVBManualMode());
        assertEquals(1, mManager.getDVBScanState());
        assertEquals(1, mManager.getDVBNitState(true));
        assertEquals(0, mManager.getDVBNitState(false));

        setDvbtManualByFrequency(474000);
        mManager.setDVBTManualSearchParamsByChannel(false, 5);
        mManager.setDVBCManualSearchParamsByFrequency(false, false, 314000,
                EnumDVBCManualFrequencyModeParams.DVBC_MANUAL_FREQUENCY_MODE_PARAM_QAM128, 6875);
        mManager.setDVBCManualSearchParamsByChannel(false, 7);
        // One frequency getter serves both systems, so it returns the DVB-C 314000, which was set
        // after the DVB-T 474000.
        assertEquals(314000, mManager.getDVBManualSearchParamsFrequency());
        // 8 MHz, 8K and T2 read back as 3, 3 and 1, and QAM128 reads back as 3. Channel positions
        // 5 and 7 are kept separately for each system.
        assertEquals(3, mManager.getDVBTManualSearchParamsBandWidth());
        assertEquals(3, mManager.getDVBTManualSearchParamsMode());
        assertEquals(1, mManager.getDVBTManualSearchParamsType());
        assertEquals(5, mManager.getDVBTManualSearchParamsChannelIndex());
        assertEquals(3, mManager.getDVBCManualSearchParamsMode());
        assertEquals(6875, mManager.getDVBCManualSearchParamsSymbolRate());
        assertEquals(7, mManager.getDVBCManualSearchParamsChannelIndex());
    }

    @Test
    public void serviceCounts() throws Exception {
        TestSupport.reply("Dvb.getNumberOfServices", 0);
        TestSupport.reply("Dvb.getListOfServices", new JSONArray().put(1).put(2).put(3));
        // When Dvb.getNumberOfServices answers 0, the manager counts the entries of
        // Dvb.getListOfServices instead, giving 3; a nonzero count such as 7 is returned as it is.
        assertEquals(3, mManager.getFoundServiceNumber());
        TestSupport.reply("Dvb.getNumberOfServices", 7);
        assertEquals(7, mManager.getFoundServiceNumber());
        TestSupport.reply("Dvb.getCategoryNumberOfServices", new JSONObject().put("total_num", 9)
                .put("atv_num", 0).put("dtv_num", 7).put("radio_num", 2).put("data_num", 0));
        // The category counts fill the array in the order total, atv, dtv, radio, data.
        assertArrayEquals(new int[] {9, 0, 7, 2, 0}, mManager.getCategoryNumberOfServices());
    }

    @Test
    public void operators() throws Exception {
        TestSupport.reply("Dvb.getOperatorsTypeList", new JSONArray().put(new JSONObject()
                .put("operators_name", "Ziggo").put("Networkid", 1000).put("SymbolRate", 6875).put("Freqency", 306000000)));
        TestSupport.reply("Dvb.getOperatorTypeIndex", 2);
        // The operators_name value is read back under "name". getDvbcOperatorParams gives the
        // network id, the symbol rate and the frequency divided by 1000 (306000000 becomes
        // 306000).
        assertEquals("Ziggo", mManager.getDVBCDVBSOperatorTypeDataList(true).get(0).get("name"));
        assertEquals(Collections.singletonList("Ziggo"), mManager.getDVBCOperatorStrDataList());
        assertArrayEquals(new int[] {1000, 6875, 306000}, mManager.getDvbcOperatorParams(0));
        // The boolean chooses the first argument sent: false goes out as 4 and true as 1, followed
        // by the operator type index.
        assertEquals(Arrays.asList("Dvb.getOperatorTypeIndex [4]", "Dvb.setOperatorType [1,3]"), requestsOf(() -> {
            assertEquals(2, mManager.getDVBCDVBSOperatorTypeIndex(false));
            mManager.setDVBCDVBSOperatorType(true, 3);
        }));
    }

    @Test
    public void channelTableOfTheCurrentCountry() {
        setDvbtManualByFrequency(474000);
        assertEquals(Arrays.asList("21,CH21,474000", "22,CH22,482000"), mManager.getChannelTable());
        // Getting the table sends Dvb.getCountry first, so the table request is the second one
        // recorded; each entry is joined as index,name,frequency.
        assertEquals("Dvb.getChannelTable [\"826\",true,true]", mEngine.getRequests().get(1));
    }

    @Test
    public void signalStatus() throws Exception {
        TestSupport.reply("Dvb.getStrengthStatus", 80);
        TestSupport.reply("Dvb.getQualityStatus", 70);
        TestSupport.reply("Dvb.getTvSignalStatus", 1);
        assertEquals(80, mManager.getStrengthStatus());
        assertEquals(70, mManager.getQualityStatus());
        assertEquals(1, mManager.getSignalStatus());
    }

    @Test
    public void conflictingLcns() throws Exception {
        TestSupport.reply("Dvb.getConflictLcn", new JSONArray("[[1,2],[5,6]]"));
        assertEquals("[[1,2],[5,6]]", mManager.getConflictLcn().toString());
    }

    @Test
    public void camPinCode() {
        assertEquals(Collections.singletonList("Dvb.SetPinCodeToCam [\"0000\"]"),
                requestsOf(() -> mManager.setCiCamPinCode("0000")));
    }

    @Test
    public void dvbSource() throws Exception {
        DataMananer stored = new DataMananer(context());
        mManager.setCurrentDvbSource(EnumDVBSourceType.DVB_SOURCE_TYPE_DVBC);
        // Setting DVB-C sends source code 4, sets the service channel type to TYPE_DVB_C and
        // stores DVB-C under tv_dtvkit_system.
        assertEquals("Dvb.SetDvbSource [4]", mEngine.getRequests().get(0));
        assertEquals("TYPE_DVB_C", mService.mChannelType);
        assertEquals("DVB-C", stored.getStringParameters("tv_dtvkit_system"));

        TestSupport.reply("Dvb.GetDvbSource", 1);
        // Reading the source maps the engine's code back to the enum and stores its name as well.
        // Code 1 gives DVB-S, while code 3 matches no enum and gives null.
        assertEquals(EnumDVBSourceType.DVB_SOURCE_TYPE_DVBS, mManager.getCurrentDvbSource());
        assertEquals("DVB-S", stored.getStringParameters("tv_dtvkit_system"));
        TestSupport.reply("Dvb.GetDvbSource", 3);
        assertNull(mManager.getCurrentDvbSource());
    }

    @Test
    public void dvbsServiceTypeFilter() throws Exception {
        // The filter goes out after a leading 1. The value 5 is sent as it is, but 24 is sent as
        // 0.
        assertEquals(Arrays.asList("Dvb.SetFilterServiceTypeInSearch [1,5]", "Dvb.SetFilterServiceTypeInSearch [1,0]"),
                requestsOf(() -> {
                    mManager.setDVBSFilterServiceTypeInSearch(5);
                    mManager.setDVBSFilterServiceTypeInSearch(24);
                }));
        TestSupport.reply("Dvb.GetFilterServiceTypeInSearch", 5);
        assertEquals(5, mManager.getDVBSFilterServiceTypeInSearch());
    }

    @Test
    public void wrappersAndRelease() {
        assertNotNull(mManager.getSatelliteWrapInstance());
        assertEquals(Arrays.asList("0", "3"), mManager.getLnbWrapInstance().getLnbIdList());
        assertEquals(Collections.singletonList("Dvb.releaseDtvDevice []"), requestsOf(mManager::releaseDtvDevice));
        mManager.release();
        // release unbinds the settings service, leaving one unbound connection and none still
        // bound.
        assertEquals(1, shadowOf(context()).getUnboundServiceConnections().size());
        assertTrue(shadowOf(context()).getBoundServiceConnections().isEmpty());

        // getInstance after release gives a manager that binds the service again, counted as one
        // bound connection.
        DtvkitScanManager again = DtvkitScanManager.getInstance(context());
        TestSupport.idle();
        again.stopDVBCScan(true);
        assertEquals(1, shadowOf(context()).getBoundServiceConnections().size());
    }

    @Test
    public void startIsRefusedWhenTheStoredTypeOrModeDoesNotMatch() {
        mManager.setDVBTAutoSearchParams(true, false);
        // With DVB-T auto params stored, each start for another system or mode is refused before
        // any request is made, and the scan state stays 0.
        assertTrue(requestsOf(() -> {
            mManager.startDVBCAutoScan();
            mManager.startDVBTManualScan();
            mManager.startISDBTAutoScan();
            mManager.startDVBSScan();
        }).isEmpty());
        assertEquals(0, mManager.getDVBScanState());
    }

    @Test
    public void rejectedParametersLeaveTheStoredValues() {
        // Only the first call is accepted. The empty operator, the negative DVB-T frequency and
        // the negative DVB-C symbol rate each leave in place the values the first call stored:
        // type 0, mode 1, frequency 306000, QAM mode 2 and NIT state 0.
        setDvbcAuto("Ziggo");
        setDvbcAuto("");
        setDvbtManualByFrequency(-1);
        mManager.setDVBCManualSearchParamsByFrequency(true, true, 314000,
                EnumDVBCManualFrequencyModeParams.DVBC_MANUAL_FREQUENCY_MODE_PARAM_QAM256, -1);
        assertEquals(0, mManager.getDVBScanType());
        assertEquals(1, mManager.getDVBCScanMode());
        assertEquals(306000, mManager.getDVBManualSearchParamsFrequency());
        assertEquals(2, mManager.getDVBCManualSearchParamsMode());
        assertEquals(0, mManager.getDVBNitState(false));
    }

    @Test
    public void channelPositionPastTheTableEndsTheSearch() {
        mManager.setDVBTManualSearchParamsByChannel(true, 5);
        assertEquals(Arrays.asList("Dvbt.finishSearch [false]", "Dvb.getCountry []",
                "Dvb.getChannelTable [\"826\",true,false]", "Dvbt.finishSearch [true]"),
                requestsOf(mManager::startDVBTManualScan));
        assertEquals(0, mManager.getDVBScanState());
    }

    @Test
    public void failedStartEndsTheSearchAndStoresStopped() {
        setDvbtManualByFrequency(474000);
        mManager.setDVBScanState(EnumDVBScanState.DVB_SCAN_STATE_RUNNING);
        // A bandwidth written straight into storage makes this start fail after the opening
        // finishSearch. The manager then finishes with true, stores state 0 even though RUNNING
        // was set, and calls no service method.
        new DataMananer(context()).saveIntParameters("dvbt_band_width", 9);
        assertEquals(Arrays.asList("Dvbt.finishSearch [false]", "Dvbt.finishSearch [true]"),
                requestsOf(mManager::startDVBTManualScan));
        assertEquals(0, mManager.getDVBScanState());
        assertTrue(mService.mCalls.isEmpty());
    }

    @Test
    public void statusSignalsFollowTheScanType() throws Exception {
        setDvbcAuto("Ziggo");
        mManager.startDVBCAutoScan();
        // During a DVB-C scan the DVB-T status signal is ignored, and only DvbcStatusChanged
        // reaches the listener.
        mEngine.sendSignal("DvbtStatusChanged", new JSONObject().put("progress", 50).put("frequency", 474000));
        mEngine.sendSignal("DvbcStatusChanged", new JSONObject().put("progress", 10).put("frequency", 306000));
        assertEquals(Collections.singletonList("[10, 306000]"), mProgress);
    }
}

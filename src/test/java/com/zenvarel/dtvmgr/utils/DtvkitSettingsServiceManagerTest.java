/*
 * Checks the settings service manager as the link between callers and the engine. request forwards
 * a method name with JSON arguments and wraps the reply, registered signal handlers receive engine
 * signals, and the message listener gets the EPG sync messages from updateChannelList. One test
 * reaches the private mListener callback by reflection to feed it raw responses, and two tests
 * check what unBindService does to requests and to the connection.
 */
package com.zenvarel.dtvmgr.utils;

import static com.zenvarel.dtvmgr.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zenvarel.dtvkit.IMGRCallbackListener;
import com.zenvarel.dtvmgr.TestSupport;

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
public class DtvkitSettingsServiceManagerTest {
    private DtvkitGlueClient mEngine;
    private DtvkitSettingsServiceManager mManager;
    private final List<String> mReceived = new ArrayList<String>();
    /**
     * A single handler object shared by the tests, so that registering the same handler twice can
     * be told apart from registering two handlers.
     */
    private final DtvkitGlueClient.SignalHandler mHandler = new DtvkitGlueClient.SignalHandler() {
        @Override
        public void onSignal(String signal, JSONObject data) {
            mReceived.add(signal + " " + data);
        }
    };

    @Before
    public void setUp() throws Exception {
        mEngine = TestSupport.resetEngine();
        TestSupport.installSettingsService();
        mManager = DtvkitSettingsServiceManager.getInstance(context());
        TestSupport.idle();
    }

    @Test
    public void requestsSignalsAndMessagesPassThroughTheService() throws Exception {
        TestSupport.reply("Dvb.getNumberOfServices", 12);
        JSONObject answer = mManager.request("Dvb.getNumberOfServices", new JSONArray().put(1));
        // The engine's reply comes back wrapped under the data key of the returned object.
        assertEquals(12, answer.getInt("data"));
        assertEquals(Collections.singletonList("Dvb.getNumberOfServices [1]"), mEngine.getRequests());

        mManager.registerSignalHandler(mHandler);
        mEngine.sendSignal("DvbtStatusChanged", new JSONObject().put("progress", 5));
        assertEquals(Collections.singletonList("DvbtStatusChanged {\"progress\":5}"), mReceived);

        final List<String> messages = new ArrayList<String>();
        mManager.setMessageListener(new DtvkitSettingsServiceManager.DtvkitSettingListener() {
            @Override
            public void onMessage(String msg) {
                messages.add(msg);
            }
        });
        mManager.updateChannelList();
        assertEquals(Arrays.asList("EPGSYNC_RUNNING", "EPGSYNC_STOPPED"), messages);
    }

    @Test
    public void signalHandlersAreHeldOnceAndNonJsonDataIsDropped() throws Exception {
        mManager.registerSignalHandler(mHandler);
        mManager.registerSignalHandler(mHandler);
        IMGRCallbackListener listener = (IMGRCallbackListener) TestSupport
                .field(DtvkitSettingsServiceManager.class, "mListener").get(mManager);
        listener.onRespond("ONSIGNAL", "OadSwCheckStatus", "not json");
        listener.onRespond("ONSIGNAL", "OadSwCheckStatus", "{}");
        // The handler was registered twice but gets the valid signal only once, and data that is
        // not JSON reaches no handler.
        assertEquals(Collections.singletonList("OadSwCheckStatus {}"), mReceived);

        mManager.unregisterSignalHandler(mHandler);
        listener.onRespond("ONSIGNAL", "OadSwCheckStatus", "{}");
        assertEquals(1, mReceived.size());
    }

    @Test
    public void requestWithoutServiceGivesNull() throws Exception {
        mManager.unBindService();
        TestSupport.reply("Dvb.getNumberOfServices", 12);
        // After unBindService the request gives null and nothing reaches the engine, even though a
        // reply was prepared.
        assertEquals(null, mManager.request("Dvb.getNumberOfServices", null));
        assertEquals(0, mEngine.getRequests().size());
    }

    @Test
    public void bindNotYetConnectedIsReleased() {
        DtvkitSettingsServiceManager.getInstance(context()).unBindService();
        // Calling unBindService on the instance from getInstance records one unbound connection.
        assertEquals(1, shadowOf(context()).getUnboundServiceConnections().size());
    }
}

/*
 * Drives the OAD manager against the test engine from TestSupport. Commands are checked as the
 * request strings the engine recorded, and engine signals are checked as lines that the registered
 * listener appends to mEvents. Every test starts from setUp, which resets the engine, installs the
 * settings service, gets the manager and registers the listener before any signal is sent.
 */
package com.zenvarel.dtvmgr.manager;

import static com.zenvarel.dtvmgr.TestSupport.context;
import static org.junit.Assert.assertEquals;

import com.zenvarel.dtvmgr.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zenvarel.dtvkit.DtvkitGlueClient;

@RunWith(RobolectricTestRunner.class)
public class DtvkitOADManagerTest {
    private DtvkitGlueClient mEngine;
    private DtvkitOADManager mManager;
    /**
     * Holds one line per callback, the callback kind followed by its arguments, so the order and
     * values of delivered events can be compared as a list.
     */
    private final List<String> mEvents = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        mEngine = TestSupport.resetEngine();
        TestSupport.installSettingsService();
        mManager = DtvkitOADManager.getInstance(context());
        TestSupport.idle();
        mManager.registerListener(new DtvkitOADManager.OADListener() {
            @Override
            public void onSwCheckStatus(int progress, int error) {
                mEvents.add("check " + progress + " " + error);
            }

            @Override
            public void onSwDownloadStatus(int progress, int error) {
                mEvents.add("download " + progress + " " + error);
            }

            @Override
            public void onSwUpdateFound(int hwMode, int hwVersion, int swMode, int swVersion) {
                mEvents.add("found " + hwMode + " " + hwVersion + " " + swMode + " " + swVersion);
            }
        });
    }

    @Test
    public void commandsReachTheEngine() {
        mManager.startCheck(DtvkitOADManager.CABLE);
        mManager.stopCheck();
        mManager.startDownload();
        mManager.stopDownload();
        // Each request is recorded as the method name plus its JSON argument array. CABLE is
        // expected to go out as 4, and the other three commands carry a single 0.
        assertEquals(Arrays.asList("Oad.startCheck [4]", "Oad.stopCheck [0]", "Oad.startDownload [0]",
                "Oad.stopDownload [0]"), mEngine.getRequests());
    }

    @Test
    public void eventsReachTheListenerUntilStopMonitor() throws Exception {
        mEngine.sendSignal("OadSwCheckStatus", new JSONObject().put("progress", 100).put("error", 0));
        mEngine.sendSignal("OadSwDownloadStatus", new JSONObject().put("progress", 40).put("error", 2));
        // The lower-case keys hwmode, hwversion, swmode and swversion map to the four
        // onSwUpdateFound arguments in that order, giving "found 1 2 3 4".
        mEngine.sendSignal("OadSwUpdateFound", new JSONObject().put("hwmode", 1).put("hwversion", 2)
                .put("swmode", 3).put("swversion", 4));
        assertEquals(Arrays.asList("check 100 0", "download 40 2", "found 1 2 3 4"), mEvents);

        // After stopMonitor the same check signal must add nothing, so the list stays at the three
        // earlier events.
        mManager.stopMonitor();
        mEngine.sendSignal("OadSwCheckStatus", new JSONObject().put("progress", 100).put("error", 0));
        assertEquals(3, mEvents.size());
    }

    @Test
    public void eventWithMissingKeysReachesNoListener() throws Exception {
        // The error key is left out, so the download callback is expected not to fire at all,
        // rather than firing with a default error.
        mEngine.sendSignal("OadSwDownloadStatus", new JSONObject().put("progress", 40));
        assertEquals(0, mEvents.size());
    }
}

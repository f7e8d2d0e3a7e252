/*
 * Checks the CI+ manager. Engine signals for CAM insert, open, close and remove reach a registered
 * Handler as message codes. The menu and enquiry getters wrap the engine's screen answers, and
 * entering a menu schedules a delayed message. Each signal is followed by idle so its messages are
 * delivered before mEvents is read, and the delayed message can only arrive once idleFor has moved
 * the main looper's clock.
 */
package com.zenvarel.dtvmgr.manager;

import static com.zenvarel.dtvmgr.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvarel.dtvmgr.TestSupport;
import com.zenvarel.dtvmgr.atomic.DtvkitCIPlusAtomic;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zenvarel.dtvkit.DtvkitGlueClient;

@RunWith(RobolectricTestRunner.class)
public class DtvkitCIPlusManagerTest {
    private DtvkitGlueClient mEngine;
    private DtvkitCIPlusManager mManager;
    private final List<Integer> mEvents = new ArrayList<Integer>();
    /**
     * Records each message's what code on the main looper, so the order of events can be compared
     * as a list.
     */
    private final Handler mCallback = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mEvents.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        mEngine = TestSupport.resetEngine();
        mManager = DtvkitCIPlusManager.getInstance(context());
        // resetEngine ran first, so getInstance builds a fresh manager, and every test sees its
        // events through this handler.
        mManager.registerCiCallback(mCallback);
    }

    private void signal(String name) throws Exception {
        mEngine.sendSignal(name, new JSONObject());
        // Delivers the handler messages that the signal queued, before the test reads mEvents.
        TestSupport.idle();
    }

    private void waitForMenuTimeout() {
        // Moves the main looper's clock forward by 3000 ms and runs every message that comes due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }

    @Test
    public void camEventsReachTheHandler() throws Exception {
        signal("CiModuleInsert");
        assertTrue(mManager.isCiCamActive());
        signal("CiOpenModule");
        signal("CiCloseModule");
        signal("CiRemoveModule");
        assertFalse(mManager.isCiCamActive());
        // Insert, open, close and remove arrive as codes 2, 3, 4 and 5. Only insert leaves the CAM
        // active.
        assertEquals(Arrays.asList(2, 3, 4, 5), mEvents);

        assertTrue(mManager.unregisterCiCallback());
        signal("CiModuleInsert");
        // After unregistering, a new insert adds nothing, so the count stays at 4.
        assertEquals(4, mEvents.size());

        mManager.destroy();
        DtvkitCIPlusManager.getInstance(context()).registerCiCallback(mCallback);
        signal("CiModuleInsert");
        // After destroy, a manager from getInstance handles signals again once the callback is
        // registered, and the insert adds one more code 2.
        assertEquals(Arrays.asList(2, 3, 4, 5, 2), mEvents);
    }

    @Test
    public void camNameAndPinCode() throws Exception {
        TestSupport.reply("Dvb.GetCiModuleName", "Conax CAM");
        assertEquals("Conax CAM", mManager.getCIName());
        assertTrue(mManager.setCiCamPinCode("1234"));
        // Index 1 is used because the name request is recorded first. The pin goes out as a JSON
        // string, in quotes.
        assertEquals("Dvb.SetPinCodeToCam [\"1234\"]", mEngine.getRequests().get(1));
    }

    @Test
    public void ciMenu() throws Exception {
        TestSupport.reply("Dvb.enterCiMenu", true);
        TestSupport.reply("Dvb.getCiMenuMode", "MENU_LIST");
        TestSupport.reply("Dvb.getCiMenuScreenTitle", "Main menu");
        TestSupport.reply("Dvb.getCiMenuScreenSubtitle", "Subscription");
        TestSupport.reply("Dvb.getCiMenuScreenBottomText", "Press OK");
        TestSupport.reply("Dvb.getCiMenuScreenNumItems", 2);
        TestSupport.reply("Dvb.getCiMenuScreenItemText", "Status");
        assertTrue(mManager.enterCiMMI());
        waitForMenuTimeout();
        // Entering the menu yields message 1 only after the clock has been moved forward.
        assertEquals(Collections.singletonList(1), mEvents);

        assertEquals(DtvkitCIPlusAtomic.MENU_LIST, mManager.getCiMenuMode());
        // The engine's title text comes back with "CAM ID: " in front of it.
        assertEquals("CAM ID: Main menu", mManager.getCiMmiMenuTitle());
        assertEquals("Subscription", mManager.getCiMmiMenuSubtitle());
        assertEquals("Press OK", mManager.getCiMmiMenuBottom());
        assertEquals(2, mManager.getCiNumMenuItems());
        List<DtvkitCIPlusAtomic.MenuItem> items = mManager.getCiMmiMenuList();
        assertEquals(2, items.size());
        // The same canned text answers every item request. The second item carries number 2, and
        // the log holds an item text request with argument 1.
        assertEquals(2, items.get(1).getItemNum());
        assertEquals("Status", items.get(1).getItemText());
        assertTrue(mManager.setCiMenuAnswer(1));
        assertTrue(mManager.closeCiMMI());
        List<String> requests = mEngine.getRequests();
        assertTrue(requests.contains("Dvb.getCiMenuScreenItemText [1]"));
        // Answering and closing are the last two commands, in that order.
        assertEquals(Arrays.asList("Dvb.setCiMenuResponse [1]", "Dvb.exitCiMenu []"),
                requests.subList(requests.size() - 2, requests.size()));
    }

    @Test
    public void menuTimeoutIsDroppedAfterAModuleSignal() throws Exception {
        TestSupport.reply("Dvb.enterCiMenu", true);
        assertTrue(mManager.enterCiMMI());
        signal("CiOpenModule");
        waitForMenuTimeout();
        // A module signal after entering the menu drops the pending message, so only code 3
        // appears even after 3000 ms.
        assertEquals(Collections.singletonList(3), mEvents);
    }

    @Test
    public void refusedMenuArmsNoTimeout() throws Exception {
        TestSupport.reply("Dvb.enterCiMenu", false);
        // A false answer from enterCiMenu makes enterCiMMI return false, and no delayed message
        // follows.
        assertFalse(mManager.enterCiMMI());
        waitForMenuTimeout();
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void ciEnquiry() throws Exception {
        TestSupport.reply("Dvb.getCiEnquiryScreenText", "Enter PIN");
        TestSupport.reply("Dvb.getCiEnquiryResponseLength", 4);
        TestSupport.reply("Dvb.getCiEnquiryHideResponse", true);
        assertEquals("Enter PIN", mManager.getCiEnquiryText());
        assertEquals(4, mManager.getCiAnsTextLen());
        assertTrue(mManager.readEnquiryHideResponse());
        assertTrue(mManager.setCiEnquireAnswer("0000"));
        // Index 3 follows the three getter requests. The answer goes out quoted, as a JSON string.
        assertEquals("Dvb.setCiEnquiryResponse [\"0000\"]", mEngine.getRequests().get(3));
    }
}

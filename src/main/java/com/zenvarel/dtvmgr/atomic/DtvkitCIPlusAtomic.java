/*
 * Gives one process-wide access point to a CAM module's menus through DtvkitGlueClient. Each
 * request sends a named "Dvb." command with a JSON array of arguments and reads the reply's "data"
 * field. A signal handler registered at construction turns module insert, open, close and remove
 * signals into Messages on one caller-supplied Handler and tracks whether a module is active.
 * enterCiMenu starts a menu session and arms a delayed timeout, which reaches that Handler only if
 * no open, close or remove signal arrives first. Request failures are logged and turned into
 * fallback return values instead of being thrown.
 */
package com.zenvarel.dtvmgr.atomic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DtvkitCIPlusAtomic {
    private static final String TAG = "DtvkitCIPlusAtomic";
    /**
     * Created lazily by getInstance and reset to null by destroy, so the next getInstance builds a
     * fresh instance that registers its signal handler again.
     */
    private static DtvkitCIPlusAtomic mInstance = null;
    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Suppresses the pending menu timeout; enterCiMenu clears it, and the signal handler sets it.
     */
    private boolean signalTriggered = false;

    private boolean isCiModuleActive = false;
    /**
     * Codes 1 to 5 share one namespace because timeout and module-event messages all reach the
     * same callback Handler, which tells them apart by Message.what.
     */
    private final static int CI_MENU_TIMEOUT_MESSAGE = 1;
    private final static  int CI_MODULE_INSERT = 2;
    private final static  int CI_MODULE_OPEN = 3;
    private final static  int CI_MODULE_CLOSE = 4;
    private final static  int CI_MODULE_REMOVE = 5;

    /**
     * Values returned by getCiMenuMode; MENU_NONE is also the result for an unrecognised mode
     * string or a failed request.
     */
    public static final int MENU_NONE = 0;
    public static final int MENU_ENQUIRY = 1;
    public static final int MENU_LIST = 2;

    /**
     * Delay between a successful enterCiMenu and the TimerHandler check.
     */
    private final static int WAIT_CIMENU_TIMEOUT = 3000; // milliseconds
    /**
     * itemNum is the 1-based position assigned by readCiMenuOptions, not the 0-based index sent in
     * the request.
     */
    public static class MenuItem {
        private String itemText;
        private int itemNum;
        public MenuItem(int itemNum, String itemText) {
            this.itemNum = itemNum;
            this.itemText = itemText;
        }
        public String getItemText() {
            return itemText;
        }
        public int getItemNum() {
            return itemNum;
        }
    }
    /**
     * isCiModuleActive becomes true on insert or open and false on remove; close leaves it
     * unchanged. Each signal is forwarded to the callback with its own message code.
     */
    private final DtvkitGlueClient.SignalHandler mSignalHandler = new DtvkitGlueClient.SignalHandler() {
        @Override
        public void onSignal(String signal, JSONObject data) {
                Log.i(TAG, "Ci Menu: OnSignal " + signal);
                // Any signal name other than these four is only logged.
                if (signal.equals("CiModuleInsert")) {
                    isCiModuleActive = true;
                    sendMessage(CI_MODULE_INSERT, 0, "Ci Module is inserted");
                } else if (signal.equals("CiOpenModule")) {
                    isCiModuleActive = true;
                    signalTriggered = true;
                    sendMessage(CI_MODULE_OPEN, 0, "CiOpenModule");
                } else if (signal.equals("CiCloseModule")) {
                    Log.i(TAG, "Ci Menu: Ci Module closed by HOST ");
                    signalTriggered = true;
                    sendMessage(CI_MODULE_CLOSE, 0, "Ci Module closed by HOST");
                } else if (signal.equals("CiRemoveModule")) {
                    isCiModuleActive = false;
                    signalTriggered = true;
                    sendMessage(CI_MODULE_REMOVE, 0, "CiRemoveModule");
                }
        }
    };

    /**
     * Registration happens here, so the handler is live from the first getInstance call until
     * destroy.
     */
    private DtvkitCIPlusAtomic(Context context) {
        mContext = context;
        startListeningForCamSignal();
    }

    /**
     * Double-checked locking: the unsynchronised check skips the lock once the instance exists.
     * The context passed on later calls is ignored while an instance exists.
     */
    public static DtvkitCIPlusAtomic getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DtvkitCIPlusAtomic.class) {
                if (mInstance == null) {
                    mInstance = new DtvkitCIPlusAtomic(context);
                }
            }
        }
        return mInstance;
    }

    private void startListeningForCamSignal() {
        DtvkitGlueClient.getInstance().registerSignalHandler(mSignalHandler, 0);
    }

     private void stopListeningForCamSignal() {
        DtvkitGlueClient.getInstance().unregisterSignalHandler(mSignalHandler);
    }

    /**
     * Replacing a callback first clears messages still queued on the old Handler, so they are not
     * delivered after the switch.
     */
    public void registerCiCallback(Handler cb) {
        Log.d(TAG, "registerCiCallback");
        if (mHandler != null)
            unregisterCiCallback();
        mHandler = cb;
    }

    /**
     * Returns false when no callback was set; otherwise it removes every queued callback and
     * message on that Handler before dropping it.
     */
    public boolean unregisterCiCallback() {
        Log.d(TAG, "unregisterCiCallback");
        if (mHandler == null) {
            return false;
        }
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        return true;
    }

    /**
     * Reads mHandler once into a local so the null check and the send use the same Handler, even
     * if unregisterCiCallback runs in between. Without a callback, events are silently dropped.
     */
    private void sendMessage(int what, int arg1, Object obj) {
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * A new instance is made per enterCiMenu call. It handles only the timeout code and forwards
     * it as a new Message to the current callback.
     */
    private class  TimerHandler extends Handler {
         public TimerHandler() { }
         @Override
         public void handleMessage(Message msg) {
             switch (msg.what) {
                 case CI_MENU_TIMEOUT_MESSAGE:
                    // This flag is set by the open, close and remove signals but not by insert,
                    // and cleared by each enterCiMenu.
                    if (signalTriggered)
                        return;
                    Handler handler = mHandler;
                    if (handler == null) {
                        return;
                    }
                    Message cb = new Message();
                    cb.what = CI_MENU_TIMEOUT_MESSAGE;
                    cb.arg1 = 0;
                    cb.obj = "Ci menu response timeout. Check CAM is inserted";
                    handler.sendMessage(cb);
                   break;
                  default:
                   break;
             }
         }
    }

    /**
     * Unregisters the signal handler before clearing the callback and the singleton, so no further
     * module events reach a callback after this returns.
     */
    public void destroy() {
        Log.i(TAG, "destroy and unregisterSignalHandler");
        stopListeningForCamSignal();
        unregisterCiCallback();
        mInstance = null;
    }

    public boolean isCiCamActive() {
        Log.d(TAG, "isCiCamActive" + isCiModuleActive);
        return isCiModuleActive;
    }

    /**
     * Returns null when the request throws or the reply lacks a string "data" field.
     */
    public String getCIName() {
        String module_name = null;
        JSONArray array_input = new JSONArray();
        try {
            JSONObject jsonObject = DtvkitGlueClient.getInstance().request("Dvb.GetCiModuleName", array_input);
            module_name = jsonObject.getString("data");
            Log.i(TAG, "GetCiModuleName: " + module_name);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return module_name;
        }
        return module_name;
    }

    /**
     * Returns true whether or not the request throws, so the result does not indicate whether the
     * CAM accepted the PIN.
     */
    public boolean setCiCamPinCode(String pincode) {
        JSONArray array_input = new JSONArray();
        array_input.put(pincode);
        try {
            DtvkitGlueClient.getInstance().request("Dvb.SetPinCodeToCam", array_input);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return true;
        }
        return true;
    }

    /**
     * Clears signalTriggered before the request so that only signals arriving after this call
     * cancel its timeout. Example: called at 0 ms, a CiOpenModule signal at 1200 ms sets the flag,
     * and the check at 3000 ms returns without notifying the callback.
     */
    public boolean enterCiMenu() {
        // The no-argument Handler constructor binds to the calling thread's Looper, so the
        // caller's thread must have one, and the timeout runs on that thread.
        TimerHandler mTimerHandler = new TimerHandler();
        JSONArray array_input = new JSONArray();
        boolean response = false;
        signalTriggered = false;
        try {
            JSONObject jsonObject = DtvkitGlueClient.getInstance().request("Dvb.enterCiMenu", array_input);
            response = jsonObject.getBoolean("data");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // A thrown request leaves response false, so a failure is reported the same way as a
        // module that is not detected, and no timeout is armed.
        if (!response) {
            Log.e(TAG, "Ci Module not detected");
        } else {
            mTimerHandler.sendEmptyMessageDelayed(CI_MENU_TIMEOUT_MESSAGE,
                WAIT_CIMENU_TIMEOUT);
        }
        return response;
    }

    public void exitCiMenu() {
        JSONArray array_input = new JSONArray();
        try {
            DtvkitGlueClient.getInstance().request("Dvb.exitCiMenu", array_input);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The mode string is compared exactly; any other value leaves MENU_NONE.
     */
    public int getCiMenuMode() {
        int menuMode = MENU_NONE;
        JSONArray array_input = new JSONArray();
        try {
            JSONObject jsonObject = DtvkitGlueClient.getInstance().request("Dvb.getCiMenuMode", array_input);
            if (jsonObject.getString("data").equals("MENU_ENQUIRY"))
                menuMode = MENU_ENQUIRY;
            else if (jsonObject.getString("data").equals("MENU_LIST"))
                menuMode = MENU_LIST;
            Log.i(TAG, "menuHandler Menu type " + jsonObject.getString("data"));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return menuMode;
    }

    /**
     * Prefixes the returned title with "CAM ID: " and returns null on failure.
     */
    public String readCiMenuTitle() {
        String titleText = null;
        JSONArray array_input = new JSONArray();
        try {
            JSONObject jsonObject = DtvkitGlueClient.getInstance().request("Dvb.getCiMenuScreenTitle", array_input);
            titleText = "CAM ID: " + jsonObject.getString("data");
            Log.i(TAG, "CiMenuTitle: " + titleText);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return titleText;
    }

    /**
     * Returns null when the request or the string lookup fails.
     */
    public String getCiMenuSubtitle() {
        String subtitleText = null;
        JSONArray array_input = new JSONArray();
        try {
            JSONObject jsonObject = DtvkitGlueClient.getInstance().request("Dvb.getCiMenuScreenSubtitle", array_input);
            subtitleText = jsonObject.getString("data");
            Log.i(TAG, "CiMenuTitle: " + subtitleText);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return subtitleText;
    }

    /**
     * Returns 0 on failure, which makes readCiMenuOptions return an empty list.
     */
    public int getCiNumMenuItems() {
        int numItems = 0;
        JSONArray array_input = new JSONArray();
        try {
            JSONObject jsonObject = DtvkitGlueClient.getInstance().request("Dvb.getCiMenuScreenNumItems", array_input);
            numItems = jsonObject.getInt("data");
            Log.i(TAG, "Num menu options: " + Integer.toString(numItems));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return numItems;
    }

    /**
     * One request per item. If any request throws, the loop stops and the items already read are
     * returned. A numItems of 0 or less gives an empty list.
     */
    public ArrayList<MenuItem> readCiMenuOptions(int numItems) {
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        try {
            // Example: numItems 3 requests indices 0, 1 and 2, producing items numbered 1, 2 and
            // 3.
            for (int i = 1; i <= numItems; i++) {
                JSONArray array_input = new JSONArray();
                array_input.put(i - 1);
                JSONObject jsonObject = DtvkitGlueClient.getInstance().request("Dvb.getCiMenuScreenItemText", array_input);
                String optionText = jsonObject.getString("data");
                Log.i(TAG, optionText);
                MenuItem item = new DtvkitCIPlusAtomic.MenuItem(i, optionText);
                menuItems.add(item);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return menuItems;
    }

    /**
     * Passes optionToSelect through unchanged as the single request argument.
     */
    public void selectMenuOption(int optionToSelect) {
        JSONArray array_input = new JSONArray();
        array_input.put(optionToSelect);
        try {
            DtvkitGlueClient.getInstance().request("Dvb.setCiMenuResponse", array_input);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

     /**
      * Returns null on failure.
      */
     public String readCiMenuBottomText() {
        String bottomText = null;
        JSONArray array_input = new JSONArray();
        try
        {
            JSONObject jsonObject = DtvkitGlueClient.getInstance().request("Dvb.getCiMenuScreenBottomText", array_input);
            bottomText = jsonObject.getString("data");
            Log.i(TAG, "CiMenuFooter: " + bottomText);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
            return bottomText;
    }

    /**
     * Returns the literal "Enquiry ERROR" instead of null when the request fails.
     */
    public String readEnquiryText() {
        String enquiryText = "Enquiry ERROR";
        JSONArray array_input = new JSONArray();
        try {
            JSONObject jsonObject = DtvkitGlueClient.getInstance().request("Dvb.getCiEnquiryScreenText", array_input);
            enquiryText = jsonObject.getString("data");
            Log.i(TAG, enquiryText);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return enquiryText;
    }

    /**
     * Returns 0 on failure.
     */
    public int readEnquiryMaxLength() {
        int maxLength = 0;
        JSONArray array_input = new JSONArray();
        try {
            JSONObject jsonObject = DtvkitGlueClient.getInstance().request("Dvb.getCiEnquiryResponseLength", array_input);
            maxLength = jsonObject.getInt("data");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return maxLength;
    }
    /**
     * Returns false on failure.
     */
    public boolean readEnquiryHideResponse() {
        boolean response = false;
        JSONArray array_input = new JSONArray();
        try {
            JSONObject jsonObject = DtvkitGlueClient.getInstance().request("Dvb.getCiEnquiryHideResponse", array_input);
            response = jsonObject.getBoolean("data");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return response;
    }

    /**
     * Like setCiCamPinCode, returns true even when the request throws.
     */
    public boolean sendEnquiryResponse(String response) {
        JSONArray array_input = new JSONArray();
        array_input.put(response);
        try {
            DtvkitGlueClient.getInstance().request("Dvb.setCiEnquiryResponse", array_input);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return true;
        }
        return true;
    }
}

package com.zenvarel.dtvmgr.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zenvarel.dtvmgr.atomic.DtvkitCIPlusAtomic;

import java.util.ArrayList;

public class DtvkitCIPlusManager {
    private static final String TAG = "DtvkitCIPlusManager";
    private static DtvkitCIPlusManager mInstance;
    private DtvkitCIPlusAtomic mDtvkitCIPlusAtomic = null;
    private Context mContext = null;

    private DtvkitCIPlusManager(Context context){
        mContext = context;
        mDtvkitCIPlusAtomic = DtvkitCIPlusAtomic.getInstance(context);
    }

    /**
     * The first caller's context is used to build the atomic instance; contexts passed later are
     * ignored.
     */
    public static DtvkitCIPlusManager getInstance(Context context){
        if (mInstance == null){
            synchronized (DtvkitCIPlusManager.class){
                if (mInstance == null) {
                    mInstance = new DtvkitCIPlusManager(context);
                }
            }
        }
        return mInstance;
    }
    /**
     * Registers a handler to receive events from the Conditional Access module.
     */
    public boolean registerCiCallback(Handler handler) {
        Log.d(TAG, "registerCiCallback");
        mDtvkitCIPlusAtomic.registerCiCallback(handler);
        return true;
    }

    public boolean unregisterCiCallback() {
        Log.d(TAG, "unregisterCiCallback");
        return mDtvkitCIPlusAtomic.unregisterCiCallback();
    }

    public String getCIName() {
        return mDtvkitCIPlusAtomic.getCIName();
    }

    /**
     * Checks whether a CAM is present in the slot
     *
     * @return true if a CAM has been inserted
     *         false if no CAM has been inserted
     */
    public boolean isCiCamActive() {
        return mDtvkitCIPlusAtomic.isCiCamActive();
    }

    public boolean setCiCamPinCode(String code) {
        return mDtvkitCIPlusAtomic.setCiCamPinCode(code);
    }

    public boolean enterCiMMI() {
        return mDtvkitCIPlusAtomic.enterCiMenu();
    }

    /**
     * Always reports true; exitCiMenu gives no result to pass on.
     */
    public boolean closeCiMMI() {
        mDtvkitCIPlusAtomic.exitCiMenu();
        return true;
    }

    /**
     * Retrieves the type of the current CI menu
     *
     * @return menu type as an integer
     */
    public int getCiMenuMode() {
        return mDtvkitCIPlusAtomic.getCiMenuMode();
    }

    /**
     * Retrieves the CI menu title
     *
     * @return string containing the text
     */
    public String getCiMmiMenuTitle() {
        return mDtvkitCIPlusAtomic.readCiMenuTitle();
    }

    /**
     * Retrieves the CI menu subtitle
     *
     * @return string containing the text
     */
    public String getCiMmiMenuSubtitle() {
        return mDtvkitCIPlusAtomic.getCiMenuSubtitle();
    }

    /**
     * Reads the number of menu options from the CI dialog
     *
     * @return Number of menu options
     */
    public int getCiNumMenuItems() {
        return mDtvkitCIPlusAtomic.getCiNumMenuItems();
    }

    /**
     * Reads the menu options of the CI dialog
     *
     * @return {@link ArrayList} of {@link DtvkitCIPlusAtomic.MenuItem}
     */
    public ArrayList<DtvkitCIPlusAtomic.MenuItem> getCiMmiMenuList() {
        // The option count is fetched right before the read, so the list length matches the count
        // at that moment.
        return mDtvkitCIPlusAtomic.readCiMenuOptions(getCiNumMenuItems());
    }

    public String getCiMmiMenuBottom() {
        return mDtvkitCIPlusAtomic.readCiMenuBottomText();
    }

    /**
     * Always reports true; selectMenuOption gives no result to pass on.
     */
    public boolean setCiMenuAnswer(int choice) {
        mDtvkitCIPlusAtomic.selectMenuOption(choice);
        return true;
    }

    public String getCiEnquiryText() {
        return mDtvkitCIPlusAtomic.readEnquiryText();
    }

    /**
     * The maximum answer length accepted by the enquiry dialog, for limiting input before
     * setCiEnquireAnswer.
     */
    public int getCiAnsTextLen() {
        return mDtvkitCIPlusAtomic.readEnquiryMaxLength();
    }

    public boolean readEnquiryHideResponse() {
        return mDtvkitCIPlusAtomic.readEnquiryHideResponse();
    }

    /**
    * Sets CI enquiry input data
    *
    * @param answer user input sent as the enquiry response
    */
    public boolean setCiEnquireAnswer(String answer) {
        return mDtvkitCIPlusAtomic.sendEnquiryResponse(answer);
    }

    /***********************stubs returning fixed values************************/

    public int getCiHostQuietTuneStatus() {
        return 0;
    }

    /**
     * Checks whether a CAM card is inserted
     *
     * @return always false
     */
    public boolean getCiCamCardPluginStatus() {
        // Use isCiCamActive to detect an inserted CAM; this always answers false.
        return false;
    }

    public boolean resetCiPlusStatus() {
        return false;
    }

    public int getCiMMIId() {
        return 0;
    }

    public boolean setCiMMICloseDone() {
        return false;
    }

    public int getCiMenuListId() {
        return 0;
    }

    public int getCiEnquireID() {
        return 0;
    }


    /**
     * The singleton reference is cleared, so a later getInstance builds a new manager that listens
     * again.
     */
    public void destroy() {
        mDtvkitCIPlusAtomic.destroy();
        mInstance = null;
    }
}

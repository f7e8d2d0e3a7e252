/*
 * Holds one shared controller that passes each settings call straight to a
 * DtvkitSettingsServiceManager, which it gets once when the controller is built. Callers get the
 * controller through getInstance, read or change audio, subtitle, storage, hearing-impaired,
 * custom and recording settings, and call unBindService when they are done. unBindService also
 * clears the shared instance, so the next getInstance builds a new controller and asks for the
 * manager again. HbbTV settings go through a separate HbbtvSettingManager that uses this
 * controller's manager.
 */
package com.zenvarel.dtvmgr.settings;

import android.content.Context;

import com.zenvarel.dtvmgr.utils.DtvkitSettingsServiceManager;

import java.util.List;

public class DtvKitController {
    private static final String TAG = "DtvKitController";

    /**
     * The context given to the getInstance call that built this controller; contexts passed to
     * later calls are not used.
     */
    private Context mContext = null;
    private DtvkitSettingsServiceManager mDtvkitSettingsServiceManager = null;
    /**
     * Set by getInstance and cleared by unBindService, so at most one controller is handed out
     * between those two calls.
     */
    private static DtvKitController mInstance = null;

    private DtvKitController(Context context) {
        mContext = context;
        mDtvkitSettingsServiceManager = DtvkitSettingsServiceManager
                .getInstance(mContext);
    }

    /**
     * Checks for null once before locking and again inside the lock, so two threads racing here
     * build only one controller; the context argument is only used when a new controller is built.
     */
    public static DtvKitController getInstance(Context context) {
        if (null == mInstance) {
            synchronized (DtvKitController.class) {
                if (null == mInstance) {
                    mInstance = new DtvKitController(context);
                }
            }
        }

        return mInstance;
    }

    public int getCurrentMainAudioLanguageId() {
        return mDtvkitSettingsServiceManager.getCurrentMainAudioLanguageId();
    }

    public int getCurrentSecondAudioLanguageId() {
        return mDtvkitSettingsServiceManager.getCurrentSecondAudioLanguageId();
    }

    public int getCurrentMainSubtitleLanguageId() {
        return mDtvkitSettingsServiceManager.getCurrentMainSubtitleLanguageId();
    }

    public int getCurrentSecondSubtitleLanguageId() {
        return mDtvkitSettingsServiceManager.getCurrentSecondSubtitleLanguageId();
    }

    public List<String> getCurrentLangNameList() {
        return mDtvkitSettingsServiceManager.getCurrentLangNameList();
    }

    public List<String> getCurrentSecondLangNameList() {
        return mDtvkitSettingsServiceManager.getCurrentSecondLangNameList();
    }

    public void setPrimaryAudioLangByPosition(int pos) {
        mDtvkitSettingsServiceManager.setPrimaryAudioLangByPosition(pos);
    }

    public void setSecondaryAudioLangByPosition(int pos) {
        mDtvkitSettingsServiceManager.setSecondaryAudioLangByPosition(pos);
    }

    public void setPrimarySubtitleLangByPosition(int pos) {
        mDtvkitSettingsServiceManager.setPrimarySubtitleLangByPosition(pos);
    }

    public void setSecondarySubtitleLangByPosition(int pos) {
        mDtvkitSettingsServiceManager.setSecondarySubtitleLangByPosition(pos);
    }

    public String getStoragePath(){
        return mDtvkitSettingsServiceManager.getStoragePath();
    }

    public void setStoragePath(final String path){
        mDtvkitSettingsServiceManager.setStoragePath(path);
    }

    public boolean getHearingImpairedSwitchStatus() {
        return mDtvkitSettingsServiceManager.getHearingImpairedSwitchStatus();
    }

    public void setHearingImpairedSwitchStatus(boolean isOn) {
        mDtvkitSettingsServiceManager.setHearingImpairedSwitchStatus(isOn);
    }

    public void setCustomParameter(String name, String value) {
        mDtvkitSettingsServiceManager.setCustomParameter(name, value);
    }

    public String getCustomParameter(String name, String defaultValue) {
        return mDtvkitSettingsServiceManager.getCustomParameter(name, defaultValue);
    }

    /**
     * Clearing the instance after unbinding means the next getInstance builds a new controller
     * instead of returning one whose manager was unbound; HbbtvSettingManager objects made earlier
     * still keep the old manager.
     */
    public void unBindService() {
        mDtvkitSettingsServiceManager.unBindService();
        mInstance = null;
    }

    /**
     * Builds a new object on each call rather than caching one; every such object uses this
     * controller's manager, so they all read and change the same HbbTV settings.
     */
    public HbbtvSettingManager getHbbtvSettingManager(){
        return new HbbtvSettingManager(mContext, mDtvkitSettingsServiceManager);
    }

    public void renameRecord(String filePath, String newTitle) {
        mDtvkitSettingsServiceManager.renameRecord(filePath, newTitle);
    }
}

/*
 * Binds the settings service inside Robolectric, then drives one DVB-T auto scan through
 * DtvkitScanManager. It registers a listener, sets the search parameters, starts the scan, pushes
 * one status signal from the engine client and stops the scan. Afterwards it prints each request
 * the engine client recorded, and the EPG sync state. The service is bound before the manager is
 * created, and the main looper is idled before the listener and scan calls, so any work the
 * manager posted to the main looper has run by then.
 */
package com.zenvarel.dtvmgr.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zenvarel.dtvkit.inputsource.service.DtvkitSettingService;
import com.zenvarel.dtvmgr.manager.DtvkitScanManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenvarel.dtvkit.DtvkitGlueClient;

/**
 * A TV settings screen running a DVB-T auto scan. Robolectric plays the host: it installs the
 * settings service stand-in, and the engine stand-in sends the scan's progress.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {
    @Test
    public void dvbtAutoScan() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("com.zenvarel.dtvkit.inputsource",
                DtvkitSettingService.class.getName());
        // The package manager has to know the component before a bind to it can resolve.
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(name);
        DtvkitSettingService service = Robolectric.setupService(DtvkitSettingService.class);
        // Any bind with an Intent naming this component receives the binder of the service created
        // above.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, service.onBind(null));

        DtvkitScanManager scanManager = DtvkitScanManager.getInstance(context);
        shadowOf(Looper.getMainLooper()).idle();
        scanManager.setOnScanSearchListener(new DtvkitScanManager.NotifyScanSearchListener() {
            @Override
            public void onSearchProcessListener(int[] arrayData) {
                System.out.println("progress, frequency: " + Arrays.toString(arrayData));
            }

            @Override
            public void onEPGSyncJobListener(String message) {
                System.out.println("EPG sync: " + message);
            }
        });
        scanManager.setDVBTAutoSearchParams(true, false);
        scanManager.startDVBTAutoScan();
        // This engine signal, with progress 50 and frequency 474000, arrives between start and
        // stop while the listener is set.
        DtvkitGlueClient.getInstance().sendSignal("DvbtStatusChanged",
                new JSONObject().put("progress", 50).put("frequency", 474000));
        scanManager.stopDVBTScan(true);

        // Prints each command the manager sent to the engine client, as the client recorded it.
        for (String request : DtvkitGlueClient.getInstance().getRequests()) {
            System.out.println("engine got: " + request);
        }
        System.out.println("EPG sync state: " + scanManager.getDVBEPGSyncJobState());
    }
}

/*
 * Shared setup for the Robolectric tests. resetEngine nulls each listed singleton's mInstance and
 * empties the engine client's requests, replies and handlers, so each test starts from a fresh
 * manager and an empty request log. installSettingsService binds the settings service the same way
 * ScanExample does. reply and entries build the {"data": ...} answers and the {"name", "id"} lists
 * that the atomics read.
 */
package com.zenvarel.dtvmgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zenvarel.dtvkit.inputsource.service.DtvkitSettingService;
import com.zenvarel.dtvmgr.atomic.DtvkitCIPlusAtomic;
import com.zenvarel.dtvmgr.atomic.ScanManagerAtomic;
import com.zenvarel.dtvmgr.atomic.TvAudioAtomic;
import com.zenvarel.dtvmgr.manager.DtvTvAudioManager;
import com.zenvarel.dtvmgr.manager.DtvkitCIPlusManager;
import com.zenvarel.dtvmgr.manager.DtvkitOADManager;
import com.zenvarel.dtvmgr.manager.DtvkitScanManager;
import com.zenvarel.dtvmgr.settings.DtvKitController;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.zenvarel.dtvkit.DtvkitGlueClient;

/**
 * Robolectric keeps static fields between tests: this clears the singletons and the engine
 * stand-in's requests, replies and handlers, and installs the settings service as a host would.
 */
public final class TestSupport {
    /**
     * Each class here must declare a static field named mInstance, or resetEngine throws
     * NoSuchFieldException. A singleton not listed here keeps its instance across tests.
     */
    private static final Class<?>[] SINGLETONS = {DtvKitController.class, DtvkitCIPlusAtomic.class,
            DtvkitCIPlusManager.class, DtvkitOADManager.class, TvAudioAtomic.class, DtvTvAudioManager.class,
            ScanManagerAtomic.class, DtvkitScanManager.class};

    public static DtvkitGlueClient resetEngine() throws Exception {
        for (Class<?> singleton : SINGLETONS) {
            // The field is static, so the target argument is null and is ignored.
            field(singleton, "mInstance").set(null, null);
        }
        // The engine client instance is kept and only its collections are emptied. Each of the
        // three fields must hold a Map or a Collection, or the cast throws ClassCastException.
        DtvkitGlueClient engine = DtvkitGlueClient.getInstance();
        for (String name : new String[] {"mRequests", "mReplies", "mHandlers"}) {
            Object value = field(DtvkitGlueClient.class, name).get(engine);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((Collection<?>) value).clear();
            }
        }
        return engine;
    }

    public static Field field(Class<?> owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones.
        // setAccessible lets private fields be read and written.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static DtvkitSettingService installSettingsService() {
        ComponentName name = new ComponentName("com.zenvarel.dtvkit.inputsource",
                DtvkitSettingService.class.getName());
        shadowOf(context().getPackageManager()).addServiceIfNotPresent(name);
        DtvkitSettingService service = Robolectric.setupService(DtvkitSettingService.class);
        shadowOf(context()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, service.onBind(null));
        return service;
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void reply(String method, Object data) throws Exception {
        // The engine client will answer method with {"data": data}. For example,
        // reply("Dvb.getCountry", 276) makes requestInt return 276.
        DtvkitGlueClient.getInstance().setReply(method, new JSONObject().put("data", data));
    }

    /** An engine list of {"name", "id"} entries from name, id pairs. */
    public static JSONArray entries(Object... nameIdPairs) throws Exception {
        JSONArray list = new JSONArray();
        // Arguments are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException
        // at the last name. entries("English", 10) gives [{"name":"English","id":10}].
        for (int i = 0; i < nameIdPairs.length; i += 2) {
            list.put(new JSONObject().put("name", nameIdPairs[i]).put("id", nameIdPairs[i + 1]));
        }
        return list;
    }
}

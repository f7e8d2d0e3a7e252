/*
 * Stand-in for the DTVKit engine's client, the device stack that the TV's firmware provides.
 * It is not the engine: it keeps the requests it gets, answers each with the reply set for that
 * method, and sends the signals that its caller asks it to send to the registered handlers.
 */
package org.zenvarel.dtvkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DtvkitGlueClient {
    private static DtvkitGlueClient mSingleton = null;
    private final List<String> mRequests = new ArrayList<String>();
    private final Map<String, JSONObject> mReplies = new HashMap<String, JSONObject>();
    private final List<SignalHandler> mHandlers = new ArrayList<SignalHandler>();

    public interface SignalHandler {
        void onSignal(String signal, JSONObject data);
    }

    public static synchronized DtvkitGlueClient getInstance() {
        if (mSingleton == null) {
            mSingleton = new DtvkitGlueClient();
        }
        return mSingleton;
    }

    /**
     * Keeps the request as "method args" and answers with the reply last set for the method, or
     * null when none was set.
     */
    public synchronized JSONObject request(String method, JSONArray args) throws Exception {
        mRequests.add(method + " " + args);
        return mReplies.get(method);
    }

    public void registerSignalHandler(SignalHandler handler) {
        registerSignalHandler(handler, 0);
    }

    /**
     * The priority is not used here; a handler is held once however often it is registered.
     */
    public synchronized void registerSignalHandler(SignalHandler handler, int priority) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public synchronized void unregisterSignalHandler(SignalHandler handler) {
        mHandlers.remove(handler);
    }

    /* The engine's side, for the example and the tests. */

    public synchronized List<String> getRequests() {
        return new ArrayList<String>(mRequests);
    }

    public synchronized void setReply(String method, JSONObject reply) {
        mReplies.put(method, reply);
    }

    public void sendSignal(String signal, JSONObject data) {
        List<SignalHandler> handlers;
        synchronized (this) {
            handlers = new ArrayList<SignalHandler>(mHandlers);
        }
        for (SignalHandler handler : handlers) {
            handler.onSignal(signal, data);
        }
    }
}

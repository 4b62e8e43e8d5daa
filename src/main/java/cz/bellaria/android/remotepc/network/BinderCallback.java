package cz.bellaria.android.remotepc.network;

import org.json.JSONObject;

/**
 * Callback from binder to Activity.
 */
public interface BinderCallback {

    void onReceive(JSONObject json);

}

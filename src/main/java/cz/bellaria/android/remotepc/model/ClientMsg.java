/*
 * Assembles a flat JSON object from key/value pairs through a builder and renders it as a string.
 * The builder collects entries in a HashMap, so the rendered key order need not follow the append
 * order. Appending an existing key replaces its earlier value.
 */
package cz.bellaria.android.remotepc.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ClientMsg {

    private final JSONObject json;


    private ClientMsg(MsgBuilder msgBuilder) {
        this.json = new JSONObject(msgBuilder.map);
    }

    @Override
    public String toString() {
        return this.json.toString();
    }


    public static class MsgBuilder {

        private static final String BASE_KEY = "cmd";

        private Map<String, Object> map;


        public MsgBuilder() {
            this.map = new HashMap<>();
        }

        public MsgBuilder append(Object jsonContent) {
            return append(BASE_KEY, jsonContent);
        }

        @SuppressWarnings("WeakerAccess")
        public MsgBuilder append(String key, Object jsonContent) {
            this.map.put(key, jsonContent);
            return this;
        }

        /**
         * Overload choice matters: append("code", 10) binds to the two-argument method and stores
         * 10, while append("screenSize", 1080, 1920) falls through to this varargs form and stores
         * [1080,1920]. A single argument goes to the "cmd" key.
         */
        public MsgBuilder append(String key, Object... jsonContentArray) {
            JSONArray array = new JSONArray();
            for (int arrayIndex = 0; arrayIndex < jsonContentArray.length; arrayIndex++) {
                array.put(jsonContentArray[arrayIndex]);
            }
            this.map.put(key, array);
            return this;
        }

        public ClientMsg build() {
            return new ClientMsg(this);
        }

    }

}

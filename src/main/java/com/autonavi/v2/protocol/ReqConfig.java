/*
 * A GET request that signs device details, sends them as parameters and stores the interval from a
 * successful reply in shared preferences. The constructor builds every parameter and the signature
 * at once. The device identifier is therefore read when the object is made, which needs
 * RequestManager.init to have run.
 */
package com.autonavi.v2.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.autonavi.minimap.util.MD5Util;
import com.autonavi.server.aos.serverkey;
import com.autonavi.v2.common.Util;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class ReqConfig extends BaseRequest {
    private static final String URL = "http://sns.amap.com/ws/nlp/nlp_check?";

    private ReqConfig() {
        final String channel = "nlp";
        final String manufacture = Build.MANUFACTURER;
        final String device = Build.DEVICE;
        final String diu = Util.getIMEI(RequestManager.getAppContext());
        final String invoke_source = "nlp";
        final String key = "YOUR_SIGN_KEY";

        // The signed text is channel, manufacturer, device, device id and invoke_source joined
        // without separators, then "@" and the key. A null part appears here as "null" because
        // StringBuilder appends it that way.
        String toSign = new StringBuilder().append(channel)
                .append(manufacture).append(device).append(diu)
                .append(invoke_source).append("@").append(key).toString();

        String sign = null;
        // If UTF-8 were unsupported, the upper-case MD5 hex digest of the same text is used
        // instead. Either way the value is upper-cased again before it is stored.
        try {
            sign = serverkey.sign(toSign.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sign = MD5Util.hexdigest(toSign).toUpperCase(Locale.US);
        }

        // Empty values, such as a missing device id, are skipped by addParams, so those names are
        // then absent from the request.
        addParams("from", "Unknown");
        addParams("channel", channel);
        addParams("sign", sign.toUpperCase(Locale.US));
        addParams("invoke_source", invoke_source);
        addParams("manufacture", manufacture);
        addParams("diu", diu);
        addParams("device", device);

        setMethod("GET");
    }

    @Override
    public String getType() {
        return "ReqConfig";
    }

    @Override
    public String getUrl() {
        return URL;
    }

    @Override
    public void dealBusinessData(String content) {
        try {
            // Any JSON parse error is swallowed, leaving the stored preference as it was.
            JSONObject jo = new JSONObject(content);
            // 是否成功返回
            boolean result = jo.optBoolean("result");
            if (result) {
                // optInt yields 0 when interval is missing or not numeric, and that 0 is still
                // written. commit writes synchronously on the calling thread.
                int interval = jo.optInt("interval");
                int enable = jo.optInt("enable");
                SharedPreferences sharedpreferences = RequestManager
                        .getAppContext().getSharedPreferences(
                                "configurer_shared_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("interval", interval);
                editor.commit();
                if (enable == 1) {
                    if (jo.has("data")) {
                    }
                }
            }
        } catch (JSONException e) {
        }
    }
}

/*
 * Decodes a Base64 server reply into JSON and sends it to onData or onFailure depending on its
 * error field.
 */
package com.dalreno.sdk.http;

import com.dalreno.sdk.utils.Encrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解码服务器应答：error 为 "0" 时交出 data，否则以错误码回调 onFailure
 */
public abstract class JsonCallBack implements HttpCallBackInterface {
    @Override
    public void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(Encrypt.decode(result));
            // A missing error key reads as an empty string, which also counts as a failure.
            if (!json.optString("error").equals("0")) {
                onFailure(json.optString("error"));
                return;
            }
            JSONObject data = json.optJSONObject("data");
            // Subclasses get a non-null object, which is empty when data is absent.
            onData(data == null ? new JSONObject() : data);
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            // Bad Base64, bad JSON, or a JSONException thrown by onData all end here with an empty
            // error code.
            onFailure("");
        }
    }

    public abstract void onData(JSONObject data) throws JSONException;
}

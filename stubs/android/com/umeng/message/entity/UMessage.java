// Stand-in for the UMeng push SDK's message: reads extra, ticker, title and text from the push JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

    public Map<String, String> extra;
    public String ticker, title, text;

    public UMessage(JSONObject json) {
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            extra = new HashMap<>();
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, extras.optString(key));
            }
        }
        ticker = json.optString("ticker");
        title = json.optString("title");
        text = json.optString("text");
    }
}

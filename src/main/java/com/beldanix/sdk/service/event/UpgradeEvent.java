package com.beldanix.sdk.service.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app or page upgrade that the page is told of through UPGRADE_MESSAGE; null fields are left
 * out of the message.
 */
public class UpgradeEvent {
    private final String type;
    private final String version;
    /**
     * Boxed so that an unset force can be null and left out.
     */
    private final Boolean force;
    private final String desc;
    private final String url;
    private final String future;

    public UpgradeEvent(String type, String version, Boolean force, String desc, String url, String future) {
        this.type = type;
        this.version = version;
        this.force = force;
        this.desc = desc;
        this.url = url;
        this.future = future;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put removes a key whose value is null, which is how null fields stay out.
        json.put("type", type);
        json.put("version", version);
        json.put("force", force);
        json.put("desc", desc);
        json.put("url", url);
        json.put("future", future);
        return json;
    }
}

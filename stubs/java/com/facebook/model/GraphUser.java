/* Stand-in for the Facebook SDK (not served by any registry): a signed-in user's profile fields. */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
    private final JSONObject json;

    public GraphUser(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return get("id");
    }

    public String getName() {
        return get("name");
    }

    public String getUsername() {
        return get("username");
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }

    private String get(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}

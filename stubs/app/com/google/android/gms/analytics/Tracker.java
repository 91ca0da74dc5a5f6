// Stand-in for Google Analytics' tracker (a cloud service, not rebuilt): keeps the hits sent, each
// with the tracking id and the current screen name. a/b/c(boolean) keep the names the app calls,
// whose meaning can't be told; they are kept as flags.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final boolean[] flags = new boolean[3];
    private String screenName;
    private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(boolean enabled) {
        flags[0] = enabled;
    }

    public void b(boolean enabled) {
        flags[1] = enabled;
    }

    public void c(boolean enabled) {
        flags[2] = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        sentHits.add(hit);
    }

    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}

// Stand-in for Unity Ads' MetaData: keeps the entries it is given; commit() logs them.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {}

    public void set(String key, Object value) {
        entries.put(key, value);
    }

    public void commit() {
        Log.i("MetaData", "Committed " + entries);
    }
}

/*
 * Callback for network results: an error with a message, or the parsed profiles.
 */
package com.evberel.instazoom;

import com.android.volley.VolleyError;

import java.util.List;

public interface VolleyResponseListener {
    void onError(VolleyError volleyError,String message);
    void onResponseProfile(List<Profile> list);
}

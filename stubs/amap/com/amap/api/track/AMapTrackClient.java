// Stand-in for the AMap track SDK (com.amap.api.track.AMapTrackClient): only declared by the app, never used.
package com.amap.api.track;

import android.content.Context;

public class AMapTrackClient {
    public AMapTrackClient(Context context) {
    }
}

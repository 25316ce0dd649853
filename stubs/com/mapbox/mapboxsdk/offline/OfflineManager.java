package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox SDK's OfflineManager: creates, lists and keeps the offline regions for
 * as long as the process lives. Its callbacks come on the main thread.
 */
public class OfflineManager {

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /** The most tiles a region may hold; none unless setOfflineMapboxTileCountLimit sets one. */
    static long tileCountLimit = Long.MAX_VALUE;
    static final List<OfflineRegion> REGIONS = new ArrayList<>();
    private static final OfflineManager INSTANCE = new OfflineManager();

    public static OfflineManager getInstance(Context context) {
        return INSTANCE;
    }

    public void createOfflineRegion(OfflineTilePyramidRegionDefinition definition, byte[] metadata, final CreateOfflineRegionCallback callback) {
        final OfflineRegion region = new OfflineRegion(definition);
        REGIONS.add(region);
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onCreate(region);
            }
        });
    }

    public void setOfflineMapboxTileCountLimit(long limit) {
        tileCountLimit = limit;
    }

    public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onList(REGIONS.toArray(new OfflineRegion[REGIONS.size()]));
            }
        });
    }
}

package com.mapbox.mapboxsdk.offline;

/**
 * Stand-in for the Mapbox SDK's OfflineRegion: a saved region whose download, once active,
 * reports its progress to the observer in a few steps on the main thread, up to complete, or
 * reports the tile limit when the region holds more tiles than OfflineManager allows.
 * Nothing is fetched.
 */
public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;
    private static final int STEPS = 4;

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }

    private final long requiredCount;
    private OfflineRegionObserver observer;
    private int state = STATE_INACTIVE;
    private int step;

    private final Runnable nextStep = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_ACTIVE || step == STEPS)
                return;
            if (requiredCount > OfflineManager.tileCountLimit) {
                // The download stops at the limit, as the SDK's does.
                state = STATE_INACTIVE;
                if (observer != null)
                    observer.mapboxTileCountLimitExceeded(OfflineManager.tileCountLimit);
                return;
            }
            step++;
            if (observer != null)
                observer.onStatusChanged(new OfflineRegionStatus(requiredCount * step / STEPS, requiredCount));
            if (step < STEPS)
                OfflineManager.HANDLER.post(this);
        }
    };

    OfflineRegion(OfflineTilePyramidRegionDefinition definition) {
        requiredCount = definition.tileCount();
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    public void setDownloadState(int state) {
        this.state = state;
        OfflineManager.HANDLER.removeCallbacks(nextStep);
        if (state == STATE_ACTIVE)
            OfflineManager.HANDLER.post(nextStep);
    }

    public void delete(final OfflineRegionDeleteCallback callback) {
        setDownloadState(STATE_INACTIVE);
        OfflineManager.REGIONS.remove(this);
        OfflineManager.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onDelete();
            }
        });
    }
}

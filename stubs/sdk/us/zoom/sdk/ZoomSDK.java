// Stand-in for the Zoom meeting SDK (us.zoom.sdk), which no registry serves: only the members the app
// calls. Meetings are a host service that can't be had here, so joining only reports a status.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The SDK's entry point: initialised once with an app key and secret or a JWT, then hands out the
 * meeting service.
 */
public class ZoomSDK {

    private static final ZoomSDK INSTANCE = new ZoomSDK();

    private boolean initialized = false;
    private final MeetingService meetingService = new MeetingService();

    public static ZoomSDK getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Reports the result to the listener on the main thread: 0 with a JWT or a key and secret,
     * ZoomError.ZOOM_ERROR_INVALID_ARGUMENTS (1) without them.
     */
    public void initialize(Context context, final ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        final boolean valid = !TextUtils.isEmpty(params.jwtToken)
                || (!TextUtils.isEmpty(params.appKey) && !TextUtils.isEmpty(params.appSecret));
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = valid;
            listener.onZoomSDKInitializeResult(valid ? 0 : 1, 0);
        });
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }
}

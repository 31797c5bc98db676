// Stand-in for the Zoom meeting SDK (us.zoom.sdk), which no registry serves: only the members the app
// calls. Meetings are a host service that can't be had here, so joining only reports a status.
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);

    void onZoomAuthIdentityExpired();
}

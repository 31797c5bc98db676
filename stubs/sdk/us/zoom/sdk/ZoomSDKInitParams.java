// Stand-in for the Zoom meeting SDK (us.zoom.sdk), which no registry serves: only the members the app
// calls. Meetings are a host service that can't be had here, so joining only reports a status.
package us.zoom.sdk;

public class ZoomSDKInitParams {
    public String jwtToken;
    public String appKey;
    public String appSecret;
    public String domain;
}

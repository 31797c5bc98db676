// Stand-in for the Zoom meeting SDK (us.zoom.sdk), which no registry serves: only the members the app
// calls. Meetings are a host service that can't be had here, so joining only reports a status.
package us.zoom.sdk;

public interface MeetingServiceListener {
    void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode);
}

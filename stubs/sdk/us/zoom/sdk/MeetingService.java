// Stand-in for the Zoom meeting SDK (us.zoom.sdk), which no registry serves: only the members the app
// calls. Meetings are a host service that can't be had here, so joining only reports a status.
package us.zoom.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins meetings. With no meeting host here, a join with a meeting number reports connecting and
 * then in-meeting to the listeners; one without reports failed with error 1 (invalid arguments).
 */
public class MeetingService {

    private final List<MeetingServiceListener> listeners = new ArrayList<>();

    public void addListener(MeetingServiceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /**
     * Returns MeetingError.MEETING_ERROR_SUCCESS (0) or MEETING_ERROR_INVALID_ARGUMENTS (1).
     */
    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        if (TextUtils.isEmpty(params.meetingNo)) {
            report(MeetingStatus.MEETING_STATUS_FAILED, 1);
            return 1;
        }
        report(MeetingStatus.MEETING_STATUS_CONNECTING, 0);
        report(MeetingStatus.MEETING_STATUS_INMEETING, 0);
        return 0;
    }

    private void report(MeetingStatus status, int errorCode) {
        for (MeetingServiceListener listener : new ArrayList<>(listeners)) {
            listener.onMeetingStatusChanged(status, errorCode, 0);
        }
    }
}

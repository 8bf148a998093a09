package app.analytics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import vo.l_2;

/**
 * Receives events with a JSONObject payload. MapEventListener is the Map-based counterpart.
 */
public interface TrackEventListener {


    /** Called when a tracking event is posted.
     *
     * @param eventName the event name
     * @param params extra key/value info
     */
    void onTrackEvent(@NotNull String eventName, @l_2 JSONObject params);

}

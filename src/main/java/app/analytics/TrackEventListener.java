package app.analytics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import org.jetbrains.annotations.Nullable;

/**
 * Receives events with a JSONObject payload. MapEventListener is the Map-based counterpart.
 */
public interface TrackEventListener {


    /** Called when a tracking event is posted.
     *
     * @param eventName the event name
     * @param params extra key/value info
     */
    void onTrackEvent(@NotNull String eventName, @Nullable JSONObject params);

}

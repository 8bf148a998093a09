package app.analytics;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import vo.l_2;

/**
 * Same callback shape as TrackEventListener, but the parameters arrive as a Map.
 */
public interface MapEventListener {


    /** Called when a tracking event is posted.
     *
     * @param eventName the event name
     * @param params extra key/value info
     */
    void trackEvent(@NotNull String eventName, @l_2 Map<String, ? extends Object> params);



}

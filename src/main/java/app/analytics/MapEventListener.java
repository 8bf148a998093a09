package app.analytics;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

/**
 * Same callback shape as TrackEventListener, but the parameters arrive as a Map.
 */
public interface MapEventListener {


    /** Called when a tracking event is posted.
     *
     * @param eventName the event name
     * @param params extra key/value info
     */
    void trackEvent(@NotNull String eventName, @Nullable Map<String, ? extends Object> params);



}

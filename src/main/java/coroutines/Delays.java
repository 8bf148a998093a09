package coroutines;

/**
 * Delay times of the select copy's timeout clause (written from its caller, SelectTimeouts.onTimeout).
 */
public final class Delays {
    private Delays() {
    }

    /** The time a timeout of timeMillis waits, in milliseconds: a negative one waits none. */
    public static long toDelayTime(long timeMillis) {
        return Math.max(0L, timeMillis);
    }
}

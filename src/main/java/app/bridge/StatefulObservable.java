package app.bridge;

import org.jetbrains.annotations.NotNull;

/**
 * Adds state flags to Subscribable; setPaused is the only mutator.
 */
public interface StatefulObservable<T> extends Subscribable<T> {
    boolean isReady();

    boolean isPaused();

    boolean isFinished();

    void setPaused(boolean paused);

    @NotNull
    WebEngine getEngine();
}

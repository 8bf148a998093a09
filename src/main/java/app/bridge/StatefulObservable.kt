package app.bridge

/**
 * Adds state flags to Subscribable; isPaused is the only mutable one.
 */
interface StatefulObservable<T> : Subscribable<T> {
    val isReady: Boolean

    var isPaused: Boolean

    val isFinished: Boolean

    val engine: WebEngine
}

package debug;

/** The options of the debug page; a release build has none. */
public final class DebugOptions {
}

package reflect;

/**
 * Tells whether a feature is supported; AbstractSupportChecker answers through isSupportedDefault.
 */
public abstract class SupportChecker {
    public abstract boolean isSupported();
}

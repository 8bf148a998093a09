/*
 * isSupported reports false unless a subclass overrides it or isSupportedDefault.
 */
package reflect;

public abstract class AbstractSupportChecker extends SupportChecker {
    /**
     * 当前方法是否支持
     *
     * @return 是否可用
     */
    @Override
    public boolean isSupported() {
        return isSupportedDefault();
    }

    public boolean isSupportedDefault() {
        return false;
    }
}

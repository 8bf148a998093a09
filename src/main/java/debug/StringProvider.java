/*
 * Supplies display text: a title, a description, a hint, a subtitle, a label by position and a
 * formatted range. Defaults gives each method a fallback that returns an empty string whatever its
 * arguments. StringProviderImpl forwards each method to that fallback, so an instance of it yields
 * empty text everywhere.
 */
package debug;

import org.jetbrains.annotations.NotNull;

/**
 * 字符串提供器接口
 *
 */
public interface StringProvider {
    @NotNull
    public String getTitle();
    @NotNull
    public String getDescription();
    @NotNull
    public String getHint();
    @NotNull
    public String getSubtitle();
    /**
     * Implementations decide how index is read; the default ignores it and does no bounds check.
     */
    @NotNull
    public String labelAt(int index);
    /**
     * start and end are passed as given, and no order between them is enforced here.
     */
    @NotNull
    public String formatRange(int start, int end);

    /**
     * Each helper takes the provider as its first parameter but never reads it, so its result does
     * not depend on the instance.
     */
    public final class Defaults {
        @NotNull
        public static String defaultTitle(@NotNull StringProvider stringProvider) {
            return "";
        }

        @NotNull
        public static String defaultDescription(@NotNull StringProvider stringProvider) {
            return "";
        }

        @NotNull
        public static String defaultHint(@NotNull StringProvider stringProvider) {
            return "";
        }

        @NotNull
        public static String defaultSubtitle(@NotNull StringProvider stringProvider) {
            return "";
        }

        /**
         * Returns empty text for any index, including negative or out-of-range values.
         */
        @NotNull
        public static String defaultLabelAt(@NotNull StringProvider stringProvider, int index) {
            return "";
        }

        @NotNull
        public static String defaultFormatRange(@NotNull StringProvider stringProvider, int start, int end) {
            return "";
        }
    }

    /**
     * 字符串提供器默认实现
     *
     */
    public final class StringProviderImpl implements StringProvider {
        @Override
        @NotNull
        public String getTitle() {
            return StringProvider.Defaults.defaultTitle(this);
        }

        @Override
        @NotNull
        public String getDescription() {
            return StringProvider.Defaults.defaultDescription(this);
        }

        /**
         * Forwards start and end unchanged, and the fallback then drops them.
         */
        @Override
        @NotNull
        public String formatRange(int start, int end) {
            return StringProvider.Defaults.defaultFormatRange(this, start, end);
        }

        @Override
        @NotNull
        public String labelAt(int index) {
            return StringProvider.Defaults.defaultLabelAt(this, index);
        }

        @Override
        @NotNull
        public String getHint() {
            return StringProvider.Defaults.defaultHint(this);
        }

        @Override
        @NotNull
        public String getSubtitle() {
            return StringProvider.Defaults.defaultSubtitle(this);
        }
    }
}

/*
 * Supplies the default list of five selectable options, each pairing a numeric id with a display
 * label looked up from settings string resources.
 */
package app.setting.provider;

import com.pelneren.moss.common.util.ColorUtils;

import defaults.DefaultProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import settings.SettingsResIds;

public final class ModeListProvider implements DefaultProvider<List<? extends IdTextItem>> {
    @NotNull
    @Override
    public List<IdTextItem> provide() {
        // Ids run from 1 to 5 in display order, and labels are resolved through
        // ColorUtils.getString each time provide is called rather than being cached.
        return kotlin.collections.CollectionsKt.listOf(new IdTextItem[]{
                new IdTextItem(1, ColorUtils.getString(SettingsResIds.Strings.optionOneLabel)),
                new IdTextItem(2, ColorUtils.getString(SettingsResIds.Strings.optionTwoLabel)),
                new IdTextItem(3, ColorUtils.getString(SettingsResIds.Strings.optionThreeLabel)),
                new IdTextItem(4, ColorUtils.getString(SettingsResIds.Strings.optionFourLabel)),
                new IdTextItem(5, ColorUtils.getString(SettingsResIds.Strings.optionFiveLabel))});
    }
}

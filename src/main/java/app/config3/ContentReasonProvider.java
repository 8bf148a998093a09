/*
 * Supplies the fixed list of appeal reasons, each an English label paired with an integer code,
 * numbered 1 to 3 in list order with Other last.
 */
package app.config3;

import settingbean.AppealOption;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

import app.setting.provider.NoticeListProvider;
import service.ServiceBinding;

@ServiceBinding(NoticeListProvider.class)
public final class ContentReasonProvider implements NoticeListProvider {
    @Override
    public @NotNull List<AppealOption> provide(){
        return CollectionsKt.listOf(new AppealOption("The content is harmless", 1),
                new AppealOption("The same content can be displayed on other platforms", 2),
                new AppealOption("Other", 3));
    }
}

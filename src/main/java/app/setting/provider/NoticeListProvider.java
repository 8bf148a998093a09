/*
 * Narrows DefaultProvider to supplying a list of AppealOption, adding no members of its own.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import java.util.List;

import settingbean.AppealOption;

public interface NoticeListProvider extends DefaultProvider<List<? extends AppealOption>> {
}

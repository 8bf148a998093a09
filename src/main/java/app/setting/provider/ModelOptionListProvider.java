/*
 * Narrows DefaultProvider to supplying a list of CreateMotionTemplateItem, adding no members of
 * its own.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import java.util.List;

import motion.CreateMotionTemplateItem;

public interface ModelOptionListProvider extends DefaultProvider<List<? extends CreateMotionTemplateItem>> {
}

/*
 * Narrows DefaultProvider to supplying a list of CreateFreeMotionItem, adding no members of its
 * own.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import java.util.List;

import motion.CreateFreeMotionItem;

public interface ModelTagListProvider extends DefaultProvider<List<? extends CreateFreeMotionItem>> {
}

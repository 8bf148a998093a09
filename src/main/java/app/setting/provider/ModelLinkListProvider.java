/*
 * Narrows DefaultProvider to supplying a list of SocialMedia, adding no members of its own.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import java.util.List;

import settingbean.SocialMedia;

public interface ModelLinkListProvider extends DefaultProvider<List<? extends SocialMedia>> {
}

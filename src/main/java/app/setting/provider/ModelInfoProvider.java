/*
 * Narrows DefaultProvider to supplying an HttpDns value, adding no members of its own.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import network.manager.HttpDns;

public interface ModelInfoProvider extends DefaultProvider<HttpDns> {
}

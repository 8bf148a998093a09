/*
 * Supplies the HttpDns default by resolving ModelInfoProvider from ServiceLocator on each call and
 * returning what it provides.
 */
package app.setting.provider

import service.ServiceLocator
import defaults.DefaultProvider
import network.manager.HttpDns

class HttpDnsProvider : DefaultProvider<HttpDns> {

    override fun provide(): HttpDns {
        return ServiceLocator.get(ModelInfoProvider::class.java).provide()
    }
}

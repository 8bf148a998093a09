package app.setting.provider

import service.ServiceLocator
import app.defaults.DefaultProvider
import network.manager.HttpDns

class HttpDnsProvider : DefaultProvider<HttpDns> {

    /**
     * Takes the HttpDns instance from the ModelInfoProvider service, looked up every call.
     */
    override fun provide(): HttpDns {
        val obj = ServiceLocator.load(ModelInfoProvider::class.java).httpDns()
        return obj
    }
}

/*
 * Builds a fallback host table tagged fallback_ip that maps one app host to two fixed IPv4
 * addresses.
 */
package app.config3;

import network.manager.HttpDns;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

import app.setting.provider.ModelInfoProvider;
import service.ServiceBinding;

/**
 * 视频请求兜底的IP
 */
@ServiceBinding(ModelInfoProvider.class)
public final class FallbackIpProvider implements ModelInfoProvider {

    @Override
    public @NotNull HttpDns provide() {
        // LinkedHashMap keeps hosts in insertion order, so any host added later iterates after
        // this one.
        Map<String, List<String>> dnsMap = new LinkedHashMap<>();
        dnsMap.put("videoapp.example", CollectionsKt.listOf("203.0.113.10", "203.0.113.11"));
        return new HttpDns("fallback_ip", dnsMap);
    }
}

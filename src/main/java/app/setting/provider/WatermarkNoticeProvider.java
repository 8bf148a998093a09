/*
 * Supplies the default watermark-removal rules, made up of a document address built on the network
 * manager's domain, a short greeting line, and the full rules text that is shown before the
 * watermark removal feature is used.
 */
package app.setting.provider;

import defaults.DefaultProvider;

import network.manager.NetworkManager;

import org.jetbrains.annotations.NotNull;

import settingbean.WatermarkRemovalRules;

public final class WatermarkNoticeProvider implements DefaultProvider<WatermarkRemovalRules> {
    @NotNull
    @Override
    public WatermarkRemovalRules provide() {
        // The domain is read from the NetworkManager singleton on every call, so the document
        // address follows whatever domain it reports at that moment.
        NetworkManager hosty = NetworkManager.INSTANCE;
        // Arguments are passed as the document address, then a title line, then the body; the body
        // repeats the title as its first line before the numbered rules.
        return new WatermarkRemovalRules(hosty.getDomain() + "/doc/zh/remove-watermark.html",
         "欢迎您访问星河助手，使用星河助手产品和服务！", "欢迎您访问星河助手，使用星河助手产品和服务！\n" +
                "对于您使用星河助手的人工智能内容生成服务所产生的生成合成内容（即“输出内容”），我们将依法为该等输出内容添加人工智能生成合成内容标识（包括显式标识、隐式标识，以下统称“AI标识”或“标识”）。\n" +
                "您申请我们向您提供没有添加显式标识（以下或称“水印”）的输出内容之前，亦即您使用“去水印”功能（“本功能”）之前，请您务必认真阅读并充分理解《“去水印”功能使用规则》（“本规则”），您同意并遵守本规则的，方可使用本功能。使用本功能过程中，请您持续关注并遵守本规则及《星河助手用户协议》《星河助手隐私政策》等各项规定，让我们共同创造和维护良好的网络环境和产品生态。\n" +
                "您使用本功能时应当知悉、同意并遵守以下规则：\n" +
                "1. 本功能所称可去除的“水印”特指输出内容的画面内的显式标识（例如包含“AI生成”字样的水印）。为遵守相关法律法规的规定，我们有权在您通过本功能申请下载的输出内容中添加元数据等隐式标识。同时，您不应以任何方式遮挡、涂抹、删除、篡改、伪造、隐匿我们对信息内容进行的标识。\n" +
                "2. 请您知悉并确认，您所申请下载的去水印视频、图片等内容，应用于个人学习、收藏之用。如果您将去水印内容用于发布、传播、公开等其他用途，应当依法履行AI标识义务，根据实际使用场景对该等内容进行显著的标识和提示，说明其为AI生成合成内容，避免造成误导、混淆或误认；您应当将该等内容用于合法合规的用途，不得生成、发布、传播《生成式人工智能服务管理暂行办法》等相关法律法规禁止的内容；如因您将输出内容用于违法违规的用途，或因您未进行必要的标识和提示而导致的任何后果和责任由您独立承担。");
    }
}

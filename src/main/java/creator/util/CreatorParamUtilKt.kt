package creator.util

import app.bean.AgentInfo
import app.generation.CreateParam
import app.generation.CreateType
import app.generation.CreationExtras
import app.generation.CreateParam2
import app.generation.PendingReferImage
import app.generation.toCreateParam
import app.generation.toCreateType
import app.generation.toParam
import service.ServiceLocator
import app.subscribe.WalletFeature
import creator.repo.UgcRepo

/**
 * 判断当前创作类型对应的协议是否已确认。
 * S2V / A2I 取对应的确认标志位，其余类型视为已确认。
 */
fun isProtocolConfirmed(type: CreateType): Boolean {
    return when (type) {
        // A2I is gated by hasConfirmS2IProtocol. awaitDisclaimerAgreement sets that same flag when
        // an A2I confirmation is accepted.
        CreateType.A2I -> UgcRepo.hasConfirmS2IProtocol
        CreateType.S2V -> UgcRepo.hasConfirmS2vProtocol
        else -> true
    }
}

/**
 * 是否为 S2V / A2I 创作类型。
 */
fun isAssetCreateType(createType: CreateType): Boolean {
    return when (createType) {
        CreateType.A2I, CreateType.S2V -> true
        else -> false
    }
}

/**
 * 提取 AgentInfo 中的参考图并构建 CreationExtras。
 *
 * 逻辑：
 * 1. 从 AgentInfo 构建原始 CreateParam
 * 2. 根据创作类型判断对应协议是否已确认
 * 3. 如果协议尚未确认且存在参考图，提取首张图并构建 CreationExtras
 *
 * 注意：提取参考图时会清空主 param 的 referenceImages。
 */
fun extractReferenceParam(generateAssetBean: AgentInfo): Pair<CreateParam, CreationExtras?> {
    val currentType = generateAssetBean.toCreateType()
    val itemSet = ServiceLocator.get<WalletFeature>().walletStatusLiveData().value

    val createParam = generateAssetBean.toCreateParam(
        createType = currentType,
        itemSet = itemSet
    )

    // 从 param 的参考图中提取首张图片
    val firstImage = if (!isProtocolConfirmed(currentType) && createParam.referenceImages.orEmpty().isNotEmpty()) {
        // Only the first reference image is taken. It is taken only while the protocol for this
        // type is still unconfirmed.
        createParam.referenceImages?.first()
    } else {
        null
    }

    // When the protocol is confirmed or there are no images, the param keeps its reference images
    // untouched and no extras are returned.
    return if (firstImage != null) {
        // 参考图移入 CreationExtras，清空主 param 的 referenceImages
        createParam.referenceImages = null
        // Clearing the whole list also drops every image after the first.
        createParam to CreationExtras(referenceImage = PendingReferImage(firstImage, needBrariTor = false))
    } else {
        createParam to null
    }
}

/**
 * 基于 CreateParam2 构建 (CreateParam, CreationExtras) Pair。
 *
 * 逻辑：
 * 1. 使用 CreateParam2 扩展转换为 CreateParam
 * 2. 从 CreateParam 中提取首张参考图
 * 3. 构建 CreationExtras，包含待处理的参考图和提示词
 *
 * @param creatorParam 创作参数
 * @return CreateParam to CreationExtras 配对
 */
fun buildCreatorParamPair(creatorParam: CreateParam2): Pair<CreateParam, CreationExtras> {
    val createParam = creatorParam.toParam()
    // This checks only the type, not the protocol flag, and tags the moved image fromRefer = true.
    val firstRefImage = if (isAssetCreateType(creatorParam.createType) && createParam.referenceImages.orEmpty().isNotEmpty()) {
        val image = createParam.referenceImages?.firstOrNull()
        // 参考图移入 CreationExtras，清空主 param 的 referenceImages
        createParam.referenceImages = null
        image
    } else {
        null
    }
    // Extras are always returned, even when the image, prompt and negative prompt are all null.
    return createParam to CreationExtras(
        referenceImage = firstRefImage?.let { PendingReferImage(it, needBrariTor = true) },
        prompt = creatorParam.extras?.prompt,
        negativePrompt = creatorParam.extras?.negativePrompt
    )
}

/*
 * Turns agent records and link parameters into a CreateParam for generation. toCreateType picks
 * the type from the agent's task type and type code. toCreateParam builds reference images by the
 * requested type, then uses the matching model control in itemSet to turn duration, resolution and
 * aspect ratio into setting values. toParam maps a CreateParam2 and wraps its single image in a
 * list.
 */
package app.generation

import app.account.AccountManager
import app.bean.AgentInfo
import app.bean.TaskType
import app.transactions.model.ItemSet

fun AgentInfo.toCreateType(): CreateType {
    // A template task always yields AGENT_TEMPLATE whatever typeCode holds; otherwise an unmatched
    // code falls back to I2V.
    return if (this.taskType != TaskType.TEMPLATE.code) {
        CreateType.entries.find { it.code == this.typeCode } ?: CreateType.I2V
    } else {
        CreateType.AGENT_TEMPLATE
    }
}

fun AgentInfo.toCreateParam(createType: CreateType, itemSet: ItemSet?): CreateParam {
    // With a null itemSet or no control for this modelId, all three settings below stay null.
    val modelControl = itemSet?.modelControls?.find {
        it.modelId == this.modelId
    }
    val images: List<ImageData>? = when (createType) {
        // A2I keeps only the first image item and marks it as audio; an empty list gives null
        // images.
        CreateType.A2I -> imageItems.firstOrNull()?.let {
            listOf(
                ImageData(
                    id = it.id,
                    url = it.url,
                    thumbnail = it.thumbnail,
                    index = imageIndex,
                    seed = it.seed,
                    isAudio = true
                )
            )
        }

        CreateType.S2V -> {
            // S2V images are kept only when the agent's userId equals the current account's
            // realUserId; a set userId with no loaded account gives null.
            if (userId != AccountManager.beanLiveData.value?.realUserId) {
                null
            } else {
                imageItems.firstOrNull()?.let {
                    listOf(
                        ImageData(
                            id = it.id,
                            url = it.url,
                            thumbnail = it.thumbnail,
                            index = imageIndex,
                            seed = it.seed,
                            isAudio = true
                        )
                    )
                }
            }
        }

        // I2V keeps every image item with its maskUrl, and all of them share the agent's
        // imageIndex.
        CreateType.I2V -> this.imageItems.map {
            ImageData(
                id = it.id,
                url = it.url,
                thumbnail = it.thumbnail,
                index = imageIndex,
                seed = it.seed,
                isAudio = false,
                maskUrl = it.maskUrl
            )
        }

        else -> imageItems.firstOrNull()?.let {
            listOf(
                ImageData(
                    id = it.id,
                    url = it.url,
                    thumbnail = it.thumbnail,
                    index = imageIndex,
                    seed = it.seed,
                    isAudio = createType == CreateType.S2V
                )
            )
        }
    }
    // The resulting type comes from the agent itself; the createType argument only chose how
    // images were built above.
    val paramType = this.toCreateType()
    // Template agents send no reference images and no prompt.
    val agentTemplate = paramType == CreateType.AGENT_TEMPLATE
    // taskStatus is the inverse of isPrivate, and a null aspectRatio is looked up as an empty
    // string.
    return CreateParam(
        createType = paramType,
        referenceImages = if (agentTemplate) null else images,
        prompt = if (agentTemplate) null else prompt,
        modelId = modelId,
        taskStatus = !isPrivate,
        description = description,
        settingOption = SettingOption(
            durations = modelControl?.findDurationValue(duration.toString()),
            resolutions = modelControl?.findResolutionValue(resolution.toString()),
            aspectRatios = modelControl?.findAspectRatioValue(aspectRatio.orEmpty()),
        ),
        imageMeta = ImageMeta(aspectRatio),
        sourceId = sourceId
    )
}


/** CreateParam2 转 CreateParam，为 null 时返回空参数 */
fun CreateParam2?.toParam(): CreateParam {
    if (this == null) return CreateParam.empty()
    var extra = this.extras?.extra
    // When extras is null, every field of the built CreationExtras is null.
    val imageExtra = CreationExtras(extra = extra, activityTag = this.extras?.activityTag, groupId = this.extras?.groupId)
    // Prompt is always null and taskStatus always true here.
    return CreateParam(
        createType = this.createType,
        referenceImages = this.image?.let { listOf(it) },
        prompt = null,
        // A create link names its model as groupId.
        modelId = this.extras?.modelId ?: this.extras?.groupId,
        taskStatus = true,
        sourceId = this.sourceId,
        templateId = this.templateID,
        imageExtra = imageExtra
    )
}

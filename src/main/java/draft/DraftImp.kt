/*
 * Keeps one JSON-serialized CreateParam draft per creation tab, in an MMKV store whose ID embeds
 * the suffix. Four string properties map onto keys in that store. saveDraft serializes with
 * JsonUtils, queryDraft parses on the IO dispatcher with Gson, and clearDraft blanks the slot. The
 * template tab has no slot, so all three operations ignore it.
 */
package draft

import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import app.generation.CreateParam
import app.generation.CreateType
import kotlinx.coroutines.withContext
import app.kv.MmkvPrimitiveDelegate
import app.common.util.JsonUtils

// 草稿缓存的具体实现，按用户ID隔离命名空间。
internal class DraftImp(
    val suffix: String
) {

    /**
     * Because the suffix is part of the ID, each suffix gets a separate store, and reusing a
     * suffix reopens the drafts saved under it.
     */
    private val mmkv = MMKV.mmkvWithID("moss_creator_draft_$suffix")

    /**
     * clearDraft writes "" to these slots, which is the same value passed as each delegate's last
     * argument.
     */
    private var draftT2v: String by MmkvPrimitiveDelegate(String::class, mmkv, "draft_t2v", "")
    private var draftI2v: String by MmkvPrimitiveDelegate(String::class, mmkv, "draft_i2v", "")
    private var draftS2v: String by MmkvPrimitiveDelegate(String::class, mmkv, "draft_s2v", "")
    private var draftA2i: String by MmkvPrimitiveDelegate(String::class, mmkv, "draft_a2i", "")

    /**
     * The subclass captures the generic CreateParam type so that Gson's type-based fromJson can be
     * used.
     */
    private class DraftTypeToken : TypeToken<CreateParam>()

    // 在调用线程上立即执行清除，返回前即已完成
    fun clearDraft(currentTab: CreateType) {
        // Blanks the slot before returning, so a query or save made right after always runs
        // after the clear.
        when (currentTab) {
            CreateType.T2V -> draftT2v = ""
            CreateType.I2V -> draftI2v = ""
            CreateType.S2V -> draftS2v = ""
            CreateType.A2I -> draftA2i = ""
            CreateType.AGENT_TEMPLATE -> {
                // 这是模版创作Tab，不支持暂存
            }
        }
    }

    suspend fun queryDraft(currentTab: CreateType): CreateParam? {
        return withContext(Dispatchers.IO) {
            // draftText is null only for AGENT_TEMPLATE; every other tab yields its stored string,
            // which may be blank after a clear.
            val draftText = when (currentTab) {
                CreateType.T2V -> draftT2v
                CreateType.I2V -> draftI2v
                CreateType.S2V -> draftS2v
                CreateType.A2I -> draftA2i
                CreateType.AGENT_TEMPLATE -> {
                    // 这是模版创作Tab，不支持暂存
                    null
                }
            }
            if (draftText != null) {
                // Any exception from malformed or incompatible JSON yields null instead of
                // propagating, so a corrupted draft reads as no draft.
                return@withContext try {
                    JsonUtils.gson().fromJson<CreateParam>(draftText, DraftTypeToken().type)
                } catch (e: Exception) {
                    null
                }
            }
            null
        }
    }

    fun saveDraft(
        currentTab: CreateType,
        createParam: CreateParam
    ) {
        // Each save overwrites that tab's previous draft, so only the latest save per tab
        // survives.
        when (currentTab) {
            // Like clearDraft, this serializes and writes on the caller's thread.
            CreateType.T2V -> draftT2v = JsonUtils.toJson(createParam)
            CreateType.I2V -> draftI2v = JsonUtils.toJson(createParam)
            CreateType.S2V -> draftS2v = JsonUtils.toJson(createParam)
            CreateType.A2I -> draftA2i = JsonUtils.toJson(createParam)
            CreateType.AGENT_TEMPLATE -> {
                // 这是模版创作Tab，不支持暂存
            }
        }
    }
}

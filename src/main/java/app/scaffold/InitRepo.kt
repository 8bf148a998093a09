/*
 * Persists three boolean flags in one dedicated MMKV store through property delegates. Each flag
 * is keyed by its own property name and has false as its default.
 */
package app.scaffold

import com.tencent.mmkv.MMKV
import kv.MmkvDelegates

object InitRepo {

    val kv: MMKV = MMKV.mmkvWithID("InitRepo")

    var hasSendRetention1Event by MmkvDelegates.createInferredDelegate(
            kv,
            "hasSendRetention1Event",
            false
    )
    var hasSendRetention3Event by MmkvDelegates.createInferredDelegate(
            kv,
            "hasSendRetention3Event",
            false
    )
    var hasSendRetention7Event by MmkvDelegates.createInferredDelegate(
            kv,
            "hasSendRetention7Event",
            false
    )

}

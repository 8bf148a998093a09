package debug

import service.ServiceBinding2

/** The server test lane a debug build routes web pages' calls to: (whether one is chosen, its name). */
interface BedrockLaneService {
    fun getBedrockData(): Pair<Boolean, String>
}

/** No lane is chosen: pages call the server's main lane. */
@ServiceBinding2(BedrockLaneService::class)
class DefaultBedrockLaneService : BedrockLaneService {
    override fun getBedrockData(): Pair<Boolean, String> = false to ""
}

/*
 * Times a named operation from construction until endTime is set, minus any paused time. It also
 * keeps child models in phaseCollect, one per phase name. pause and resume pass down to those
 * children, and toMap puts this model's duration and each child's duration into one map.
 */
package app.apm.duration

import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import log.Logger

class DurationModel(val name: String) {

    val phaseCollect: ArrayMap<String, DurationModel> by lazy { arrayMapOf() }

    val startTime = System.currentTimeMillis()
    var pauseDuration = 0L

    var endTime: Long  = -1L
        set(value) {
            field = value
        }
    var label = ""
    var pauseStartTime = -1L

    /**
     * While endTime is still -1 the result is negative. Example: start 1000, end 5000 and 500
     * paused gives 3500.
     */
    fun getDuration(): Long {
        return endTime - startTime - pauseDuration
    }
     fun toMap(): Map<String, Any> {
        val result = mutableMapOf<String,Any>()
        result["duration"] = getDuration()
        Logger.debug(name) { "resultToMap:phaseCollect->${phaseCollect}" }
        for (key in phaseCollect.keys) {
            val model = phaseCollect[key]
            Logger.debug(name) { "add Result:name->${key},model->$model" }
            result[key] = model?.getDuration() ?: -1L
        }
        return result
    }

    fun pause(){
        // A model that has already ended is not paused anymore
        if(endTime !=-1L) return
        // Only the first pause is recorded, so calling pause again does not restart the paused
        // interval.
        if (pauseStartTime == -1L) pauseStartTime = System.currentTimeMillis()
        phaseCollect.values.forEach {
            it.pause()
        }
    }

    fun resume(){
        // Children are resumed only when this model was paused itself.
        if(pauseStartTime != -1L){
            pauseDuration += (System.currentTimeMillis() - pauseStartTime)
            pauseStartTime = -1L
            phaseCollect.values.forEach {
                it.resume()
            }
        }
    }

    override fun toString(): String {
        return "startTime:${startTime},endTime:${endTime}，endTime-startTime:${endTime-startTime},phaseCollect:$phaseCollect,duration:${getDuration()},pauseDuration:$pauseDuration"
    }
}

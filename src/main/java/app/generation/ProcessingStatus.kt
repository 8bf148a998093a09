/*
 * Models each status a processing job can report as a sealed hierarchy: an initial state, three
 * preparing stages, three generating stages that carry a progress number, a success state and five
 * failure kinds. Every state carries a message, and the preparing and generating stages also carry
 * an image background. The SerializedName annotations give the Gson JSON keys for these fields.
 * Because the hierarchy is sealed, a Kotlin when expression over ProcessingStatus must cover every
 * subclass.
 */
package app.generation

import com.google.gson.annotations.SerializedName

/**
 * The base message defaults to an empty string, and every concrete subclass overrides it with its
 * own constructor property.
 */
sealed class ProcessingStatus {
    @SerializedName("message")
    open val message = ""

    data class Initial(
        @SerializedName("message") override val message: String = ""
    ) : ProcessingStatus()

    /**
     * Groups the three preparing stages so that callers can read imageBackground without knowing
     * which stage they have.
     */
    sealed class PreparingState : ProcessingStatus() {
        open val imageBackground = ""

        data class PreparingFirst(
            @SerializedName("message")
            override val message: String = "",
            @SerializedName("image_background")
            override val imageBackground: String = "",
        ) : PreparingState() {
            /**
             * super.toString() resolves to the toString of Any, not to the data class version, so
             * the result is "Preparing" followed by the class name and a hex hash. The message and
             * image values do not appear in it.
             */
            override fun toString(): String {
                return "Preparing${super.toString()}"
            }
        }

        data class PreparingSecond(
            @SerializedName("message")
            override val message: String = "",
            @SerializedName("image_background")
            override val imageBackground: String = "",
        ) : PreparingState() {
            override fun toString(): String {
                return "Preparing${super.toString()}"
            }
        }

        data class PreparingThird(
            @SerializedName("message")
            override val message: String = "",
            @SerializedName("image_background")
            override val imageBackground: String = "",
        ) : PreparingState() {
            override fun toString(): String {
                return "Preparing${super.toString()}"
            }
        }
    }

    /**
     * The generating stages add a progress value that has no default, so each one must be built
     * with a progress argument.
     */
    sealed class GeneratingState : ProcessingStatus() {
        open val imageBackground = ""

        data class GeneratingFirst(
            @SerializedName("progress")
            val progress: Int,
            @SerializedName("message")
            override val message: String = "",
            @SerializedName("image_background")
            override val imageBackground: String = "",
        ) : GeneratingState() {
            /**
             * This works like the preparing stages, giving "Generating" followed by the class name
             * and hash, without the progress or message.
             */
            override fun toString(): String {
                return "Generating${super.toString()}"
            }
        }

        data class GeneratingSecond(
            @SerializedName("progress")
            val progress: Int,
            @SerializedName("message")
            override val message: String = "",
            @SerializedName("image_background")
            override val imageBackground: String = "",
        ) : GeneratingState() {
            override fun toString(): String {
                return "Generating${super.toString()}"
            }
        }

        data class GeneratingThird(
            @SerializedName("progress")
            val progress: Int,
            @SerializedName("message")
            override val message: String = "",
            @SerializedName("image_background")
            override val imageBackground: String = "",
        ) : GeneratingState() {
            override fun toString(): String {
                return "Generating${super.toString()}"
            }
        }
    }

    /**
     * Success carries only a message.
     */
    data class Success(
        @SerializedName("message") override val message: String = ""
    ) : ProcessingStatus()

    //Failure
    sealed class Failure : ProcessingStatus() {
        /**
         * Each Failure kind holds only a message, so the failure reason is known only from the
         * subclass type.
         */
        data class GeneralFailure(
            @SerializedName("message") override val message: String = "",
        ) : Failure()

        data class SensitiveContent(
            @SerializedName("message") override val message: String = "",
        ) : Failure()

        /**
         * The three appeal states have no fields that tell them apart, so only the type shows
         * whether an appeal is in progress, pending or rejected.
         */
        data class AppealInProgress(
            @SerializedName("message") override val message: String = "",
        ) : Failure()

        data class AppealPending(
            @SerializedName("message") override val message: String = "",
        ) : Failure()

        data class AppealRejected(
            @SerializedName("message") override val message: String = "",
        ) : Failure()
    }
}

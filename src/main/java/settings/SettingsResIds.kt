/*
 * Groups the feedback option label string ids as @JvmField members of nested objects, so Java code
 * reads them as plain static fields.
 */
package settings

import com.pelneren.moss.R

/** Resource ids the settings defaults read. */
object SettingsResIds {
    object Strings {
        @JvmField val optionOneLabel = R.string.feedback_option_one
        @JvmField val optionTwoLabel = R.string.feedback_option_two
        @JvmField val optionThreeLabel = R.string.feedback_option_three
        @JvmField val optionFourLabel = R.string.feedback_option_four
        @JvmField val optionFiveLabel = R.string.feedback_option_five
    }
}

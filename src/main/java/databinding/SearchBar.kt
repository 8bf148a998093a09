/*
 * Binds one settings row: setItem writes the title and both option labels and dims the options
 * that are disabled.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R
import generate.setting.GenerateSettingAdapter.SettingItem

/** A row of the settings panel: its title (with the info mark) and its two options. */
class SearchBar private constructor(private val root: View) : ViewBinding {
    val titleContainer: View = root.findViewById(R.id.setting_title_container)!!
    private val titleText: TextView = root.findViewById(R.id.setting_title)!!
    val info: View = root.findViewById(R.id.setting_info)!!
    val optionContainer1: View = root.findViewById(R.id.setting_option_container_1)!!
    val optionContainer2: View = root.findViewById(R.id.setting_option_container_2)!!
    val optionText1: TextView = root.findViewById(R.id.setting_option_text_1)!!
    val optionText2: TextView = root.findViewById(R.id.setting_option_text_2)!!

    fun setItem(item: SettingItem) {
        titleText.text = item.title
        optionText1.text = item.option1Text
        optionText2.text = item.option2Text
        // A disabled option is drawn at half opacity (0.5) and an enabled one fully (1). Only the
        // alpha changes; clicks on the option are left as they are.
        optionText1.alpha = if (item.option1Enabled) 1f else 0.5f
        optionText2.alpha = if (item.option2Enabled) 1f else 0.5f
    }

    /**
     * Does nothing; the views are updated directly in setItem.
     */
    fun executePendingBindings() = Unit

    override fun getRoot(): View = root

    companion object {
        /**
         * With attach true, inflate returns parent, so the binding then wraps parent and looks the
         * ids up in its subtree.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean) =
            SearchBar(inflater.inflate(R.layout.creator_setting_item, parent, attach))
    }
}

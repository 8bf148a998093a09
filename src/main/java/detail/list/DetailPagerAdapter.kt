/*
 * Supplies one video detail fragment per pager item and passes it the host page's event model and
 * the item itself in its argument bundle.
 */
package detail.list

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.detail.item.VideoDetailItemFragment
import app.ui.EVENT_PARAMS_KEY
import args.writeArgument
import pager.FragmentTabAdapter

class DetailPagerAdapter(val fragment: RefreshState) : FragmentTabAdapter<VideoDetailItemFragment.Item>(fragment, mutableListOf()) {
    override fun createFragment(position: Int): Fragment {

        // The cast assumes that every entry in items is an Item. The list starts empty.
        val item = items[position] as VideoDetailItemFragment.Item

        return VideoDetailItemFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EVENT_PARAMS_KEY, fragment.eventModel())
                writeArgument(item)
            }
        }
    }
}

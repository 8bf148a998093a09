package detail.list

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.detail.item.VideoDetailItemFragment
import app.ui.putEventParams
import extras.IntentExtras
import pager.BaseFragmentPagerAdapter

/**
 * Starts with an empty list, so pages exist only once items are added.
 */
class DetailPagerAdapter(val fragment: RefreshState) : BaseFragmentPagerAdapter<VideoDetailItemFragment.VideoItem>(fragment, mutableListOf()) {
    override fun createFragment(position: Int): Fragment {

        val item = items[position] as VideoDetailItemFragment.VideoItem

        return VideoDetailItemFragment().apply {
            // Each page's arguments carry the host's event params plus its own item.
            arguments = Bundle().apply {
                putEventParams(this, fragment.detailInfo)
                IntentExtras.putItem(this, item)
            }
        }
    }
}

package component

import androidx.fragment.app.Fragment

/** The detail page whose views play its item. */
class DetailPlayerHost(val fragment: Fragment)

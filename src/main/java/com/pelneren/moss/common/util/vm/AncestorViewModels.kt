package com.pelneren.moss.common.util.vm

import androidx.fragment.app.Fragment
import app.paging.BaseFragment

/** The [VM] of the nearest ancestor fragment whose view model is one, or null when none is. */
inline fun <reified VM> Fragment.ancestorViewModelsOrNull(): Lazy<VM?> = lazy {
    generateSequence(parentFragment) { it.parentFragment }.firstNotNullOfOrNull { (it as? BaseFragment)?.viewModel as? VM }
}

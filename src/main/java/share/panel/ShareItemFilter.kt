package share.panel

import share2.ShareType

/** Decides whether the share panel offers the targets of the types it lists. */
interface ShareItemFilter {
    fun supportedTypes(): List<ShareType>

    fun isAllowed(type: ShareType): Boolean
}

/*
 * Gathers the resource ids of the UI layer into nested objects, one per kind of resource, so
 * callers write Anims.AnimRes.FADE_ENTER instead of reaching into R. Each nested object is its own
 * singleton whose vals are read from R the first time that object is used. Some groups repeat ids
 * under other names: LayoutRes and Layout hold the same three state layouts, and IdRes and Ids
 * hold the same container id, so a change to one group does not reach the other.
 */
package com.pelneren.moss.common.util

/**
 * The UI base layer's resource ids, grouped by role: page transitions, the page-state layouts
 * (loading, empty, error) and their views, their default texts, icons and colours.
 */
object Anims {
    /**
     * Enter and exit ids come in pairs named by direction, while FADE, BOTTOM and DIMMED point
     * only at the *_in resources and have no exit partner in this object.
     */
    object AnimRes {
        val NO_ANIM = R.anim.no_anim
        val SLIDE_RIGHT_ENTER = R.anim.slide_right_enter
        val SLIDE_RIGHT_EXIT = R.anim.slide_right_exit
        val SLIDE_LEFT_ENTER = R.anim.slide_left_enter
        val SLIDE_LEFT_EXIT = R.anim.slide_left_exit
        val FADE_ENTER = R.anim.fade_enter
        val FADE_EXIT = R.anim.fade_exit
        val SLIDE_UP_ENTER = R.anim.slide_up_enter
        val SLIDE_UP_EXIT = R.anim.slide_up_exit
        val SLIDE_DOWN_ENTER = R.anim.slide_down_enter
        val SLIDE_DOWN_EXIT = R.anim.slide_down_exit
        val FADE = R.anim.fade_in
        val BOTTOM = R.anim.bottom_in
        val DIMMED = R.anim.dim_in
        val loadingAnim = R.anim.loading_rotate
    }

    /** The page-state layouts a LoadFragment adds to its state container. */
    object LayoutRes {
        val loadingLayout = R.layout.state_loading
        val emptyLayout = R.layout.state_empty
        val errorLayout = R.layout.state_error
    }

    /** The same page-state layouts, as LoadDialogFragment names them. */
    object Layout {
        /**
         * These are the same ids as LayoutRes, so a new state layout has to go into both groups to
         * keep LoadFragment and LoadDialogFragment showing the same screens.
         */
        val PLACEHOLDER = R.layout.state_loading
        val EMPTY = R.layout.state_empty
        val ERROR = R.layout.state_error
        /**
         * BOTTOM_INFO_DIALOG and commonMultiSelectionsPanelFragment are not page-state layouts but
         * share this group.
         */
        val BOTTOM_INFO_DIALOG = R.layout.bottom_info_dialog
        val commonMultiSelectionsPanelFragment = R.layout.common_multi_selections_panel_fragment
    }

    /** The dialogs' layouts. */
    object Layouts {
        /**
         * CONFIRM_DIALOG resolves to card_detail, the layout that DataBinderMapperImpl binds to
         * CardDetailBindingImpl, so inflating it through data binding produces that binding class.
         */
        val CONFIRM_DIALOG = R.layout.card_detail
    }

    /** View tag keys. */
    object Id {
        /** The ImpressionChecker a list row's view carries. */
        val impressionCheckerTag = R.id.impression_checker_tag
    }

    /**
     * stateContainer is the same id as Ids.LOADING_CONTAINER.
     */
    object IdRes {
        val stateContainer = R.id.state_container
    }

    object Ids {
        val LOADING_CONTAINER = R.id.state_container
    }

    /** Views inside the page-state layouts. */
    object id {
        /**
         * These ids are looked up inside views inflated from the state layouts above, and
         * findViewById returns null for any id that the inflated layout lacks.
         */
        val stateRoot = R.id.state_root
        val stateContent = R.id.state_content
        val loadingText = R.id.loading_text
        val loadingIcon = R.id.loading_icon
        val emptyTitle = R.id.empty_title
        val emptySubtitle = R.id.empty_subtitle
        val emptyButton = R.id.empty_button
        val emptyIcon = R.id.empty_icon
        val errorIcon = R.id.error_icon
        val errorTitle = R.id.error_title
        val errorDesc = R.id.error_desc
        val errorRetry = R.id.error_retry
    }

    object StringRes {
        val loadingText = R.string.state_loading_text
        val emptySubtitle = R.string.state_empty_subtitle
        val errorDesc = R.string.state_error_desc
    }

    object DrawableRes {
        val emptyIcon = R.drawable.state_empty_icon
        val errorIcon = R.drawable.state_error_icon
    }

    object ColorRes {
        val loadingColor = R.color.loading_color
        val stateBackground = R.color.state_background
        val defaultText = R.color.default_text
        val cancelText = R.color.cancel_text
        val divider = R.color.divider
        val confirm = R.color.confirm
        val buttonText = R.color.button_text
        val moss_gray2 = R.color.moss_gray2
        val progress_background = R.color.progress_background
        val previewBackground = R.color.preview_background
    }

    /** Attributes of the common custom views. */
    object Styleable {
        /**
         * Each entry pairs the int array of a declare-styleable (SexyIndicatorView,
         * RoundedCornerTextureView) with indexes into it. A view passes the array to
         * obtainStyledAttributes and reads each value by its index, so the array and its indexes
         * have to come from the same styleable.
         */
        val SexyIndicatorView = R.styleable.SexyIndicatorView
        val SexyIndicatorView_dotSize = R.styleable.SexyIndicatorView_dotSize
        val SexyIndicatorView_selectedDotSize = R.styleable.SexyIndicatorView_selectedDotSize
        val SexyIndicatorView_dotSpacing = R.styleable.SexyIndicatorView_dotSpacing
        val SexyIndicatorView_dotCount = R.styleable.SexyIndicatorView_dotCount
        val SexyIndicatorView_pageCount = R.styleable.SexyIndicatorView_pageCount
        val SexyIndicatorView_normalColor = R.styleable.SexyIndicatorView_normalColor
        val SexyIndicatorView_selectedColor = R.styleable.SexyIndicatorView_selectedColor
        val SexyIndicatorView_circleShape = R.styleable.SexyIndicatorView_circleShape
        val SexyIndicatorView_spacingMultiplier = R.styleable.SexyIndicatorView_spacingMultiplier
        val RoundedCornerTextureView = R.styleable.RoundedCornerTextureView
        val RoundedCornerTextureView_cornerRadius = R.styleable.RoundedCornerTextureView_cornerRadius
    }

    object Style {
        val BaseDialogTheme = R.style.BaseDialogTheme
    }
}

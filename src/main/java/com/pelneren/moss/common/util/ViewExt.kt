package com.pelneren.moss.common.util

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** Runs [action] once, just before the view's next draw; its result lets that draw go ahead. */
fun View.doOnPreDraw(action: () -> Boolean) {
    val observer = viewTreeObserver
    observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            if (viewTreeObserver.isAlive) viewTreeObserver.removeOnPreDrawListener(this)
            return action()
        }
    })
}

/** The activity the view is shown in, when it is a FragmentActivity. */
fun View.findActivity(): FragmentActivity? = context.findActivity() as? FragmentActivity

/** Loads [model] (a URL, Uri or file) into the image view, at [size] (width, height) when given. */
fun ImageView.loadImage(model: Any?, centerCop: Boolean = false, size: Pair<Int, Int>? = null) {
    if (model == null || (model is String && model.isEmpty())) return
    var options = RequestOptions()
    if (centerCop) options = options.centerCrop()
    size?.let { options = options.override(it.first, it.second) }
    Glide.with(this).load(model).apply(options).into(this)
}

/** Sets the left and right padding to [px], keeping top and bottom. */
fun View.setHorizontalPadding(px: Int) {
    setPadding(px, paddingTop, px, paddingBottom)
}

/** Sets the top padding to [px], keeping the others. */
fun View.setTopPadding(px: Int) {
    setPadding(paddingLeft, px, paddingRight, paddingBottom)
}

/** The string resource this id names. */
fun Int.toResString(): String = ColorUtils.getString(this)

/**
 * Loads [uri] into the image view at [ratio] (width, height in px); an animated image plays only
 * with [autoPlay]. [loadFailed] and [loadSuccess] hear how the load ended.
 */
fun ImageView.loadImage(
    uri: String,
    autoPlay: Boolean,
    ratio: Pair<Int, Int>,
    loadFailed: (Exception?) -> Unit,
    loadSuccess: (android.graphics.drawable.Drawable) -> Unit,
) {
    Glide.with(this).load(uri).override(ratio.first, ratio.second)
        .listener(object : com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable> {
            override fun onLoadFailed(
                e: com.bumptech.glide.load.engine.GlideException?,
                model: Any?,
                target: com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable>,
                isFirstResource: Boolean,
            ): Boolean {
                loadFailed(e)
                return false
            }

            override fun onResourceReady(
                resource: android.graphics.drawable.Drawable,
                model: Any,
                target: com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable>?,
                dataSource: com.bumptech.glide.load.DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                if (!autoPlay && resource is android.graphics.drawable.Animatable) {
                    this@loadImage.setImageDrawable(resource)
                    resource.stop()
                    loadSuccess(resource)
                    return true
                }
                loadSuccess(resource)
                return false
            }
        })
        .into(this)
}

/** The screen height in px. */
fun android.content.Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels

/** True once the fragment is gone or its activity is finishing or destroyed. */
fun androidx.fragment.app.Fragment.isDestroyedOrFinishing(): Boolean = !FragmentUtils.isAlive(this)

/** Sets the view's layout height in px. */
fun View.updateHeight(height: Int) {
    val params = layoutParams ?: return
    params.height = height
    layoutParams = params
}

/** Runs [action] with the view on a click, dropping clicks within 500 ms of the last one taken. */
fun View.clickWithDebounce(action: (View) -> Unit) = ViewUtils.setDebouncedClick(this) { action(this) }

/** Fades the view in from transparent over [fadeDuration] ms. */
fun View.fadeIn(fadeDuration: Long) {
    alpha = 0f
    animate().alpha(1f).setDuration(fadeDuration).start()
}

/** Sets the gravity the view takes in its FrameLayout or LinearLayout parent. */
fun View.setLayoutGravity(gravity: Int) {
    when (val params = layoutParams) {
        is android.widget.FrameLayout.LayoutParams -> params.gravity = gravity
        is android.widget.LinearLayout.LayoutParams -> params.gravity = gravity
        else -> return
    }
    requestLayout()
}

/** Shows [text] with the span that [span] makes over [range] (its last index exclusive). */
fun android.widget.TextView.setSpanText(text: String, range: IntRange, span: () -> Any) {
    this.text = android.text.SpannableString(text).apply { setSpan(span(), range.first, range.last, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}

/** Sets the view's top margin, in pixels (when its layout params carry margins). */
fun View.setMarginTop(px: Int) {
    val params = layoutParams as? android.view.ViewGroup.MarginLayoutParams ?: return
    params.topMargin = px
    layoutParams = params
}

/** Whether the text has something to show (not null, empty or blank). */
fun String?.isValidText(): Boolean = !isNullOrBlank()

/** The lifecycle owner the view is shown under: its view tree's, else its context's. */
fun View.findLifecycleOwner(): androidx.lifecycle.LifecycleOwner? =
    ViewUtils.lifecycleOwnerOf(this) ?: context as? androidx.lifecycle.LifecycleOwner

/** The space a list keeps around its rows, in pixels. */
fun View.itemSpacing(): Int = resources.getDimensionPixelSize(R.dimen.list_item_spacing)

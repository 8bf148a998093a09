/*
 * Holds text helpers for the wallet UI: a lazily built date format with localized year, month and
 * day separators, locale-aware number formatting, and trimming of trailing decimal zeros. It also
 * paints a TextView's text with a three-color linear gradient and keeps reapplying it when the
 * text changes. A data-binding adapter applies that gradient when its boolean flag is true.
 */
package ui.util

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.pelneren.moss.business.wallet.impl.WalletResources
import com.pelneren.moss.common.util.ColorUtils
import java.text.NumberFormat
import java.text.SimpleDateFormat
import kotlin.math.sin

/**
 * Built once on first use, so the localized separators are read only once.
 */
val dateFormat: SimpleDateFormat by lazy {
    SimpleDateFormat("yyyy${ColorUtils.getString(WalletResources.Strings.Year)}MM${ColorUtils.getString(WalletResources.Strings.Month)}dd${ColorUtils.getString(
        WalletResources.Strings.Day)}")
}

internal fun Long?.formatNumber(): String {
    // Null formats as 0; for example 1234567 becomes "1,234,567" in a US locale.
    return  NumberFormat.getNumberInstance().format(this ?: 0L) ?: ""
}

internal fun String.trimNumberStr(): String {
    var newStr = this
    // Examples: "12.500" becomes "12.5" and "3.00" becomes "3". This check keeps "100" intact,
    // since it has no dot.
    if (!newStr.contains('.')) return newStr
    while (newStr.endsWith('0')) {
        newStr = newStr.dropLast(1)
    }
    if (newStr.endsWith('.')) {
        newStr =  newStr.dropLast(1)
    }
    return newStr
}

fun TextView.applyGradientText() {
    val text = this.text ?: return

    val paint = this.paint

    setTextColor(Color.WHITE)
    val measureTextWidth = paint.measureText(text.toString())
    // The end point's vertical offset scales with the measured width, so the gradient angle stays
    // the same for any text length.
    paint.shader = LinearGradient(
        0f,
        0f,
        measureTextWidth,
        (measureTextWidth * sin(9.660f)).toFloat(),
        gradientColors,
        gradientPositions,
        Shader.TileMode.CLAMP
    )
    invalidate()

    // The tag marks that the re-applying watcher is already attached
    if (getTag(WalletResources.Ids.GradientTextTag) == null) {
        // afterTextChanged calls this function again, so without the tag each text change would
        // add one more watcher.
        setTag(WalletResources.Ids.GradientTextTag, Any())

        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                this@applyGradientText.applyGradientText()
            }

        })
    }
}

val gradientColors = intArrayOf(
    Color.parseColor("#FFF9DC"),
    Color.parseColor("#FEDCFF"),
    Color.parseColor("#D7D1FF"),
)
val gradientPositions = floatArrayOf(
    0.0f, 0.5f, 1f,
)

@BindingAdapter("gradientTextColor")
fun setGradientText(textView: TextView, isVip: Boolean) {
    // Passing false does not remove a gradient that was already applied.
    if (isVip) {
        textView.applyGradientText()
    }
}

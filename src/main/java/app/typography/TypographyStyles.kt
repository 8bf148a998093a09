/*
 * Gives Android TextViews a fixed set of text styles, each made of a numeric font weight, a text
 * size, a line height and one of four bundled typefaces. Each apply method does nothing when its
 * enabled flag is false. Otherwise it sets the weight through UiKitUtils, the size in sp, the line
 * height through ViewUtils, and finally calls applyTypeface. applyTypeface is the one place that
 * maps a TypefaceWeight to a loaded face. The four faces are loaded from assets on first use and
 * shared by every styled view, and a failed load falls back to Typeface.DEFAULT instead of
 * throwing.
 */
package app.typography

import android.graphics.Typeface
import android.widget.TextView
import app.AppContext
import com.pelneren.moss.common.uikit.UiKitUtils
import app.common.util.DensityUtils as DimenUtils
import uikit.TypefaceWeight
import uikit.ViewUtils

object TypographyStyles {
    
    // 字体缓存，避免重复加载
    val regularFont: Typeface by lazy { loadRegularFont() }
    val mediumFont: Typeface by lazy { loadMediumFont() }
    val boldFont: Typeface by lazy { loadBoldFont() }
    val semiBoldFont: Typeface by lazy { loadSemiBoldFont() }
    
    /**
     * Typeface.createFromAsset throws when the asset path cannot be found. Catching Throwable also
     * covers a failure while reading AppContext.context, so the caller gets a usable face either
     * way. The trace is printed and the regular-weight system default is returned.
     */
    private fun loadRegularFont(): Typeface {
        return try {
            Typeface.createFromAsset(AppContext.context.assets, "videoApp_android/assets/fonts/Inter_28pt-Regular.ttf")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Typeface.DEFAULT
        }
    }
    
    /**
     * This loader follows the same fallback as loadRegularFont. If both assets fail, mediumFont
     * and regularFont hold the same Typeface.DEFAULT, and the two styles then differ only in size,
     * line height and the number passed to setFontWeight.
     */
    private fun loadMediumFont(): Typeface {
        return try {
            Typeface.createFromAsset(AppContext.context.assets, "videoApp_android/assets/fonts/Inter_28pt-Medium.ttf")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Typeface.DEFAULT
        }
    }
    
    /**
     * This loader uses the same catch-and-default path, so a missing bold asset is not reported to
     * callers beyond the printed stack trace.
     */
    private fun loadBoldFont(): Typeface {
        return try {
            Typeface.createFromAsset(AppContext.context.assets, "videoApp_android/assets/fonts/Inter_28pt-Bold.ttf")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Typeface.DEFAULT
        }
    }
    
    /**
     * Only the asset path differs from the other loaders, so renaming or moving the fonts folder
     * means changing all four strings together.
     */
    private fun loadSemiBoldFont(): Typeface {
        return try {
            Typeface.createFromAsset(AppContext.context.assets, "videoApp_android/assets/fonts/Inter_28pt-SemiBold.ttf")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Typeface.DEFAULT
        }
    }

    /**
     * Reading a font property here triggers its lazy load. The first call for each weight
     * therefore does asset I/O on the calling thread, and later calls reuse the cached face.
     */
    fun applyTypeface(view: TextView, weight: TypefaceWeight) {
        when (weight) {
            TypefaceWeight.REGULAR -> view.setTypeface(regularFont)
            TypefaceWeight.MEDIUM -> view.setTypeface(mediumFont)
            TypefaceWeight.BOLD -> view.setTypeface(boldFont)
            TypefaceWeight.SEMI_BOLD -> view.setTypeface(semiBoldFont)
        }
    }

    /**
     * When enabled is false the view is left exactly as it was, so callers can pass a condition
     * instead of branching. Names read as weight, then text size in sp, then the value given to
     * DimenUtils.dp for line height. For example, this method applies 700, 8 sp and
     * DimenUtils.dp(12).
     */
    fun applyBold8Line12(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 700)
            // The Kotlin textSize setter calls TextView.setTextSize(float), which uses sp, so this
            // size follows the user's font scale. The line height comes from DimenUtils.dp
            // instead.
            view.textSize = 8f
            ViewUtils.setLineHeight(view, DimenUtils.dp(12))
            // setTypeface runs last, so the face chosen here is what the view holds afterwards,
            // replacing any typeface the earlier steps may have set.
            applyTypeface(view, TypefaceWeight.BOLD)
        }
    }

    fun applyRegular8Line12(view: TextView, enabled: Boolean) {
        if (enabled) {
            // Across the methods here, every Regular method passes 400 with REGULAR and every
            // Medium method passes 500 with MEDIUM.
            UiKitUtils.setFontWeight(view, 400)
            view.textSize = 8f
            ViewUtils.setLineHeight(view, DimenUtils.dp(12))
            applyTypeface(view, TypefaceWeight.REGULAR)
        }
    }

    fun applyMedium8Line12(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 500)
            view.textSize = 8f
            ViewUtils.setLineHeight(view, DimenUtils.dp(12))
            applyTypeface(view, TypefaceWeight.MEDIUM)
        }
    }

    fun applyBold9Line12(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 600)
            view.textSize = 9f
            ViewUtils.setLineHeight(view, DimenUtils.dp(12))
            applyTypeface(view, TypefaceWeight.BOLD)
        }
    }

    fun applyMedium9Line12(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 500)
            view.textSize = 9f
            ViewUtils.setLineHeight(view, DimenUtils.dp(12))
            applyTypeface(view, TypefaceWeight.MEDIUM)
        }
    }

    /**
     * Every SemiBold method passes 600 together with the SEMI_BOLD face.
     */
    fun applySemiBold9Line12(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 600)
            view.textSize = 9f
            ViewUtils.setLineHeight(view, DimenUtils.dp(12))
            applyTypeface(view, TypefaceWeight.SEMI_BOLD)
        }
    }

    fun applySemiBold8Line12(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 600)
            view.textSize = 8f
            ViewUtils.setLineHeight(view, DimenUtils.dp(12))
            applyTypeface(view, TypefaceWeight.SEMI_BOLD)
        }
    }

    /**
     * The 8, 9 and 10 sp styles all pass DimenUtils.dp(12), so a 10 sp line gets the same line
     * height as an 8 sp one.
     */
    fun applyBold10Line12(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 700)
            view.textSize = 10f
            ViewUtils.setLineHeight(view, DimenUtils.dp(12))
            applyTypeface(view, TypefaceWeight.BOLD)
        }
    }

    fun applyMedium10Line12(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 500)
            view.textSize = 10f
            ViewUtils.setLineHeight(view, DimenUtils.dp(12))
            applyTypeface(view, TypefaceWeight.MEDIUM)
        }
    }

    fun applyRegular10Line12(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 400)
            view.textSize = 10f
            ViewUtils.setLineHeight(view, DimenUtils.dp(12))
            applyTypeface(view, TypefaceWeight.REGULAR)
        }
    }

    /**
     * Trace for a true flag: weight 700, 11 sp, DimenUtils.dp(16), then boldFont, which loads its
     * asset if no earlier call has read it.
     */
    fun applyBold11Line16(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 700)
            view.textSize = 11f
            ViewUtils.setLineHeight(view, DimenUtils.dp(16))
            applyTypeface(view, TypefaceWeight.BOLD)
        }
    }

    fun applyMedium11Line16(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 500)
            view.textSize = 11f
            ViewUtils.setLineHeight(view, DimenUtils.dp(16))
            applyTypeface(view, TypefaceWeight.MEDIUM)
        }
    }

    fun applyRegular11Line16(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 400)
            view.textSize = 11f
            ViewUtils.setLineHeight(view, DimenUtils.dp(16))
            applyTypeface(view, TypefaceWeight.REGULAR)
        }
    }

    fun applyBold12Line18(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 700)
            view.textSize = 12f
            ViewUtils.setLineHeight(view, DimenUtils.dp(18))
            applyTypeface(view, TypefaceWeight.BOLD)
        }
    }

    /**
     * The 12 sp sizes do not share one line height: Medium uses DimenUtils.dp(16), while Regular
     * and Bold use DimenUtils.dp(18).
     */
    fun applyMedium12Line16(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 500)
            view.textSize = 12f
            ViewUtils.setLineHeight(view, DimenUtils.dp(16))
            applyTypeface(view, TypefaceWeight.MEDIUM)
        }
    }

    fun applyRegular12Line18(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 400)
            view.textSize = 12f
            ViewUtils.setLineHeight(view, DimenUtils.dp(18))
            applyTypeface(view, TypefaceWeight.REGULAR)
        }
    }

    fun applyRegular13Line20(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 400)
            view.textSize = 13f
            ViewUtils.setLineHeight(view, DimenUtils.dp(20))
            applyTypeface(view, TypefaceWeight.REGULAR)
        }
    }

    fun applyMedium13Line20(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 500)
            view.textSize = 13f
            ViewUtils.setLineHeight(view, DimenUtils.dp(20))
            applyTypeface(view, TypefaceWeight.MEDIUM)
        }
    }

    fun applyBold13Line20(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 700)
            view.textSize = 13f
            ViewUtils.setLineHeight(view, DimenUtils.dp(20))
            applyTypeface(view, TypefaceWeight.BOLD)
        }
    }

    /**
     * Regular14Line18 and Regular14Line22 set the same weight, size and face, differing only in
     * the dp value, so the line-height number in the name is the only way to choose between them.
     */
    fun applyRegular14Line18(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 400)
            view.textSize = 14f
            ViewUtils.setLineHeight(view, DimenUtils.dp(18))
            applyTypeface(view, TypefaceWeight.REGULAR)
        }
    }

    /**
     * This method matches Medium14 weight with a line height of DimenUtils.dp(20), the same value
     * SemiBold14Line20 uses.
     */
    fun applyMedium14Line20(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 500)
            view.textSize = 14f
            ViewUtils.setLineHeight(view, DimenUtils.dp(20))
            applyTypeface(view, TypefaceWeight.MEDIUM)
        }
    }

    fun applySemiBold14Line20(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 600)
            view.textSize = 14f
            ViewUtils.setLineHeight(view, DimenUtils.dp(20))
            applyTypeface(view, TypefaceWeight.SEMI_BOLD)
        }
    }

    fun applyRegular14Line22(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 400)
            view.textSize = 14f
            ViewUtils.setLineHeight(view, DimenUtils.dp(22))
            applyTypeface(view, TypefaceWeight.REGULAR)
        }
    }

    fun applyRegular16Line24(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 400)
            view.textSize = 16f
            ViewUtils.setLineHeight(view, DimenUtils.dp(24))
            applyTypeface(view, TypefaceWeight.REGULAR)
        }
    }

    /**
     * The 16 sp styles use DimenUtils.dp(20) here, but Regular16Line24 uses DimenUtils.dp(24).
     */
    fun applyMedium16Line20(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 500)
            view.textSize = 16f
            ViewUtils.setLineHeight(view, DimenUtils.dp(20))
            applyTypeface(view, TypefaceWeight.MEDIUM)
        }
    }

    fun applySemiBold16Line20(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 600)
            view.textSize = 16f
            ViewUtils.setLineHeight(view, DimenUtils.dp(20))
            applyTypeface(view, TypefaceWeight.SEMI_BOLD)
        }
    }

    /**
     * At 18 sp, Regular and SemiBold share DimenUtils.dp(28) and differ only in the weight number
     * and face.
     */
    fun applyRegular18Line28(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 400)
            view.textSize = 18f
            ViewUtils.setLineHeight(view, DimenUtils.dp(28))
            applyTypeface(view, TypefaceWeight.REGULAR)
        }
    }

    fun applySemiBold18Line28(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 600)
            view.textSize = 18f
            ViewUtils.setLineHeight(view, DimenUtils.dp(28))
            applyTypeface(view, TypefaceWeight.SEMI_BOLD)
        }
    }

    /**
     * This is the only 24 sp style: weight 700, DimenUtils.dp(32), and the bold face.
     */
    fun applyBold24Line32(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 700)
            view.textSize = 24f
            ViewUtils.setLineHeight(view, DimenUtils.dp(32))
            applyTypeface(view, TypefaceWeight.BOLD)
        }
    }

    /**
     * This method sits between the 18 and 24 sp styles in size even though it is declared after
     * them, so searching by size must scan the whole object.
     */
    fun applySemiBold20Line24(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 600)
            view.textSize = 20f
            ViewUtils.setLineHeight(view, DimenUtils.dp(24))
            applyTypeface(view, TypefaceWeight.SEMI_BOLD)
        }
    }

    /**
     * This is the largest style: 40 sp with DimenUtils.dp(60), giving a line height 1.5 times the
     * size figure, the same ratio as the 18 and 28 pair is not but the 12 and 18 pair is.
     */
    fun applySemiBold40Line60(view: TextView, enabled: Boolean) {
        if (enabled) {
            UiKitUtils.setFontWeight(view, 600)
            view.textSize = 40f
            ViewUtils.setLineHeight(view, DimenUtils.dp(60))
            applyTypeface(view, TypefaceWeight.SEMI_BOLD)
        }
    }
}

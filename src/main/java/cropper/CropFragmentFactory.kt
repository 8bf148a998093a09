package cropper

import android.os.Bundle
import com.yalantis.ucrop.UCropFragment

/** Builds uCrop's crop fragment from its options bundle (input and output addresses, aspect ratio, format). */
object CropFragmentFactory {
    fun newInstance(options: Bundle): UCropFragment = UCropFragment.newInstance(options)
}

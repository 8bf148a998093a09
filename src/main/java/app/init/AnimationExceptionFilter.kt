package app.init

import app.filter.ExceptionFilter

// Matches the NullPointerException raised when dispatchEnterAnimationComplete() is invoked on a null Activity.
class AnimationExceptionFilter : ExceptionFilter {
    override fun matches(e: Throwable?): Boolean {
        val exceptionMsg =
            "void android.app.Activity.dispatchEnterAnimationComplete()' on a null object reference"
        // The text is part of the standard null-receiver message. A null message returns false.
        return e?.message?.contains(exceptionMsg) == true
    }
}

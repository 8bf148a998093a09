/*
 * Gives any view scale-based press feedback: touch down shrinks it to 95%, and release or cancel
 * bounces it to 105% and back to full size, each step taking 200 ms.
 */
package home.tab

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Both axes shrink together from 1.0 to 0.95 over 200 ms.
 */
fun createPressDownAnimator(v: View?): AnimatorSet {
    val scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 0.95f)
    scaleX.duration = 200
    val scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 0.95f)
    scaleY.duration = 200
    val enter = AnimatorSet()
    enter.playTogether(scaleX, scaleY)
    return enter
}

/**
 * Each axis goes 0.95 to 1.05 to 1.0, 400 ms in all. Start values are fixed, so releasing before
 * the press animation ends makes the scale jump to 0.95 first.
 */
fun createReleaseAnimator(v: View?): AnimatorSet {
    val release = AnimatorSet()
    val scaleXUp = ObjectAnimator.ofFloat(v, "scaleX", 0.95f, 1.05f)
    scaleXUp.duration = 200

    val scaleXBack = ObjectAnimator.ofFloat(v, "scaleX", 1.05f, 1.0f)
    scaleXBack.duration = 200

    val scaleYUp = ObjectAnimator.ofFloat(v, "scaleY", 0.95f, 1.05f)
    scaleYUp.duration = 200

    val scaleYBack = ObjectAnimator.ofFloat(v, "scaleY", 1.05f, 1.0f)
    scaleYBack.duration = 200
    // Each playSequentially call adds its own chain to the set, so the X and Y chains run side by
    // side.
    release.playSequentially(scaleXUp, scaleXBack)
    release.playSequentially(scaleYUp, scaleYBack)
    return release
}

@SuppressLint("ClickableViewAccessibility")
fun View.setPressFeedback() {
    // Returning false leaves the event unconsumed, so the view's normal click handling still runs.
    setOnTouchListener { v: View?, event: MotionEvent ->
        if (MotionEvent.ACTION_DOWN == event.action) {
            createPressDownAnimator(v).start()
        } else if (MotionEvent.ACTION_UP == event.action || MotionEvent.ACTION_CANCEL == event.action) {
            createReleaseAnimator(v).start()
        }
        false
    }
}

/*
 * Adds a clear icon at the end of an EditText and reports taps on it to a listener. The icon is
 * sized to its intrinsic bounds once, at construction. A lift inside the icon's area is consumed,
 * and clearing the text is left to the listener.
 */
package ci.mtn.mobiletv.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * An EditText with a clear control at its end: a tap on it calls the ClearableListener.
 */
class ClearableEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    interface ClearableListener {
        fun onClearButtonClick()
    }

    private var mClearableListener: ClearableListener? = null
    private val clearIcon: Drawable? = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)

    init {
        clearIcon?.setBounds(0, 0, clearIcon.intrinsicWidth, clearIcon.intrinsicHeight)
        setCompoundDrawables(null, null, clearIcon, null)
    }

    fun setmClearableListener(listener: ClearableListener) {
        mClearableListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = clearIcon
        // Only the horizontal position counts. For a 600 px wide field with 20 px right padding
        // and a 48 px icon, lifts at x of 532 or more are clear taps.
        if (icon != null && event.action == MotionEvent.ACTION_UP && event.x >= width - paddingRight - icon.bounds.width()) {
            mClearableListener?.onClearButtonClick()
            return true
        }
        return super.onTouchEvent(event)
    }
}

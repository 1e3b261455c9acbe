/*
 * Keeps a clear icon in the right compound-drawable slot, in step with focus and text. The
 * constructor takes the layout's own right drawable, or a system icon if there is none.
 * onFocusChanged and onTextChanged show or hide the icon. onTouchEvent empties the text when a
 * finger lifts inside the icon's horizontal strip. Only the right slot is ever replaced; left, top
 * and bottom drawables are passed through unchanged.
 */
package com.welbetec.dota2matcheshistoryapp.customview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An EditText that, while it has focus and text, shows a clear icon at its end; a tap on the icon
 * empties it.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right drawable in the left, top, right, bottom array, so a right drawable
        // set in the layout becomes the clear icon.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws a drawable at the
        // bounds it already has. Without this line the icon would have empty bounds.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // From width minus total right padding to width minus right padding is the strip the right
        // drawable takes up. Checking getCompoundDrawables()[2] means a tap there clears the text
        // only while the icon is showing. The y position is not checked.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            // setText leads to onTextChanged with empty text, and that hides the icon again.
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The length check means focusing an empty field shows no icon.
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The super constructor sets the text before mClearDrawable exists.
        if (mClearDrawable != null) {
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}

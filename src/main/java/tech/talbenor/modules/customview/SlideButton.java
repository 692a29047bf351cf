/*
 * Draws an on/off switch as a rounded track with a white knob and flips its state on each click.
 * performClick toggles the state, redraws and tells the listener. setToggleState changes the state
 * without firing the listener, which suits restoring a saved value.
 */
package tech.talbenor.modules.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关：点击切换开/关状态并通知监听器
 */
public class SlideButton extends View {

    public interface OnStateChangedListener {
        void onToggleStateChanged(boolean toggleState);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean toggleState = false;
    private OnStateChangedListener onStateChangedListener;

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be clickable for touch handling to reach performClick; otherwise taps
        // would not toggle it.
        setClickable(true);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.onStateChangedListener = listener;
    }

    /**
     * 设置开关状态，不通知监听器
     */
    public void setToggleState(boolean toggleState) {
        this.toggleState = toggleState;
        invalidate();
    }

    @Override
    public boolean performClick() {
        toggleState = !toggleState;
        invalidate();
        if (onStateChangedListener != null) {
            onStateChangedListener.onToggleStateChanged(toggleState);
        }
        // super.performClick runs any OnClickListener after the new state has been set and the
        // state listener has been told.
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The radius is half the height, so the track's ends are semicircles. The knob's radius is
        // 80% of that, and its center sits r from the left when off and r from the right when on.
        // For a 100 by 40 view, r is 20 and the knob's center moves from x 20 to x 80.
        float r = h / 2;
        paint.setColor(toggleState ? Color.parseColor("#388E3C") : Color.parseColor("#BDBDBD"));
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleState ? w - r : r, r, r * 0.8f, paint);
    }
}

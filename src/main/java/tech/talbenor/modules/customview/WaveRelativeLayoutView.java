/*
 * Draws two filled, side-scrolling waves over the lower half of a RelativeLayout. Each onDraw call
 * rebuilds both wave paths from the current size and shifts them by the elapsed time taken modulo
 * each period. It paints the back wave and then the front wave, and invalidates itself to ask for
 * the next frame. Elapsed time counts from one static start time.
 */
package tech.talbenor.modules.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import java.util.Timer;

public class WaveRelativeLayoutView extends RelativeLayout{
    /**
     * Static and set once when the class loads, so the waves of every instance share one phase.
     */
    private static long startTime = AnimationUtils.currentAnimationTimeMillis();//波动开始时间
    public static float BACKGROUND_PERIODIC_TIME = 3000;//后背景水波浪的周期 毫秒为单位
    public static float FOREGROUND_PERIODIC_TIME = 5000;//前景水波浪的周期 毫秒为单位

    // Made only while the view is attached and cancelled when it is detached, so no timer thread
    // outlives the view's window.
    public Timer timer;
    private Path mForegroundWavePath = new Path();// 前景色的波浪路径
    private Path mBackgroundWavePath = new Path();// 后背景色的波浪路径
    private Paint mForegroundPaint;
    private Paint mBackgroundPaint;

    public WaveRelativeLayoutView(Context context) {
        super(context);
        init();
    }

    public WaveRelativeLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mForegroundPaint.setColor(Color.parseColor("#FFDF00"));
        mForegroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(Color.parseColor("#FFB400"));
        Shader mShader = new LinearGradient(0, 0, 300, 300, new int[] {
                Color.rgb(255,189,22), Color.rgb(221,43,6), Color.rgb(0,25,233), Color.rgb(0,232,210)}, new float[] { 0, 0.3f, 0.6f,0.9f }, Shader.TileMode.CLAMP);
        mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Giving the layout a background lets it draw itself, so onDraw runs; a ViewGroup with
        // nothing to draw skips it.
        if (getBackground() == null) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        timer = new Timer();
    }

    @Override
    protected void onDetachedFromWindow() {
        timer.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long nowTime = AnimationUtils.currentAnimationTimeMillis();
        long deltaTime = nowTime - startTime;
        mForegroundWavePath.reset();
        float quarterWidth = getWidth() / 4f;
        float moveX = -quarterWidth;
        // The path runs from -width to width as two full wavelengths, each an up-and-down pair of
        // curves. Any shift from 0 to width still covers the view. Control points at ±26 give
        // crests about 13px high.
        mForegroundWavePath.moveTo(-getWidth(),0);
        mForegroundWavePath.quadTo(3 * moveX , 26, 2 * moveX,0 );
        mForegroundWavePath.quadTo( moveX, -26, 0,0);
        mForegroundWavePath.quadTo(quarterWidth, 26, 2 * quarterWidth, 0 );
        mForegroundWavePath.quadTo( 3 *quarterWidth, -26, 4 * quarterWidth, 0 );

        mForegroundWavePath.lineTo(getWidth(), getHeight());
        mForegroundWavePath.lineTo(-getWidth(), getHeight());
        mForegroundWavePath.close();

        // The offset falls from width to 0, so the front wave moves left. With width 1000 and
        // deltaTime 1500, the shift is (5000-1500)*1000/5000 = 700.
        float foregroundMoveTime = (FOREGROUND_PERIODIC_TIME - (deltaTime % FOREGROUND_PERIODIC_TIME)) * getWidth();

        mForegroundWavePath.offset(foregroundMoveTime / FOREGROUND_PERIODIC_TIME, getHeight()/2 + 10);

        mBackgroundWavePath.reset();
        mBackgroundWavePath.moveTo(-getWidth(),0);
        mBackgroundWavePath.quadTo(3 * moveX , 14, 2 * moveX,0 );
        mBackgroundWavePath.quadTo( moveX, -14, 0,0);
        mBackgroundWavePath.quadTo(quarterWidth, 14, 2 * quarterWidth, 0 );
        mBackgroundWavePath.quadTo( 3 *quarterWidth, -14, 4 * quarterWidth, 0 );

        mBackgroundWavePath.lineTo(getWidth(), getHeight());
        mBackgroundWavePath.lineTo(-getWidth(), getHeight());
        // The offset grows from 0 to width, so the back wave moves right. With width 1000 and
        // deltaTime 1500, the shift is 1500*1000/3000 = 500.
        float backgroundMoveTime = (deltaTime % BACKGROUND_PERIODIC_TIME) * getWidth();
        mBackgroundWavePath.close();

        // This baseline sits 20px above the front wave's baseline, so the back crests show above
        // it.
        mBackgroundWavePath.offset(backgroundMoveTime / BACKGROUND_PERIODIC_TIME, getHeight() / 2 - 10);
        // The back wave is drawn first so that the front wave paints over it.
        canvas.drawPath(mBackgroundWavePath, mBackgroundPaint);
        canvas.drawPath(mForegroundWavePath, mForegroundPaint);
        // Asking for a redraw from inside onDraw keeps the animation running for as long as the
        // view is shown.
        invalidate();
    }

}

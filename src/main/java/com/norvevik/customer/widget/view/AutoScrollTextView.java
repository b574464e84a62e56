/*
 * A TextView that draws its own text at a moving x, shifting it left by updateSpeed each frame and
 * wrapping it back to the right edge once it has fully left the view. A tap toggles the motion.
 * initData snapshots the text and its measured width, and onDraw advances x and calls invalidate
 * to schedule the next frame while isStarting holds.
 */
package com.norvevik.customer.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AutoScrollTextView extends TextView implements View.OnClickListener {

    private boolean isStarting;//是否开始
    private String text = "";// 文本内容
    private Paint paint = null;// 画笔
    private float x = 0.0f;// 当前显示的x
    private float y = 0.0f;// 当前显示的y
    private float textWidth = 0.0f;//文本的总长度
    private float viewWidth = 0.0f;//textview的宽度
    private float updateSpeed = 2;//文字滚动的速度

    public AutoScrollTextView(Context context) {
        super(context);
        isStarting = true;
        setOnClickListener(this);
        initData();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isStarting = true;
        setOnClickListener(this);
        initData();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isStarting = true;
        setOnClickListener(this);
        initData();
    }

    public void initData() {
        paint = getPaint();
        // The text and its width are captured here, so later changes to the TextView's text are
        // not drawn unless initData runs again.
        text = getText().toString();
        textWidth = paint.measureText(text);
        // getWidth is still 0 inside a constructor before layout, which is why onDraw reads the
        // width again on every frame.
        viewWidth = this.getWidth();
        x = 0;
        // The baseline is placed one text size below the top padding.
        y = getTextSize() + getPaddingTop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = this.getWidth();
        // super.onDraw is not called, so this drawText is the only rendering of the text.
        canvas.drawText(text, x, y, paint);
        if (isStarting) {
            x -= updateSpeed;
            if (x < 0) {
                // With textWidth 120 and speed 2, x reaches -120 after 60 frames; abs(x) >= 120
                // then sends x to viewWidth, so the text re-enters from the right edge.
                if (Math.abs(x) >= textWidth) {
                    x = viewWidth;
                }
            }
            // Invalidating from inside onDraw schedules the next frame, which keeps the animation
            // running until stopScroll clears isStarting.
            invalidate();
        }
    }


    @Override
    public void onClick(View v) {
        if (isStarting)
            stopScroll();
        else
            startScroll();
    }

    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    public void stopScroll() {
        isStarting = false;
        invalidate();
    }

    public float getSpeed() {
        return updateSpeed;
    }

    public void setSpeed(float speed) {
        // Speeds outside the open range 0 to 10 are ignored and the previous speed is kept.
        if (speed > 0 && speed < 10) {
            this.updateSpeed = speed;
        }
    }
}

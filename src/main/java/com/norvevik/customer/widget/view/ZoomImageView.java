/*
 * Shows a drawable through an image matrix that can be pinched to zoom and dragged once enlarged,
 * while a single tap still acts as a click. Whenever the drawable or the view size changes,
 * fitImage resets mMatrix to a fit-and-centre transform, and that scale becomes the zoom floor.
 * Touch events go to the scale detector first, and to the gesture detector only while no pinch is
 * in progress. Pinches and drags both edit mMatrix in place and then call checkBounds. checkBounds
 * shifts the image so that a smaller one stays centred and a larger one leaves no empty edge.
 */
package com.norvevik.customer.widget.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可双指缩放、放大后可拖动的图片, 单击仍触发点击事件
 */
public class ZoomImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f; // 最大放大倍数(相对适应屏幕)
    private Matrix mMatrix = new Matrix();
    private float mMinScale = 1f;               // 适应屏幕时的缩放
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the target scale to [mMinScale, 4·mMinScale] and turns it into a factor
                // relative to the current scale; e.g. with min 0.5 at scale 2, a 1.5× pinch aims
                // for 3, is clamped to 2, and gives factor 1.
                float factor = Math.max(mMinScale, Math.min(scale * detector.getScaleFactor(), mMinScale * MAX_SCALE)) / scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkBounds();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report the scroll and tap
                // events of the same gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX/Y are measured from the new position back to the old one, so negating
                // them moves the image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                checkBounds();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Skipping drags during a pinch stops the pinch's finger movement from also being applied
        // as a translation.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * 图片居中并完整显示
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // 父类构造时 mMatrix 还未初始化
        if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        // The smaller ratio fits the whole picture; e.g. a 1080×1920 view and a 2000×1000 image
        // give min(0.54, 1.92) = 0.54.
        mMinScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        mMatrix.setScale(mMinScale, mMinScale);
        // Centres the scaled image: with those numbers, (1080 − 1080)/2 = 0 horizontally and (1920
        // − 540)/2 = 690 vertically.
        mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * mMinScale) / 2,
                (getHeight() - d.getIntrinsicHeight() * mMinScale) / 2);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // mMatrix only ever receives uniform scales and translations here, so MSCALE_X is the zoom
        // on both axes.
        return values[Matrix.MSCALE_X];
    }

    /**
     * 图片比控件小时居中, 比控件大时边缘不留空
     */
    private void checkBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Mapping the drawable's intrinsic bounds through the matrix gives the image's rectangle
        // in view coordinates.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        // Each axis is handled on its own: an image that fits is centred, and an oversized one is
        // pulled back only when one of its edges has moved inside the view.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        // Pushes the edited matrix to the view after the correction.
        setImageMatrix(mMatrix);
    }
}

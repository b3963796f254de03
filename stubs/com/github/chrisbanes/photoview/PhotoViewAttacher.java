// Stand-in for PhotoView's PhotoViewAttacher (not served): zooms an ImageView by pinch, double tap
// and drag through its image matrix, on top of a base matrix fitted by the chosen scale type.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MAX_SCALE = 3.0f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;
    // A newer attacher on the same view takes over its layout hook from the older one.
    private static final Map<ImageView, PhotoViewAttacher> ATTACHED = new WeakHashMap<>();

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean zoomable = true;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        PhotoViewAttacher previous = ATTACHED.put(imageView, this);
        if (previous != null) {
            imageView.removeOnLayoutChangeListener(previous);
        }
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Double tap is handled by the gesture detector below, not as a quick-scale drag.
        scaleDetector.setQuickScaleEnabled(false);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap switches at once between 1x and 2.5x. PhotoView instead steps through
                // its medium and maximum scales, 1.75x and 3x by default, with an animation.
                zoomTo(getScale() > 1.01f ? 1.0f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // A drag only pans by its distance. Unlike PhotoView, there is no fling that keeps
                // the image moving after release.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        update();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType == ImageView.ScaleType.MATRIX) {
            throw new IllegalArgumentException("MATRIX is used by the attacher itself");
        }
        this.scaleType = scaleType;
        update();
    }

    /** Turning zoom off goes back to the fitted image and leaves touches to the views around. */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            zoomMatrix.reset();
            applyMatrix();
        }
    }

    /** Fits the current drawable to the view again by the scale type, and drops any zoom. */
    public void update() {
        baseMatrix.reset();
        zoomMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        float viewWidth = viewWidth();
        float viewHeight = viewHeight();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            ImageView.ScaleType type = scaleType;
            if (type == ImageView.ScaleType.CENTER || type == ImageView.ScaleType.CENTER_CROP
                    || type == ImageView.ScaleType.CENTER_INSIDE) {
                float scale = type == ImageView.ScaleType.CENTER ? 1.0f
                        : type == ImageView.ScaleType.CENTER_INSIDE
                        ? Math.min(1.0f, Math.min(viewWidth / width, viewHeight / height))
                        : Math.max(viewWidth / width, viewHeight / height);
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
            } else {
                Matrix.ScaleToFit fit = type == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : type == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                        : type == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
                        : Matrix.ScaleToFit.CENTER;
                baseMatrix.setRectToRect(new RectF(0, 0, width, height),
                        new RectF(0, 0, viewWidth, viewHeight), fit);
            }
        }
        applyMatrix();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!zoomable || imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && view.getParent() != null) {
            // While zoomed in, a drag pans the image instead of moving a surrounding pager.
            view.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    private float getScale() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    // Scales around a point given in view coordinates, kept between 1x and MAX_SCALE.
    private void zoomTo(float scale, float focusX, float focusY) {
        float factor = Math.max(1.0f, Math.min(MAX_SCALE, scale)) / getScale();
        zoomMatrix.postScale(factor, factor, focusX - imageView.getPaddingLeft(), focusY - imageView.getPaddingTop());
        applyMatrix();
    }

    // At 1x the base fit is shown as is; zoomed in, the image is kept covering the view (or
    // centred along a side where it is still smaller than the view).
    private void applyMatrix() {
        Drawable drawable = imageView.getDrawable();
        if (getScale() <= 1.001f) {
            zoomMatrix.reset();
        } else if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            zoomMatrix.postTranslate(boundsOffset(rect.left, rect.right, viewWidth()),
                    boundsOffset(rect.top, rect.bottom, viewHeight()));
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private static float boundsOffset(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    private float viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private float viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}

package com.torletec.zhuozan.baby.lesson.widgets.recording;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.torletec.zhuozan.baby.R;

/**
 * An ImageView that, while a drawable is set, draws a translucent white
 * circle fitted inside the view (inset by the border width).
 */
public class CircleImageView extends AppCompatImageView {
    private final static ScaleType defaultScaleType = ScaleType.CENTER_CROP;
    private final static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    private final RectF contentRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint fillPaint = new Paint();
    private final Paint borderPaint = new Paint();

    private int borderColor = Color.WHITE;

    private int borderWidth = 0;

    private Bitmap bitmap;
    private BitmapShader shader;

    private float circleRadius;

    private float borderRadius;

    private boolean ready;
    private boolean pendingSetup;

    private int bitmapHeight;
    private int bitmapWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Calls super directly because the override below rejects every type but CENTER_CROP.
        super.setScaleType(defaultScaleType);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);

        // index 1: border width, index 0: border color
        borderWidth = a.getDimensionPixelSize(1, 0);
        borderColor = a.getColor(0, Color.WHITE);

        a.recycle();

        // Until this flag is set, updateShader only records that it was requested. Images set
        // while the superclass constructor runs are applied just below.
        ready = true;

        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }


    @Override
    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    @Override
    public void setScaleType(final ScaleType scaleType) {
        // CENTER_CROP is accepted and ignored, since it is already fixed; any other type throws.
        if (scaleType != defaultScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (getDrawable() == null) {
            return; // nothing to draw
        }

        // The centre uses integer division, so a 101 px wide view gets its centre at x = 50.
        canvas.drawCircle(getWidth()/ 2, getHeight() / 2, circleRadius, fillPaint);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The geometry depends on getWidth and getHeight, so it must be recomputed whenever the
        // size changes.
        updateShader();
    }

    /**
     * Return the color of the circle's border.
     *
     * @return The color of the circle's border
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Set the color of the circle's border.
     *
     * @param borderColor The color of the circle's border
     */
    public void setBorderColor(final int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // Only the paint changes here. The radii and rects do not depend on the colour, so no
        // recompute is needed.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    /**
     * Return the width of the border in pixels
     *
     * @return The width of the border in pixels
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Sets the width of the border in pixels.
     *
     * @param borderWidth The width of the border in pixels
     */
    public void setBorderWidth(final int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;

        // The border width feeds the content rect and both radii, so all of them are rebuilt.
        updateShader();
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(final int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    private Bitmap drawableToBitmap(final Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // A colour, or a drawable without intrinsic size, fills any area, so one pixel is
                // used to sample it.
                bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        bitmapConfig);
            }

            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // When the bitmap cannot be allocated, null is returned and updateShader keeps its
            // previous state.
            return null;
        }
    }

    /**
     * Rebuilds the bitmap shader and paints, and recomputes the view rect,
     * the content rect (the view rect inset by the border width) and the
     * radii derived from them. Deferred until the constructor has finished.
     */
    void updateShader() {
        if (!ready) {
            pendingSetup = true;
            return;
        }

        // return early if the bitmap is not ready yet
        if (bitmap == null) {
            // With no bitmap the shader, paints and radii keep their last values.
            return;
        }

        // create the shader
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);

        // init fillPaint
        fillPaint.setAntiAlias(true);
        // Alpha 131 of 255 gives white at roughly half opacity.
        fillPaint.setColor(Color.argb(131, 255, 255, 255));

        // init borderPaint
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        // get bitmap dimensions (width and height)
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // viewRect covers the whole view
        viewRect.set(0, 0, getWidth(), getHeight());

        // radius of the border ring
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);

        // contentRect is the view area inside the border
        contentRect.set(borderWidth, borderWidth,
                viewRect.width() - borderWidth,
                viewRect.height() - borderWidth);

        // update circleRadius
        circleRadius = Math.min(contentRect.height() / 2, contentRect.width() / 2);

        updateShaderMatrix();
        invalidate();
    }

    void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Scales the bitmap to cover the content rect and centres the overflow. Example: a 200x100
        // bitmap in 100x100 content gives scale 1 and dx -50.
        if (bitmapWidth * contentRect.height() > contentRect.width() * bitmapHeight) {
            scale = contentRect.height() / bitmapHeight;
            dx = (contentRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = contentRect.width() / bitmapWidth;
            dy = (contentRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels, then shifted by the border so the image starts
        // inside it.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth,
                (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }
}

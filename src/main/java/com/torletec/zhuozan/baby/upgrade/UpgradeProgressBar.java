/*
 * A RelativeLayout that shows upgrade progress by narrowing a child view with id whiteProgress
 * from full width down to zero as progress rises, serving as an UpgradeProgressListener. The child
 * is looked up once in onFinishInflate, so the layout must be inflated from XML that contains it
 * before setProgress or resetProgress is called.
 */
package com.torletec.zhuozan.baby.upgrade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.torletec.zhuozan.baby.R;

public class UpgradeProgressBar extends RelativeLayout implements UpgradeProgressListener {

    private View whiteProgressView;

    public UpgradeProgressBar(Context context) {
        this(context, null);
    }

    public UpgradeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpgradeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only after XML inflation, so a bar built in code without inflated children keeps
        // this field null.
        whiteProgressView = findViewById(R.id.whiteProgress);
    }

    public void prepare() {
    }

    @Override
    public void setProgress(int progress) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) whiteProgressView.getLayoutParams();
        // The white view covers the part not yet done: with a width of 400 px and progress 25, the
        // width becomes 400 * (1 - 0.25) = 300, and progress 100 gives 0. getWidth() is 0 before
        // the first layout pass, so an early call gives the child width 0.
        layoutParams.width = (int) (getWidth() * (1.0f - ((float) progress) / 100));
        whiteProgressView.requestLayout();
    }

    @Override
    public void resetProgress() {
        LayoutParams layoutParams = (LayoutParams) whiteProgressView.getLayoutParams();
        // MATCH_PARENT restores full cover, the same look as progress 0.
        layoutParams.width = LayoutParams.MATCH_PARENT;
        whiteProgressView.requestLayout();
    }

    @Override
    public void dismiss() {
    }
}

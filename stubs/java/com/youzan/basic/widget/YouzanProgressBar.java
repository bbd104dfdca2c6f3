// Stand-in for the Youzan shop SDK's page progress bar: a thin horizontal bar from 0 to 100.
package com.youzan.basic.widget;

import android.content.Context;
import android.widget.ProgressBar;

public class YouzanProgressBar extends ProgressBar {

    public YouzanProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}

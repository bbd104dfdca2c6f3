// Stand-in for SVGAPlayer's parsed animation. It keeps no drawing: only the frame count and rate
// that drive SVGAImageView's timing (a nominal 20 frames at 20 fps, one second a loop).
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    final int frames = 20;
    final int fps = 20;
    private boolean antiAlias;

    SVGAVideoEntity() {
    }

    public boolean getAntiAlias() {
        return antiAlias;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }
}

// Stand-in for ExoPlayer 2 (2.7/2.8 API, obfuscated names as the app calls them; the served 2.19
// has another API): the player view. It shows the video on a surface filling the view (the resize mode is kept but the picture is not letterboxed), the default artwork over it, and the controls that the layout puts inside it: the views with the ids exo_play and exo_pause play and pause through the control dispatcher, and one of the two shows at a time.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private final ImageView artworkView;
    private Player player;
    private DefaultControlDispatcher controlDispatcher = new DefaultControlDispatcher();
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
    private View playButton;
    private View pauseButton;

    private final Player.EventListener stateListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPause();
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        artworkView = new ImageView(context);
        artworkView.setVisibility(GONE);
        addView(artworkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player instanceof SimpleExoPlayer) ((SimpleExoPlayer) player).setVideoSurfaceHolder(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player instanceof SimpleExoPlayer) ((SimpleExoPlayer) player).setVideoSurfaceHolder(null);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playButton = findViewById(idNamed("exo_play"));
        pauseButton = findViewById(idNamed("exo_pause"));
        if (playButton != null) playButton.setOnClickListener(v -> dispatchPlay(true));
        if (pauseButton != null) pauseButton.setOnClickListener(v -> dispatchPlay(false));
        updatePlayPause();
    }

    private int idNamed(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    private void dispatchPlay(boolean playWhenReady) {
        if (player != null) controlDispatcher.dispatchSetPlayWhenReady(player, playWhenReady);
    }

    private void updatePlayPause() {
        boolean playing = player != null && player.d();
        if (playButton != null) playButton.setVisibility(playing ? GONE : VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(playing ? VISIBLE : GONE);
    }

    public void setPlayer(Player player) {
        if (this.player instanceof SimpleExoPlayer) ((SimpleExoPlayer) this.player).setVideoSurfaceHolder(null);
        this.player = player;
        // A host without a real surface (Robolectric) gives no Surface: the video then waits for surfaceCreated.
        Surface surface = surfaceView.getHolder().getSurface();
        if (player instanceof SimpleExoPlayer && surface != null && surface.isValid()) {
            ((SimpleExoPlayer) player).setVideoSurfaceHolder(surfaceView.getHolder());
        }
        if (player != null) player.a(stateListener);
        updatePlayPause();
    }

    /** The controls are the layout's own views and stay as the layout shows them. */
    public void setControllerAutoShow(boolean controllerAutoShow) {
    }

    public DefaultControlDispatcher getControlDispatcher() {
        return controlDispatcher;
    }

    public void setControlDispatcher(DefaultControlDispatcher controlDispatcher) {
        this.controlDispatcher = controlDispatcher == null ? new DefaultControlDispatcher() : controlDispatcher;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    /** The picture shown over the video, as after a failed load. */
    public void setDefaultArtwork(Bitmap artwork) {
        artworkView.setImageBitmap(artwork);
        artworkView.setVisibility(artwork == null ? GONE : VISIBLE);
    }
}

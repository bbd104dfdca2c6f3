// Stand-in for ExoPlayer 2 (2.7/2.8 API, obfuscated names as the app calls them; the served 2.19
// has another API): the player, over the platform MediaPlayer. j() = volume. It reports IDLE, BUFFERING, READY and ENDED to its listeners, errors as ExoPlaybackException, and draws on the PlayerView's surface.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final Context context;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile MediaPlayer mediaPlayer;
    private volatile boolean prepared;
    private SurfaceHolder surfaceHolder;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long pendingSeekMs = -1;
    private float volume = 1f;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setLooping(mediaSource.isLooping());
        player.setVolume(volume, volume);
        if (surfaceHolder != null) player.setDisplay(surfaceHolder);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // The timeline passed here is always a new empty one with a null manifest, unlike
            // ExoPlayer, which reports the prepared source's real timeline and manifest.
            for (EventListener listener : listeners) listener.onTimelineChanged(new Timeline(), null, 0);
            if (pendingSeekMs >= 0) mp.seekTo((int) pendingSeekMs);
            pendingSeekMs = -1;
            if (playWhenReady) mp.start();
            setState(STATE_READY);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) setState(STATE_BUFFERING);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) setState(STATE_READY);
            return false;
        });
        player.setOnSeekCompleteListener(mp -> {
            for (EventListener listener : listeners) listener.onSeekProcessed();
        });
        player.setOnCompletionListener(mp -> setState(STATE_ENDED));
        player.setOnErrorListener((mp, what, extra) -> {
            fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        try {
            player.setDataSource(context, mediaSource.getUri(), mediaSource.getHeaders());
            setState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(new ExoPlaybackException(e));
        }
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        setState(STATE_IDLE);
        for (EventListener listener : listeners) listener.onPlayerError(error);
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, newState);
    }

    @Override
    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        MediaPlayer player = mediaPlayer;
        if (prepared && state != STATE_ENDED) {
            if (playWhenReady && !player.isPlaying()) player.start();
            else if (!playWhenReady && player.isPlaying()) player.pause();
        }
        // Listeners are told on every call in this stub, even when playWhenReady does not change,
        // while ExoPlayer notifies only when the value actually changes.
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    @Override
    public boolean d() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (!prepared) {
            pendingSeekMs = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (state == STATE_ENDED) {
            if (playWhenReady) mediaPlayer.start();
            setState(STATE_READY);
        }
    }

    @Override
    public long o() {
        MediaPlayer player = mediaPlayer;
        try {
            return prepared && player != null ? player.getCurrentPosition() : Math.max(pendingSeekMs, 0);
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long n() {
        MediaPlayer player = mediaPlayer;
        try {
            // Before preparing, or when the platform player gives a negative duration, this
            // returns 0, unlike ExoPlayer, which returns C.TIME_UNSET while the duration is
            // unknown.
            return prepared && player != null ? Math.max(player.getDuration(), 0) : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /** Stops playback; the source must be prepared again. */
    @Override
    public void h() {
        releaseMediaPlayer();
        setState(STATE_IDLE);
    }

    @Override
    public void i() {
        releaseMediaPlayer();
        listeners.clear();
    }

    @Override
    public void a(EventListener listener) {
        listeners.add(listener);
    }

    public float j() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    /** The surface the video is drawn on (null when it goes away). */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    private void releaseMediaPlayer() {
        prepared = false;
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        if (player != null) player.release();
    }
}

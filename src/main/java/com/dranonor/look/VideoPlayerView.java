/*
 * Plays a local video file onto a TextureView that sits above a poster image inside a black
 * FrameLayout, and sizes the texture to either fill or fit the view. Playback starts from the
 * surface callback: once the texture's surface exists, open builds a MediaPlayer, prepares it
 * asynchronously and starts it when it is ready, while a delayed check reports a stall. Both
 * video-size and view-size changes go through fitToVideo, which recomputes centered layout params
 * for the texture and the poster. The player is released when the surface is destroyed or the view
 * detaches, after which resume does nothing and isPlaying reports false.
 */
package com.dranonor.look;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class VideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Any scaleMode other than CROP behaves as FIT, because fitToVideo only tests for CROP.
     */
    public static final int FIT = 1;
    public static final int CROP = 0;

    private final String path;
    private final int mode;
    private MediaPlayer mp;
    /**
     * Video pixel size stays zero until the player reports it, and fitToVideo treats zero as
     * unknown.
     */
    private int vw = 0, vh = 0;
    private TextureView texture;
    private ImageView poster;
    private TextView error;
    /**
     * Set in onPrepared and cleared on release; resume and the timeout check both rely on it.
     */
    private boolean prepared = false;
    private Surface surface;
    /**
     * Kept so that a looping choice made before the player exists is applied in open.
     */
    private boolean loop = false;

    public VideoPlayerView(Context context, String videoPath, int scaleMode) {
        super(context);
        this.path = videoPath;
        this.mode = scaleMode;
        setBackgroundColor(Color.BLACK);
        setClipChildren(true);
        setClipToPadding(true);

        // The poster is added first so the texture draws over it, with the error label on top.
        poster = new ImageView(context);
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(poster, new LayoutParams(-1, -1));
        Thumbs.load(path, poster);

        texture = new TextureView(context);
        texture.setSurfaceTextureListener(this);
        addView(texture, new LayoutParams(-1, -1));
        error = Ui.t(context, "", 12f, 0xCCFFFFFF, true);
        error.setVisibility(GONE);
        error.setGravity(Gravity.CENTER);
        addView(error, new LayoutParams(-1, -2));
    }

    /**
     * Stores the flag for a later open and also applies it to a live player.
     */
    public void setLooping(boolean v) {
        loop = v;
        if (mp != null)
            mp.setLooping(v);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture s, int w, int h) {
        open(s);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture s, int w, int h) { fitToVideo(); }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture s) {
        // Returning true lets the TextureView release the SurfaceTexture itself once the player
        // has let go of it.
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture s) { }

    /**
     * A missing or empty file fails before any player is created. All listeners are set before
     * prepareAsync, so no callback can fire unobserved.
     */
    private void open(SurfaceTexture s) {
        try {
            File f = new File(path);
            if (!f.exists() || f.length() == 0) {
                fail("الملف مش موجود");
                return;
            }
            mp = new MediaPlayer();
            mp.setSurface(surface = new Surface(s));
            mp.setDataSource(path);
            mp.setLooping(loop);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Marking prepared here disarms the timeout check and enables resume, and a
                    // late start hides the stall message.
                    prepared = true;
                    error.setVisibility(GONE);
                    vw = player.getVideoWidth();
                    vh = player.getVideoHeight();
                    fitToVideo();
                    try {
                        player.start();
                    }
                    catch (Exception e) {
                    }
                }
            });
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer player, int w, int h) {
                    vw = w;
                    vh = h;
                    fitToVideo();
                }
            });
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer player, int what, int extra) {
                    // The poster stays visible until the first frame renders, so a blank texture
                    // is never shown.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                        poster.setVisibility(GONE);
                    return false;
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    fail("مش قادر أشغل الفيديو");
                    return true;
                }
            });
            mp.prepareAsync();
            // If preparation hasn't finished within 4000 ms the message is shown, but the player
            // is not stopped, so a late onPrepared can still start playback.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!prepared)
                        fail("الفيديو بياخد وقت... حاول تاني");
                }
            }, 4000);
        }
        catch (Exception e) {
            fail("مش قادر أشغل الفيديو");
        }
    }

    /**
     * Shows the message and brings the poster back; the player is left as it is.
     */
    private void fail(String msg) {
        error.setText(msg);
        error.setVisibility(VISIBLE);
        poster.setVisibility(VISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        fitToVideo();
    }

    /**
     * Example: a 1080x1920 view (ratio 0.5625) with 1920x1080 video (ratio 1.778). In CROP mode w
     * = round(1920*1.778) = 3413 and h = 1920, and the overflow is clipped. In FIT mode h =
     * round(1080/1.778) = 608 and w = 1080, which letterboxes the video.
     */
    private void fitToVideo() {
        int width = getWidth(), height = getHeight();
        if (width <= 0 || height <= 0)
            return;
        // Until the video size is known, the texture simply fills the view, centered.
        if (vw <= 0 || vh <= 0) {
            texture.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
            return;
        }
        float videoRatio = (float) vw / vh;
        float viewRatio = (float) width / height;
        int w = width, h = height;
        if (mode == CROP) {
            // Fill the screen, crop the overflow
            if (videoRatio > viewRatio)
                w = Math.round(height * videoRatio);
            else
                h = Math.round(width / videoRatio);
        }
        else {
            // Fit fully inside the screen
            if (videoRatio > viewRatio)
                h = Math.round(width / videoRatio);
            else
                w = Math.round(height * videoRatio);
        }
        // Math.max keeps both sides at least one pixel for extreme ratios.
        LayoutParams lp = new LayoutParams(Math.max(1, w), Math.max(1, h));
        lp.gravity = Gravity.CENTER;
        texture.setLayoutParams(lp);
        // The poster gets the same centered box so its image lines up with the video frame.
        if (poster.getLayoutParams() instanceof LayoutParams) {
            LayoutParams pl = new LayoutParams(Math.max(1, w), Math.max(1, h));
            pl.gravity = Gravity.CENTER;
            poster.setLayoutParams(pl);
        }
    }

    public void pause() {
        try {
            if (mp != null && mp.isPlaying())
                mp.pause();
        }
        catch (Exception e) {
        }
    }

    public void resume() {
        try {
            if (mp != null && prepared)
                mp.start();
        }
        catch (Exception e) {
        }
    }

    public boolean isPlaying() {
        try {
            return mp != null && mp.isPlaying();
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * mp is nulled and the surface released even if reset or release throws, so a second call and
     * later calls see no player.
     */
    public void release() {
        try {
            if (mp != null) {
                mp.reset();
                mp.release();
            }
        }
        catch (Exception e) {
        }
        mp = null;
        prepared = false;
        if (surface != null) surface.release();
        surface = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}

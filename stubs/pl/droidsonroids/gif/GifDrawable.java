/*
 * Stand-in for the GIF drawable library (its served build needs native code that cannot load
 * here). A Drawable over the GIF bytes it is given: it plays them with android.graphics.Movie when
 * the platform decodes them that way, else it shows the first frame decoded by BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME_DELAY_MS = 16;

    private final Movie mMovie;
    private final Bitmap mFirstFrame;
    private final int mWidth;
    private final int mHeight;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean mRunning;
    private long mStartTime;
    private int mTime;

    /**
     * Throws IOException when the bytes decode to no image.
     */
    public GifDrawable(byte[] bytes) throws IOException {
        Movie movie = null;
        try {
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable t) {
            // No Movie decoder here: the first frame is shown instead.
        }
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            mMovie = movie;
            mFirstFrame = null;
            mWidth = movie.width();
            mHeight = movie.height();
        } else {
            mMovie = null;
            mFirstFrame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (mFirstFrame == null) {
                throw new IOException("Cannot decode GIF data of " + bytes.length + " bytes");
            }
            mWidth = mFirstFrame.getWidth();
            mHeight = mFirstFrame.getHeight();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        if (mMovie == null) {
            canvas.drawBitmap(mFirstFrame, null, bounds, mPaint);
            return;
        }
        final int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) mWidth, bounds.height() / (float) mHeight);
        mMovie.setTime(mTime);
        mMovie.draw(canvas, 0, 0, mPaint);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mStartTime = SystemClock.uptimeMillis() - mTime;
        run();
    }

    /**
     * Keeps the current frame.
     */
    @Override
    public void stop() {
        mRunning = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Advances to the frame for the time played and schedules the next one through the callback.
     */
    @Override
    public void run() {
        if (!mRunning || mMovie == null || mMovie.duration() <= 0) {
            return;
        }
        final long now = SystemClock.uptimeMillis();
        mTime = (int) ((now - mStartTime) % mMovie.duration());
        invalidateSelf();
        scheduleSelf(this, now + FRAME_DELAY_MS);
    }
}

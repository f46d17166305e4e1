/*
 * Takes a single screenshot through a MediaProjection. capture mirrors the default display into an
 * ImageReader via a virtual display, and the first frame that arrives is turned into a Bitmap and
 * written as a JPEG into the app cache directory. Results and errors reach the ResultCallback on
 * the handler's thread when they arise in the background task; errors found during setup are
 * reported directly on the calling thread. Receiving the frame stops the projection, whose stop
 * callback releases the virtual display, so each projection yields one screenshot.
 */
package com.privoro.dashboard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import com.privoro.dashboard.util.Callbacks.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class ScreenshotCapture implements ImageReader.OnImageAvailableListener {
    private final Context context;
    /**
     * Created on the constructing thread, so that thread's Looper runs the image listener, the
     * stop callback and every posted result.
     */
    private Handler handler = new Handler();
    /**
     * Set by each capture call; the background task reads it when posting the outcome.
     */
    private ResultCallback<ScreenshotResult> callback;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    /**
     * Display size measured in capture; onImageAvailable uses it to size and crop the bitmap.
     */
    private Size size;

    public ScreenshotCapture(Context context, MediaProjection mediaProjection) {
        this.context = context;
        this.mediaProjection = mediaProjection;
    }

    /**
     * Errors found before the virtual display exists are reported synchronously on the calling
     * thread, after which the method returns.
     */
    public void capture(ResultCallback<ScreenshotResult> callback) {
        this.callback = callback;

        if (mediaProjection == null) {
            callback.onResult(null, new Exception("mMediaProjection is null!"));
            return;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            this.callback.onResult(null, new Exception("Can not get window manager!"));
            return;
        }
        try {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            this.size = new Size(size.x, size.y);
            // One buffered image is enough because only the first frame is used; RGBA_8888 gives
            // four bytes per pixel, matching the ARGB_8888 bitmap filled later.
            imageReader = ImageReader.newInstance(
                    this.size.getWidth(), this.size.getHeight(),
                    PixelFormat.RGBA_8888, 1);

            imageReader.setOnImageAvailableListener(this, handler);
            // Renders at the real display size and density into the reader's surface, which is
            // what makes frames arrive in onImageAvailable.
            virtualDisplay = mediaProjection.createVirtualDisplay("Lumiframe",
                    this.size.getWidth(),
                    this.size.getHeight(),
                    context.getResources().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                    imageReader.getSurface(),
                    null,
                    null);
        } catch (Exception e) {
            Logger.logException(e);
            this.callback.onResult(null, e);
            return;
        }

        // Registered only after setup succeeds; stopping the projection in onImageAvailable
        // triggers onStop, which releases the virtual display.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                virtualDisplay.release();
            }
        }, handler);
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // Stops further frames and detaches the listener first, so later images do not start a
        // second conversion.
        mediaProjection.stop();
        imageReader.setOnImageAvailableListener(null, null);
        // Pixel copying, compression and file writing run off the handler thread; each outcome is
        // posted back to the handler.
        AsyncTask.execute(() -> {
            try {
                Image image = imageReader.acquireLatestImage();
                // acquireLatestImage returns null when no image is queued; that case is reported
                // as an error.
                if (image == null) {
                    handler.post(() -> callback.onResult(null, new Exception("Can not acquire latest image!")));
                    return;
                }
                Image.Plane[] planes = image.getPlanes();
                Image.Plane plane = planes[0];
                ByteBuffer buffer = plane.getBuffer();
                int pixelStride = plane.getPixelStride();
                int rowStride = plane.getRowStride();
                // Rows may be longer than width times bytes per pixel. For width 1920, pixelStride
                // 4 and rowStride 7744, rowPadding is 64 bytes, so the full bitmap is 1936 pixels
                // wide and the extra 16 columns are cropped away below.
                int rowPadding = rowStride - pixelStride * this.size.getWidth();

                // create bitmap
                Bitmap fullBitmap = Bitmap.createBitmap(
                        this.size.getWidth() + rowPadding / pixelStride,
                        this.size.getHeight(), Bitmap.Config.ARGB_8888);
                // Pixels are read row by row at the bitmap's width, so padding bytes land in the
                // extra columns instead of shifting later rows.
                fullBitmap.copyPixelsFromBuffer(buffer);

                Bitmap resultBitmap = Bitmap.createBitmap(fullBitmap, 0, 0,
                        this.size.getWidth(), this.size.getHeight());

                // Reader and image are closed only after their pixels are copied into the bitmap.
                imageReader.close();
                image.close();

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Quality 100; the file is screenshot.jpg in the cache directory and each capture
                // overwrites it.
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                File cacheDir = context.getCacheDir();
                File file = new File(cacheDir, "screenshot.jpg");
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(outputStream.toByteArray());
                fileOutputStream.close();

                ScreenshotResult result = new ScreenshotResult(resultBitmap, file);
                handler.post(() -> callback.onResult(result, null));
            } catch (Exception e) {
                Logger.logException(e);
                handler.post(() -> callback.onResult(null, e));
            }
        });
    }

    /**
     * Carries the JPEG file written to the cache directory to the callback.
     */
    public static class ScreenshotResult {
        private File file;

        public ScreenshotResult(Bitmap bitmap, File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }
    }
}

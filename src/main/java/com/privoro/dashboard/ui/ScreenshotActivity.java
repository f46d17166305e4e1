/*
 * Displays a screenshot whose path arrives in the intent, serves it over a local ScreenshotServer,
 * and shows the URL and a QR code for it. onCreate loads the image and starts a flash; the flash's
 * end action calls startServer. That method starts the server and encodes the URL on a background
 * thread, then posts the result to the main thread. There showScreenshotInfo moves the screenshot
 * onto a small placeholder and reveals the URL and QR code; if there is no URL, the activity shows
 * a toast and finishes. The server is stopped in onDestroy, or when the result arrives if the
 * activity is already destroyed.
 */
package com.privoro.dashboard.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import atv.android.startapps.R;

import androidx.transition.TransitionManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import com.privoro.dashboard.util.Logger;
import com.privoro.dashboard.util.ScreenshotServer;

import java.io.File;

public class ScreenshotActivity extends Activity {
    /**
     * Created on the main thread, so runnables posted to it run on the main thread.
     */
    private Handler handler = new Handler();
    private File imageFile;
    private ScreenshotServer server;
    /**
     * url and qrBitmap are written on the background thread and read in the posted runnable; url
     * stays null if the server failed to start.
     */
    private String url;
    private Bitmap qrBitmap;

    /**
     * Returns null when the encoder rejects its arguments with IllegalArgumentException; other
     * WriterExceptions are thrown to the caller.
     */
    private Bitmap createQrBitmap(String content, int size) throws WriterException {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major: pixel (x, y) sits at y * width + x, so with width 300 the pixel (5, 2) is
        // index 605.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        // ARGB_8888 keeps the fully opaque 0xFF alpha of the BLACK and WHITE values.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private void startFlashAnimation() {
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        final View layoutFlash = findViewById(R.id.layoutFlash);
        layoutFlash.setAlpha(0);
        // The flash rises to 0.8 alpha in 80 ms and falls back to 0 in 200 ms; the server starts
        // only after the second phase ends.
        layoutFlash.animate()
                .alpha(0.8f)
                .setDuration(80)
                .setInterpolator(interpolator)
                .withEndAction(() -> layoutFlash.animate()
                        .alpha(0)
                        .setDuration(200)
                        .setInterpolator(interpolator)
                        .withEndAction(this::startServer));
    }

    private void showScreenshotInfo() {
        TextView textViewUrl = findViewById(R.id.textViewUrl);
        textViewUrl.setText(url);
        ImageView imageViewQR = findViewById(R.id.imageViewQR);
        imageViewQR.setImageBitmap(qrBitmap);
        final ConstraintLayout constraintLayout = findViewById(R.id.container);
        // Must precede applyTo so that the constraint and visibility changes below are animated.
        TransitionManager.beginDelayedTransition(constraintLayout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        // Clearing the old constraints first lets the four connects below fully set its new
        // position.
        constraintSet.clear(R.id.imageViewScreenshot);
        // Move the screenshot onto the small placeholder
        constraintSet.connect(R.id.imageViewScreenshot, ConstraintSet.START, R.id.imageViewScreenshotSmall, ConstraintSet.START);
        constraintSet.connect(R.id.imageViewScreenshot, ConstraintSet.END, R.id.imageViewScreenshotSmall, ConstraintSet.END);
        constraintSet.connect(R.id.imageViewScreenshot, ConstraintSet.TOP, R.id.imageViewScreenshotSmall, ConstraintSet.TOP);
        constraintSet.connect(R.id.imageViewScreenshot, ConstraintSet.BOTTOM, R.id.imageViewScreenshotSmall, ConstraintSet.BOTTOM);
        constraintSet.setVisibility(R.id.layer1, View.VISIBLE);
        constraintSet.setVisibility(R.id.layer2, View.VISIBLE);
        constraintSet.setVisibility(R.id.textViewTitle, View.VISIBLE);
        constraintSet.setVisibility(R.id.imageViewQR, View.VISIBLE);
        constraintSet.setVisibility(R.id.textViewUrl, View.VISIBLE);
        constraintSet.setVisibility(R.id.textViewWarning, View.VISIBLE);
        constraintSet.applyTo(constraintLayout);
    }

    private void startServer() {
        // Runs on a background thread so that starting the server and encoding the QR code do not
        // block the main thread.
        AsyncTask.execute(() -> {
            try {
                server = new ScreenshotServer(this, imageFile);
                server.start();
                url = server.getUrl();
            } catch (Exception e) {
                Logger.logException(e);
            }
            // The encoder runs even if the server failed and url is null; any exception is logged
            // and qrBitmap keeps its previous value.
            int qrBitmapSize = (int) getResources().getDimension(R.dimen.screenshot_qr_image_size);
            try {
                qrBitmap = createQrBitmap(url, qrBitmapSize);
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Views may only be touched on the main thread, so the result is posted back through
            // handler; a server started after onDestroy is stopped there.
            handler.post(() -> {
                if (isDestroyed()) {
                    stopServer();
                } else if (url == null) {
                    Toast.makeText(this, R.string.screenshot_cant_start_server, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    showScreenshotInfo();
                }
            });
        });
    }

    private void stopServer() {
        // Null until the background task has built the server, and stays null if its constructor
        // threw.
        if (server != null) {
            server.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot);
        // The same path string feeds both the image URI shown here and the File handed to the
        // server.
        final String filePath = getIntent().getStringExtra("image_path");
        final Uri fileUri = Uri.parse(filePath);
        ImageView imageViewScreenshot = findViewById(R.id.imageViewScreenshot);
        imageViewScreenshot.setImageURI(fileUri);
        imageFile = new File(filePath);
        startFlashAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a server that is already running; one that starts later is stopped by the
        // isDestroyed check in the posted runnable.
        stopServer();
    }

    /**
     * Opaque black and white in ARGB, used for set and unset QR modules.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
}

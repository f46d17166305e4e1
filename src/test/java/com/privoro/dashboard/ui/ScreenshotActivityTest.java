package com.privoro.dashboard.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import atv.android.startapps.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<ScreenshotActivity> controller;

    @After
    public void destroy() {
        // The field is null when a test never built the activity through start or already
        // destroyed it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the activity on a JPEG the test writes and waits until the server's answer is shown. */
    private File start() throws Exception {
        File jpeg = folder.newFile("screenshot.jpg");
        // A 16×9 solid-colour bitmap is enough, because the test only compares the served bytes
        // with the bytes written to the file.
        Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenshotActivity.class)
                .putExtra("image_path", jpeg.getPath());
        // setup runs create, start and resume, which is where the server and the URL display are
        // driven from.
        controller = Robolectric.buildActivity(ScreenshotActivity.class, intent).setup();
        TextView url = controller.get().findViewById(R.id.textViewUrl);
        // Up to 100 rounds, each advancing the looper 100 ms and sleeping 20 ms of real time so
        // the server's threads can progress. The loop stops as soon as the URL text is non-empty
        // or the activity is finishing, for example when the port is taken.
        for (int i = 0; i < 100 && url.length() == 0 && !controller.get().isFinishing(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return jpeg;
    }

    private static HttpURLConnection get(String path) throws Exception {
        // The host and port are fixed to the loopback address and 1234. The path must start with
        // "/".
        return (HttpURLConnection) new URL("http://127.0.0.1:1234" + path).openConnection();
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            // readAllBytes reads to end of stream, and try-with-resources closes the stream
            // afterwards.
            return stream.readAllBytes();
        }
    }

    @Test
    public void servesTheScreenshotShowsUrlAndQrAndStopsOnDestroy() throws Exception {
        File jpeg = start();
        String url = ((TextView) controller.get().findViewById(R.id.textViewUrl)).getText().toString();
        // The URL needs any host, port 1234, the path /screenshot and a key made of word
        // characters. The URL itself is the assertion message.
        assertTrue(url, url.matches("http://[^/]+:1234/screenshot\\?key=\\w+"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) controller.get().findViewById(R.id.imageViewQR)).getDrawable()).getBitmap();
        // The QR bitmap's ARGB pixels are copied row by row and given to ZXing, which binarizes
        // and decodes them. The decoded text must equal the shown URL.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(url, new QRCodeReader().decode(binary).getText());

        // Without the key query, /screenshot answers 403.
        assertEquals(403, get("/screenshot").getResponseCode());
        // The path and query are cut from the shown URL, so this request carries the key, and the
        // body must equal the file byte for byte.
        HttpURLConnection screenshot = get(url.substring(url.indexOf("/screenshot")));
        assertEquals("image/jpeg", screenshot.getContentType());
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), read(screenshot.getInputStream()));
        // Any other path answers with a body that starts with "Hello there!".
        String other = new String(read(get("/").getInputStream()), StandardCharsets.UTF_8);
        assertTrue(other, other.startsWith("Hello there!"));

        controller.pause().stop().destroy();
        // The field is cleared so the @After hook does not destroy the activity a second time.
        controller = null;
        assertStopped();
    }

    @Test
    public void leavingDuringTheFlashStopsTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenshotActivity.class)
                .putExtra("image_path", new File(folder.getRoot(), "screenshot.jpg").getPath());
        // The activity is destroyed right after setup, before any delayed main-looper work has
        // run.
        Robolectric.buildActivity(ScreenshotActivity.class, intent).setup().pause().stop().destroy();
        // Twenty rounds of 100 ms looper time and 20 ms real sleep let any delayed start run, so a
        // server that came up late would still be listening for the check below.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertStopped();
    }

    private static void assertStopped() throws Exception {
        // A successful connect means something still listens on 1234. A ConnectException means
        // nothing does.
        try (Socket socket = new Socket("127.0.0.1", 1234)) {
            fail("the server still listens after destroy");
        } catch (ConnectException expected) {
            // stopped
        }
    }

    @Test
    public void portTakenShowsToastAndFinishes() throws Exception {
        // Holding port 1234 keeps the activity's server from binding. try-with-resources frees the
        // port after the assertions.
        try (ServerSocket taken = new ServerSocket(1234)) {
            // start's polling loop exits once the activity is finishing, because the URL never
            // appears.
            start();
            assertEquals(controller.get().getString(R.string.screenshot_cant_start_server),
                    ShadowToast.getTextOfLatestToast());
            assertTrue(controller.get().isFinishing());
        }
    }
}

/*
 * Serves the latest screenshot JPEG over HTTP on port 1234 with NanoHTTPD. A request to
 * /screenshot must carry the random key as its key parameter; getUrl builds the full link from the
 * device's network address, the listening port and that key. Other paths get a plain greeting.
 */
package com.privoro.dashboard.util;

import android.content.Context;

import common.base.app.core.DeviceNetwork;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Locale;

public class ScreenshotServer extends NanoHTTPD {
    private final File screenshotFile;
    private final Context context;
    // Only a client that has the URL on the screen (or its QR code) knows this key.
    private final String key = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36);

    public ScreenshotServer(Context c, File file) {
        super(1234);
        context = c;
        screenshotFile = file;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        switch (uri) {
            case "/screenshot":
                // A missing key parameter yields null, which never equals the key, so that request
                // is refused too.
                if (!key.equals(session.getParms().get("key"))) {
                    return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
                }
                try {
                    // The file is opened per request, so each request streams whatever the file
                    // holds at that moment; a missing file throws FileNotFoundException, an
                    // IOException handled below.
                    FileInputStream fileInputStream = new FileInputStream(screenshotFile);
                    return newChunkedResponse(Response.Status.OK, "image/jpeg", fileInputStream);
                } catch (IOException e) {
                    Logger.logException(e);
                    // The one-argument form answers with status OK and an HTML body.
                    return newFixedLengthResponse("Oops. Can not serve you the screenshot because of an internal error.");
                }
        }
        String greeting = "Hello there! There is nothing here, for now :)";
        return newFixedLengthResponse(greeting);
    }

    public String getUrl() {
        String host = DeviceNetwork.from(context).getAddress().getHostAddress();
        return String.format(Locale.US, "http://%s:%d/screenshot?key=%s", host, getListeningPort(), key);
    }
}

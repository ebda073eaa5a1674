/*
 * Runs Robolectric tests against the survey SDK's device info, image items, cache preload and web
 * chrome client. Each test checks its class through return values, listener callbacks and the
 * views and activity state it changes. The shared ready and cache listeners each write one string
 * per callback into the events list, so a test can check the exact order of callbacks with a
 * single toString comparison. The download test serves a bundled PNG from a local HTTP server and
 * waits on a queue for readiness. The prompt tests call a public method of Target through a
 * prefixed JSON string.
 */
package com.pollfish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.garsavia.android.wifiscanner.R;
import com.pollfish.constants.Position;
import com.pollfish.data.CacheItem;
import com.pollfish.data.DeviceInfo;
import com.pollfish.data.ImageItem;
import com.pollfish.g.SurveyWebChromeClient;
import com.pollfish.g.SurveyWebView;
import com.pollfish.interfaces.listeners.CacheListener;
import com.pollfish.interfaces.listeners.ImageItemListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveySdkTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts with a freshly
     * created, started and resumed activity and an empty events list; nothing carries over between
     * tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * Records readiness as "ready <id>" in the same list as the cache callbacks, so assertions can
     * check the order of the two kinds of callback against each other.
     */
    private final ImageItemListener ready = new ImageItemListener() {
        @Override
        public void onItemReady(ImageItem item) {
            events.add("ready " + item.getItemId());
        }
    };

    /**
     * Turns each cache callback into one string: the listed file count, the cache path of a
     * reported item, an already-cached hit, and the end of the run.
     */
    private final CacheListener cache = new CacheListener() {
        public void onCacheCount(int count) { events.add("count " + count); }
        public void onCacheItem(CacheItem item) { events.add("missing " + item.getCachePath()); }
        public void onItemAlreadyCached() { events.add("cached"); }
        public void onCacheFinished() { events.add("finished"); }
    };

    /**
     * Builds an item with every other argument fixed; 64 and 32 are the values the tests expect
     * halved to 32 by 16 in createDrawable's size array, and both listeners write to events, so
     * constructing an item already records callbacks.
     */
    private ImageItem item(boolean cached, String leftUrl, String rightUrl, Position position, String cacheJson) {
        return new ImageItem("id", "fallback", 1, "content", cached, leftUrl, rightUrl, 64, 32, position,
                ready, "", cacheJson, cache, activity, "title", false, false, 0, "label", true);
    }

    @Test
    public void deviceInfoReadsTheDeviceFromTheActivity() {
        // A sticky battery broadcast with level 21 on a scale of 50; 21 * 100 / 50 gives the "42"
        // percent the assertion below expects.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // The camera feature is switched on through Robolectric's package manager shadow, so
        // getCameraAvailable is expected to report "true".
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);

        DeviceInfo info = new DeviceInfo(activity, "key", true, Position.TOP_LEFT, 3, false);

        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), info.getDeviceId());
        assertEquals(Build.MODEL, info.getDeviceModel());
        assertEquals(TimeZone.getDefault().getID(), info.getTimezone());
        assertEquals("42", info.getBatteryLevel());
        assertEquals("true", info.getCameraAvailable());
        assertEquals("1.0", info.getAppVersion());
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        assertEquals(String.valueOf(size.x), info.getScreenWidth());
        assertEquals(activity.getResources().getConfiguration().orientation, info.getOrientation());
        // The 3 passed to the constructor must come back as the session limit.
        assertEquals(3, info.getSessionLimit());
    }

    @Test
    public void uncachedItemIsReadyAtOnceAndDrawsItsSidesFallbackAtHalfSize() {
        ImageItem image = item(false, "", "", Position.TOP_LEFT, "");
        // With cached false and an empty cache list, the constructor alone must report ready and
        // then finished, with no count callback between them.
        assertEquals("[ready id, finished]", events.toString());

        int[] size = new int[2];
        // createDrawable writes width and then height into the passed array: 64 by 32 halves to 32
        // by 16.
        BitmapDrawable left = (BitmapDrawable) image.createDrawable(activity, Position.MIDDLE_LEFT, size);
        assertArrayEquals(new int[] {32, 16}, size);
        BitmapDrawable right = (BitmapDrawable) image.createDrawable(activity, Position.BOTTOM_RIGHT, size);
        // One differing pixel shows that the left and right positions draw different fallback
        // bitmaps.
        assertTrue(left.getBitmap().getPixel(1, 1) != right.getBitmap().getPixel(1, 1));
    }

    @Test
    public void cachedItemDownloadsItsSidesBitmapThenReportsReady() throws Exception {
        byte[] png;
        // The bundled right-side fallback PNG is what the server returns, so the download yields
        // bytes that decode as a bitmap.
        try (InputStream in = activity.getResources().openRawResource(R.drawable.pollfish_fallback_right)) {
            png = in.readAllBytes();
        }
        // Port 0 lets the system choose a free port on the loopback address; the URL below reads
        // that port back from the server.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/right.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        // A blocking queue rather than events, because the test must wait up to ten seconds for
        // ready after the constructor has returned.
        final BlockingQueue<String> readyIds = new LinkedBlockingQueue<>();
        ImageItemListener listener = new ImageItemListener() {
            @Override
            public void onItemReady(ImageItem item) {
                readyIds.add(item.getItemId());
            }
        };
        try {
            String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/right.png";
            ImageItem image = new ImageItem("id", "fallback", 1, "content", true, "", url, 64, 32, Position.TOP_RIGHT,
                    listener, "", "", cache, activity, "title", false, false, 0, "label", true);
            assertEquals("id", readyIds.poll(10, TimeUnit.SECONDS));
            int[] size = new int[2];
            image.createDrawable(activity, Position.TOP_RIGHT, size);
            assertArrayEquals(new int[] {32, 16}, size);

            // Ready comes once all downloads end, a failed one too, which then draws its fallback.
            String[] urls = {url, url.replace("right", "missing"), url};
            ImageItem[] items = new ImageItem[3];
            for (int i = 0; i < 3; i++) {
                items[i] = new ImageItem("item" + i, "fallback", 1, "content", true, "", urls[i], 64, 32, Position.TOP_RIGHT,
                        listener, "", "", cache, activity, "title", false, false, 0, "label", true);
            }
            // The first poll already emptied readyIds, so item2 must be the first id seen here:
            // item0 and item1 may not report ready before it.
            assertEquals("item2", readyIds.poll(10, TimeUnit.SECONDS));
            size = new int[2];
            // The server has no context matching /missing.png, so it answers 404; that item must
            // still draw a bitmap at the same 32 by 16 half size.
            assertTrue(items[1].createDrawable(activity, Position.TOP_RIGHT, size) instanceof BitmapDrawable);
            assertArrayEquals(new int[] {32, 16}, size);
        } finally {
            // Runs in finally so the server stops even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void preloadCacheReportsEachListedFileAndStopsAtAPathOutsideTheCache() throws Exception {
        // Files are checked under pollfish_cache in the app's cache directory; b.png is created
        // beforehand so that its entry counts as already cached.
        File root = new File(activity.getCacheDir(), "pollfish_cache");
        assertTrue(new File(root, "img").mkdirs() && new File(root, "img/b.png").createNewFile());
        // Four entries: a.png in a folder that does not exist yet, the existing b.png, a path
        // whose ../ steps climb out of the cache root, and c.png listed after it.
        String list = "[{\"cache_path\":\"./img/new/a.png\",\"url_path\":\"http://example.invalid/a.png\",\"file_type\":1},"
                + "{\"cache_path\":\"/img/b.png\",\"url_path\":\"http://example.invalid/b.png\",\"file_type\":1},"
                + "{\"cache_path\":\"/../../../x.png\",\"url_path\":\"http://example.invalid/x.png\",\"file_type\":1},"
                + "{\"cache_path\":\"/img/c.png\",\"url_path\":\"http://example.invalid/c.png\",\"file_type\":1}]";

        item(false, "", "", Position.TOP_LEFT, list);

        // Expected trace: ready first, count 4 for the four entries, a.png reported missing with
        // its leading dot gone, b.png cached, then count 0 and finished once x.png falls outside
        // the root, so c.png is never reported.
        assertEquals("[ready id, count 4, missing /img/new/a.png, cached, count 0, finished]", events.toString());
        // The missing file's parent folder img/new must have been created.
        assertTrue(new File(root, "img/new").isDirectory());
    }

    @Test
    public void chromeClientShowsAVideoOverTheRootAndHidesItAgain() {
        // Portrait is requested first, so the test can see it restored after fullscreen ends.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FrameLayout root = new FrameLayout(activity);
        View loading = new View(activity);
        SurveyWebView web = new SurveyWebView(activity);
        SurveyWebChromeClient client = new SurveyWebChromeClient(activity, root, loading, web);
        final List<Boolean> fullscreen = new ArrayList<>();
        client.setFullscreenListener(new SurveyWebChromeClient.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean isInFullscreen) {
                fullscreen.add(isInFullscreen);
            }
        });
        // The colour string is parsed and set as the loading view's background.
        client.setScreenBackground("#112233");
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) loading.getBackground()).getColor());

        // Asking for the progress view must return loading, make it visible, and load the
        // playVideo script into the web view as a javascript: URL.
        assertSame(loading, client.getVideoLoadingProgressView());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("javascript:Pollfish.mobile.interface.playVideo();", shadowOf(web).getLastLoadedUrl());

        FrameLayout video = new FrameLayout(activity);
        final boolean[] hidden = {false};
        // Showing the custom view must add it to root with the same background colour, lock the
        // orientation and report fullscreen.
        client.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertSame(root, video.getParent());
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) video.getBackground()).getColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        assertTrue(client.isVideoFullscreen());

        // onPrepared accepts a null player and must hide the loading view.
        client.onPrepared(null);
        assertEquals(View.GONE, loading.getVisibility());
        // The first exit removes the video, calls its hidden callback and restores portrait; a
        // second exit has nothing to close and returns false, so the listener sees exactly one
        // true and one false.
        assertTrue(client.exitFullscreen());
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(client.exitFullscreen());
        assertEquals("[true, false]", fullscreen.toString());

        // An unparseable colour must fall back to white rather than throw.
        client.setScreenBackground("not a colour");
        assertEquals(Color.WHITE, ((ColorDrawable) loading.getBackground()).getColor());
    }

    /**
     * The bridge target: the prompt JSON names greet and passes it two strings, and greet joins
     * them as greeting, comma, name.
     */
    public static class Target {
        public String greet(String name, String greeting) {
            return greeting + ", " + name;
        }
    }

    @Test
    public void chromeClientAnswersAJsPromptWithTheTargetMethodsResult() {
        // Loading view and web view are null here, so the prompt path must work without them.
        SurveyWebChromeClient client = new SurveyWebChromeClient(activity, new FrameLayout(activity), null, null);
        String call = "pf:{\"name\":\"greet\",\"args\":[\"Ann\",\"Hello\"]}";
        // Before a bridge is set, even a well-formed call is left unhandled and onJsPrompt returns
        // false.
        assertFalse(client.onJsPrompt(null, "", call, "", prompt()));

        client.setJsPromptBridge(new Target(), "pf:", true);
        JsPromptResult result = prompt();
        // After the pf: prefix the JSON names greet with args Ann and Hello, so the answer is
        // greet("Ann", "Hello") = "Hello, Ann", wrapped in a result object.
        assertTrue(client.onJsPrompt(null, "", call, "", result));
        assertEquals("{\"result\":\"Hello, Ann\"}", result.getStringResult());

        // An unknown method name, or the same JSON under another prefix, leaves the prompt
        // unhandled; call.substring(3) drops "pf:", so only the prefix differs from the handled
        // call.
        assertFalse(client.onJsPrompt(null, "", "pf:{\"name\":\"missing\",\"args\":[]}", "", prompt()));
        assertFalse(client.onJsPrompt(null, "", "other:" + call.substring(3), "", prompt()));
    }

    /**
     * A prompt result whose receiver ignores completion, so the client can confirm it with no real
     * WebView behind it; getStringResult then reads back the answer it was given.
     */
    private static JsPromptResult prompt() {
        return new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
    }
}

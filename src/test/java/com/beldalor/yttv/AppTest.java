/*
 * Robolectric tests that start the app through Start.launch and drive BrowserActivity against the
 * two UPnP devices its discovery finds: a MediaServer and a MediaRenderer whose AVTransport
 * implementation, StandInTv, records the uri, metadata and transport state it receives. They cover
 * the device list and its selection, the Stop, SetAVTransportURI and Play order of a cast,
 * restreaming through a local server on port 46000 when the renderer refuses URIs, full-screen
 * handling, shutdown, backup and logging. StandInTv.refuseUris is static, so it is reset before
 * and after each test.
 */
package com.beldalor.yttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.fourthline.cling.android.StandInTv;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private ActivityController<? extends Activity> launched;
    private BrowserActivity activity;

    @Before
    public void start() throws Exception {
        StandInTv.refuseUris(false);
        launched = Start.launch();
        activity = (BrowserActivity) launched.get();
    }

    @After
    public void stop() {
        StandInTv.refuseUris(false);
        // Destroys the activity only if the test has not already done so itself.
        if (!activity.isDestroyed()) {
            launched.pause().stop().destroy();
        }
    }

    /**
     * Polls up to 100 times, 50 ms apart, about 5 seconds in all, draining the main looper each
     * time so posted UI work such as adapter updates runs, then fails if the condition is still
     * false.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Finds a device by its UPnP type name, returning -1 when none is listed, since the adapter's
     * order follows discovery.
     */
    private int position(String type) {
        for (int i = 0; i < activity.getDeviceAdapter().getCount(); i++) {
            if (activity.getDeviceAdapter().getItem(i).getDevice().getType().getType().equals(type)) {
                return i;
            }
        }
        return -1;
    }

    private Device tvDevice() {
        return activity.getDeviceAdapter().getItem(position("MediaRenderer")).getDevice();
    }

    /**
     * Reaches the local AVTransport service's implementation, the StandInTv whose recorded fields
     * the tests assert on.
     */
    private StandInTv tv() {
        LocalService<?> service = (LocalService<?>) tvDevice().findService(new UDAServiceId("AVTransport"));
        return (StandInTv) service.getManager().getImplementation();
    }

    private void selectTv() {
        // A fresh holder works because holders match by UDN.
        activity.setSelectedDevice(new DeviceHolder(tvDevice()));
    }

    @Test
    public void startShowsTheWebViewWithItsStartPage() {
        // The web view is expected as the first child of main_content and showing the start page.
        assertSame(activity.webView, ((android.view.ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0));
        assertTrue(activity.webView.isShown());
        assertEquals(BrowserActivity.START_PAGE, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void discoveryListsEachDeviceOnceAndDropsARemovedOne() throws Exception {
        assertEquals(2, activity.getDeviceAdapter().getCount());
        assertEquals("DLNA content provider", activity.getDeviceAdapter().getItem(position("MediaServer")).toString());
        assertEquals("Stand-in TV", activity.getDeviceAdapter().getItem(position("MediaRenderer")).toString());

        // Adding an already listed device again leaves two entries, since holders compare by UDN.
        activity.onDeviceAdded(tvDevice());
        assertEquals(2, activity.getDeviceAdapter().getCount());

        // Removal goes through the registry and the adapter update arrives by runOnUiThread, hence
        // the wait.
        activity.controller.upnpService.getRegistry().removeDevice((LocalDevice) tvDevice());
        await(() -> activity.getDeviceAdapter().getCount() == 1);
        assertEquals(-1, position("MediaRenderer"));
    }

    @Test
    public void deviceListSelectsRenderersAndCastsWithPlay() {
        String url = "http://127.0.0.1/clip.mp4";
        // Reads the adapter's observer list by reflection so the end of the test can check that
        // both DevicesActivity instances unregister from the shared adapter when destroyed.
        Object observable = ReflectionHelpers.getField(activity.getDeviceAdapter(), "mDataSetObservable");
        int observers = ((List<?>) ReflectionHelpers.getField(observable, "mObservers")).size();
        ActivityController<DevicesActivity> opened = Robolectric.buildActivity(DevicesActivity.class,
                new Intent(activity, DevicesActivity.class).putExtra("videoUrl", url)).setup();
        DevicesActivity devices = opened.get();
        ListView list = devices.getListView();
        View play = devices.findViewById(R.id.play_button);
        assertEquals(View.VISIBLE, play.getVisibility());

        // Play with nothing selected only toasts please_select and keeps the screen open.
        play.performClick();
        assertEquals(devices.getString(R.string.please_select), ShadowToast.getTextOfLatestToast());
        assertFalse(devices.isFinishing());

        shadowOf(list).performItemClick(position("MediaRenderer"));
        assertEquals(new DeviceHolder(tvDevice()), activity.getSelectedDevice());

        // A MediaServer cannot play: the toast is its name followed by cant_play, and both the
        // checked row and the selection stay on the renderer.
        shadowOf(list).performItemClick(position("MediaServer"));
        assertEquals("DLNA content provider" + devices.getString(R.string.cant_play), ShadowToast.getTextOfLatestToast());
        assertEquals(position("MediaRenderer"), list.getCheckedItemPosition());
        assertEquals(new DeviceHolder(tvDevice()), activity.getSelectedDevice());

        // With a renderer selected, Play casts the URL and finishes the screen.
        play.performClick();
        assertEquals(url, tv().uri);
        assertTrue(devices.isFinishing());

        // Opened without a videoUrl extra the screen only browses, so Play is hidden.
        ActivityController<DevicesActivity> browsing = Robolectric.buildActivity(DevicesActivity.class).setup();
        assertEquals(View.GONE, browsing.get().findViewById(R.id.play_button).getVisibility());

        opened.pause().stop().destroy();
        browsing.pause().stop().destroy();
        assertEquals(observers, ((List<?>) ReflectionHelpers.getField(observable, "mObservers")).size());
    }

    @Test
    public void castSendsStopThenUriWithMetadataThenPlay() throws Exception {
        selectTv();
        // StandInTv prints each action it receives, so standard output is captured to check their
        // order and restored in finally even if the cast throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            activity.castVideo("http://127.0.0.1/clip.mp4");
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().split("\n");
        assertTrue(lines[0].startsWith("TV Stop"));
        assertTrue(lines[1].startsWith("TV SetAVTransportURI http://127.0.0.1/clip.mp4 <DIDL-Lite"));
        assertTrue(lines[2].startsWith("TV Play http://127.0.0.1/clip.mp4"));
        assertTrue(tv().metadata.contains("object.item.videoItem"));
        assertEquals("PLAYING", tv().transportState);

        // The metadata follows the URL: the mp4 gives a video item, the mp3 a music track whose
        // res holds the URL, and a URL without extension an empty DIDL document.
        activity.castVideo("http://127.0.0.1/song.mp3");
        assertTrue(tv().metadata.contains("object.item.audioItem.musicTrack"));
        assertTrue(tv().metadata.contains(">http://127.0.0.1/song.mp3</res>"));

        activity.castVideo("http://127.0.0.1/live");
        assertEquals(new DIDLParser().generate(new DIDLContent()), tv().metadata);
    }

    @Test
    public void refusedUriIsRestreamedThroughTheLocalServer() throws Exception {
        // A one-shot loopback server acts as the source: it records the request header the
        // restream server forwards, then answers 206 with five bytes.
        List<String> requests = new ArrayList<>();
        ServerSocket source = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        Thread sourceThread = new Thread(() -> {
            try (Socket socket = source.accept()) {
                requests.add(readHeader(socket.getInputStream()));
                socket.getOutputStream().write("HTTP/1.1 206 Partial Content\r\nContent-Length: 5\r\n\r\nhello".getBytes());
            } catch (Exception e) {
                requests.add(e.toString());
            }
        });
        sourceThread.start();
        String sourceUrl = "http://127.0.0.1:" + source.getLocalPort() + "/source.mp4";
        selectTv();

        // With URIs refused, the first cast puts the controller into restreaming once the main
        // looper has run.
        StandInTv.refuseUris(true);
        activity.castVideo(sourceUrl);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.controller.restreaming);

        // The renderer then receives the restream server's own URL on port 46000 in place of the
        // source URL.
        StandInTv.refuseUris(false);
        activity.castVideo(sourceUrl);
        assertEquals(activity.controller.restreamConnection.binder.getStreamUrl(), tv().uri);
        assertTrue(tv().uri.endsWith(":46000/youtube_com_direct_stream_rNhXU_SNFPDc8gf3wICYCQ.mp4"));

        String response;
        // A client acting as the TV: the forwarded request must carry the source's Host, keep
        // Range and drop User-Agent, and the reply must gain a ContentFeatures.dlna.org header
        // before the body.
        try (Socket client = new Socket("127.0.0.1", 46000)) {
            client.getOutputStream().write("GET /x HTTP/1.1\r\nHost: tv\r\nRange: bytes=0-4\r\nUser-Agent: TV\r\n\r\n".getBytes());
            response = new String(client.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
        }
        sourceThread.join(5000);
        source.close();
        assertEquals("GET /source.mp4 HTTP/1.1\r\nHost: 127.0.0.1:" + source.getLocalPort() + "\r\nRange: bytes=0-4\r\n\r\n", requests.get(0));
        assertEquals("HTTP/1.1 206 Partial Content\r\nContent-Length: 5\r\n"
                + "ContentFeatures.dlna.org:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;\r\n\r\nhello", response);

        // For an https source the first byte the source receives must be 0x16, which the assertion
        // names a TLS handshake record; the 5 second accept timeout keeps the test from hanging if
        // no upstream connection comes.
        ServerSocket secureSource = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        secureSource.setSoTimeout(5000);
        activity.castVideo("https://127.0.0.1:" + secureSource.getLocalPort() + "/source.mp4");
        try (Socket client = new Socket("127.0.0.1", 46000); Socket upstream = secureSource.accept()) {
            client.getOutputStream().write("GET /x HTTP/1.1\r\nHost: tv\r\n\r\n".getBytes());
            assertEquals("a TLS handshake record", 0x16, upstream.getInputStream().read());
        }
        secureSource.close();

        // A refusal while already restreaming must reach the user as a toast with this prefix.
        StandInTv.refuseUris(true);
        activity.castVideo(sourceUrl);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SetAVTransportURI while restreaming: "));
    }

    /**
     * Reads one byte at a time until the blank line that ends an HTTP header, so nothing past the
     * header is consumed.
     */
    private static String readHeader(InputStream in) throws Exception {
        StringBuilder header = new StringBuilder();
        while (!header.toString().endsWith("\r\n\r\n")) {
            header.append((char) in.read());
        }
        return header.toString();
    }

    @Test
    public void restreamWithItsPortTakenStillLeavesCleanly() throws Exception {
        // Holding port 46000 keeps the restream server from binding; destroying the activity must
        // still clear restreamConnection.
        try (ServerSocket taken = new ServerSocket(46000)) {
            selectTv();
            StandInTv.refuseUris(true);
            activity.castVideo("http://127.0.0.1/clip.mp4");
            shadowOf(Looper.getMainLooper()).idle();
            launched.pause().stop().destroy();
            assertNull(activity.controller.restreamConnection);
        }
    }

    @Test
    public void stopMenuSendsStop() {
        selectTv();
        activity.castVideo("http://127.0.0.1/clip.mp4");
        assertEquals("PLAYING", tv().transportState);

        // The Stop menu item must move the renderer to STOPPED.
        assertTrue(shadowOf(activity).clickMenuItem(BrowserActivity.MENU_STOP));
        assertEquals("STOPPED", tv().transportState);
    }

    @Test
    public void pageVideoIsResolvedAndCastWithItsDuration() throws Exception {
        // A local HTTP server acts as the video host: /videoplayback redirects with 302 to
        // /final/video, which answers 200.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/videoplayback", exchange -> {
            exchange.getResponseHeaders().add("Location", base + "/final/video");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/final", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            selectTv();
            // Calling onLoadResource directly simulates the page loading a stream; dur=75.2
            // seconds is 1 minute 15 seconds with the fraction dropped, so the TV must receive the
            // redirected URL followed by #duration=00:01:15&mp4.
            shadowOf(activity.webView).getWebViewClient()
                    .onLoadResource(activity.webView, base + "/videoplayback?id=1&dur=75.2");
            await(() -> (base + "/final/video#duration=00:01:15&mp4").equals(tv().uri));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fullScreenViewReplacesThePageUntilBack() {
        View custom = new View(activity);
        int[] hidden = new int[1];
        // The callback counts how often the chrome client reports the view as hidden.
        shadowOf(activity.webView).getWebChromeClient().onShowCustomView(custom, () -> hidden[0]++);
        assertSame(activity.findViewById(R.id.fullscreen_custom_content), custom.getParent());
        assertTrue(custom.isShown());
        assertFalse(activity.webView.isShown());

        // The first back closes the full-screen view, calls the callback once, and leaves the page
        // history alone.
        activity.onBackPressed();
        assertNull(custom.getParent());
        assertEquals(1, hidden[0]);
        assertTrue(activity.webView.isShown());
        assertEquals(0, shadowOf(activity.webView).getGoBackInvocations());

        // With history available and no full-screen view, back goes back in the page.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
    }

    @Test
    public void leavingUnbindsDiscoveryAndStopsTheRestreamServer() throws Exception {
        selectTv();
        StandInTv.refuseUris(true);
        activity.castVideo("http://127.0.0.1/clip.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        // The restream server accepts on port 46000 before any source URL is set and closes such a
        // connection without sending data.
        try (Socket unconfigured = new Socket("127.0.0.1", 46000)) {
            assertEquals(-1, unconfigured.getInputStream().read());
        }

        launched.pause().stop().destroy();
        // Two service connections are expected to be unbound once the activity is destroyed.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertNull(activity.controller.restreamConnection);
        // A listener closed while its thread waits in accept goes once that thread wakes.
        await(() -> {
            // A ConnectException means nothing listens on the port any more; any other IO error,
            // such as a timeout, means keep waiting.
            try (Socket refused = new Socket()) {
                refused.connect(new InetSocketAddress("127.0.0.1", 46000), 1000);
                return false;
            } catch (ConnectException expected) {
                return true;
            } catch (IOException stillListening) {
                return false;
            }
        });
    }

    @Test
    public void backupAgentBacksUpTheAppPreferences() {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // The manifest must name YTTVBackupAgent as the application's backup agent.
        assertEquals(YTTVBackupAgent.class.getName(), info.backupAgentName);

        YTTVBackupAgent agent = Robolectric.buildBackupAgent(YTTVBackupAgent.class).get();
        agent.onCreate();
        // Reaches by reflection the helper registered under the key remaining and expects its
        // first preference group to be the app's package name.
        Object dispatcher = ReflectionHelpers.getField(agent, "mDispatcher");
        java.util.Map<String, ?> helpers = ReflectionHelpers.getField(dispatcher, "mHelpers");
        String[] groups = ReflectionHelpers.getField(helpers.get("remaining"), "mPrefGroups");
        assertEquals("com.beldalor.yttv", groups[0]);
    }

    @Test
    public void debugLoggingSendsUpnpDetailToTheLog() {
        activity.debugLogging = true;
        // Building a new UpnpController applies the current debugLogging value to logging, which
        // then governs the search sent through the activity's own controller.
        new UpnpController(activity, activity, false);
        ShadowLog.clear();
        activity.controller.search();
        assertTrue(searchLogged());

        activity.debugLogging = false;
        new UpnpController(activity, activity, false);
        ShadowLog.clear();
        activity.controller.search();
        assertFalse(searchLogged());
    }

    private static boolean searchLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches a jupnp entry at DEBUG or a more verbose level, since Log.VERBOSE is lower
            // than Log.DEBUG.
            if (item.tag.startsWith("org.jupnp") && item.type <= Log.DEBUG && item.msg.startsWith("Sending asynchronous search")) {
                return true;
            }
        }
        return false;
    }
}

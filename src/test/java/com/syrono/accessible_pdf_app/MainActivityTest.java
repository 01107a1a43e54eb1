/*
 * Robolectric tests of MainActivity's share handling and its file-permission channel. Each test
 * starts the activity with a send, view or main intent, then calls it through the test messenger
 * the way the Dart side does. A shared stream is copied under cache/shared_incoming and handed out
 * once by getPendingFile, and a share that arrives later is also pushed as onIncomingFile. The
 * provider registered in setUp serves a fixed name, size, date and bytes for one content URI.
 */
package com.syrono.accessible_pdf_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.ChannelCall;
import unnamed.Reply;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String INCOMING = "com.ipdf.app/incoming_file";
    static final String PERMISSIONS = "com.ipdf.app/file_permissions";
    /**
     * These are the bytes every provided stream returns; their length is also the size the
     * provider reports.
     */
    static final byte[] CONTENT = "%PDF-1.4 shared".getBytes();

    /** A provider as another app has it: content://test.files/42 is "report.pdf". */
    public static final class Files42 extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Projection and selection are ignored: every query gives this one row, so any URI under
         * the authority reads as report.pdf.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_size", "last_modified"});
            // The value 1234567 is what getLastModified must return in filePermissionCalls.
            cursor.addRow(new Object[]{"report.pdf", CONTENT.length, 1234567L});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static final Uri PROVIDED = Uri.parse("content://test.files/42");

    @Before
    public void setUp() throws Exception {
        // Registers Files42 under the authority of PROVIDED, so queries for that URI reach it.
        Robolectric.setupContentProvider(Files42.class, "test.files");
        // The provider's stream: Robolectric can't hand out its file descriptors.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(PROVIDED, () -> new ByteArrayInputStream(CONTENT));
    }

    static ActivityController<MainActivity> start(Intent intent) {
        // setup runs create, start and resume, so the intent has been handled before the test
        // sends anything.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static Object call(MainActivity activity, String channel, String method, Map<String, ?> args) throws Exception {
        Reply reply = Reply.send(activity.messenger, channel, method, args).await();
        // An error reply fails the test with its message and details, so only success or
        // not-implemented gets through.
        assertNull(reply.message + reply.details, reply.code);
        // A not-implemented reply becomes a marker string, so tests can compare it like any value.
        return reply.notImplemented ? "notImplemented" : reply.value;
    }

    static Map<?, ?> pending(MainActivity activity) throws Exception {
        // getPendingFile takes no arguments and returns the pending share as a map, or null.
        return (Map<?, ?>) call(activity, INCOMING, "getPendingFile", null);
    }

    static File fileUri(String name, String text) throws Exception {
        // The file is written to the app's files directory, so Uri.fromFile of it gives a file URI
        // the activity can read.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void sharedFileIsCopiedAndHandedOutOnce() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, PROVIDED)).get();
        // The copy keeps the provider's display name under shared_incoming in the cache.
        File copy = new File(activity.getCacheDir(), "shared_incoming/report.pdf");
        assertArrayEquals(CONTENT, Files.readAllBytes(copy.toPath()));
        Map<?, ?> file = pending(activity);
        assertEquals(copy.getAbsolutePath(), file.get("path"));
        assertEquals("application/pdf", file.get("mimeType"));
        // A second request gives null, because a pending file is handed out only once.
        assertNull(pending(activity));
    }

    @Test
    public void sharedTextIsStoredAndBlankTextIgnored() throws Exception {
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hello"));
        Map<?, ?> text = pending(controller.get());
        String path = (String) text.get("path");
        // Text has no name, so it is written to a numbered shared_text file; the pattern accepts
        // any digits.
        assertTrue(path, path.matches(".*/shared_incoming/shared_text_\\d+\\.txt"));
        assertEquals("hello", new String(Files.readAllBytes(new File(path).toPath())));
        assertEquals("text/plain", text.get("mimeType"));
        // Whitespace-only text sent to the running activity must leave nothing pending.
        controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, " \n"));
        assertNull(pending(controller.get()));
    }

    @Test
    public void viewedFileFallsBackToExtensionAndLastSegment() throws Exception {
        // A file URI has no provider row, so the name comes from the last path segment and
        // image/png from the upper-case extension.
        File scan = fileUri("scan.PNG", "png");
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(scan))).get();
        Map<?, ?> file = pending(activity);
        assertEquals(new File(activity.getCacheDir(), "shared_incoming/scan.PNG").getAbsolutePath(), file.get("path"));
        assertEquals("image/png", file.get("mimeType"));
        // An unknown extension falls back to application/octet-stream.
        assertEquals("application/octet-stream", activity.resolveMimeType(Uri.parse("file:///x/notes.xyz")));
        // A URI with no last segment gets the name shared_file.
        assertEquals("shared_file", activity.resolveFileName(Uri.parse("file:///")));
    }

    @Test
    public void sendMultipleKeepsTheFirst() throws Exception {
        // Two file URIs are sent, and only the first one, a PDF, should become pending.
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(fileUri("first.pdf", "1")), Uri.fromFile(fileUri("second.txt", "2"))));
        MainActivity activity = start(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)).get();
        Map<?, ?> file = pending(activity);
        assertTrue((String) file.get("path"), ((String) file.get("path")).endsWith("/first.pdf"));
        assertEquals("application/pdf", file.get("mimeType"));
    }

    @Test
    public void pendingFileThatIsGoneGivesNull() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, PROVIDED)).get();
        // The copy is deleted before asking, so a pending path that is no longer on disk must give
        // null.
        assertTrue(new File(activity.getCacheDir(), "shared_incoming/report.pdf").delete());
        assertNull(pending(activity));
    }

    @Test
    public void shareAfterGetPendingFileIsAlsoInvokedOnTheChannel() throws Exception {
        // With nothing shared yet, one getPendingFile call comes first; the share after it must
        // also be pushed to the channel.
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        assertNull(pending(activity));
        // Here the URI arrives as intent data with a type, not as EXTRA_STREAM.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setDataAndType(PROVIDED, "application/pdf"));
        // Runs the main-looper tasks so the posted onIncomingFile call reaches the messenger.
        shadowOf(Looper.getMainLooper()).idle();
        List<ChannelCall> calls = activity.messenger.invocations(INCOMING);
        assertEquals(1, calls.size());
        assertEquals("onIncomingFile", calls.get(0).method);
        // The pushed arguments equal what getPendingFile still returns, so the push does not
        // consume the pending file.
        assertEquals(pending(activity), calls.get(0).arguments);
    }

    @Test
    public void filePermissionCalls() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        Map<String, String> uri = Collections.singletonMap("uri", PROVIDED.toString());
        // Size and last-modified come from the provider's row; the bytes come from the registered
        // stream.
        assertEquals((long) CONTENT.length, call(activity, PERMISSIONS, "getFileSize", uri));
        assertArrayEquals(CONTENT, (byte[]) call(activity, PERMISSIONS, "readBytesFromUri", uri));
        assertEquals(1234567L, call(activity, PERMISSIONS, "getLastModified", uri));
        // Taking and releasing the persistable permission both report true.
        assertEquals(true, call(activity, PERMISSIONS, "takePersistableUriPermission", uri));
        assertEquals(true, call(activity, PERMISSIONS, "releasePersistableUriPermission", uri));
        // An unknown method answers not-implemented rather than an error.
        assertEquals("notImplemented", call(activity, PERMISSIONS, "deleteFile", uri));
        Reply missing = Reply.send(activity.messenger, PERMISSIONS, "getFileSize", Collections.emptyMap()).await();
        // A call without a uri argument fails with INVALID_ARGS.
        assertEquals("INVALID_ARGS", missing.code);
        Reply noProvider = Reply.send(activity.messenger, PERMISSIONS, "getLastModified",
                Collections.singletonMap("uri", "content://nobody/1")).await();
        // An authority with no provider gives UNAVAILABLE.
        assertEquals("UNAVAILABLE", noProvider.code);
    }
}

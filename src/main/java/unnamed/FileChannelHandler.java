/*
 * Answers method-channel calls on behalf of the activity, with kind selecting one of two call
 * sets. Kind 0 serves only getPendingFile, which hands over a file path and MIME type stored in
 * the activity's preferences and clears them so a pending file is delivered once. Any other kind
 * serves content-URI requests through the activity's ContentResolver: file size, whole contents as
 * bytes, last-modified time, and taking or releasing a persistable read permission. Replies go
 * back through the ChannelResult as success, as error with a code, message and details, or as
 * notImplemented.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.syrono.accessible_pdf_app.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public final class FileChannelHandler implements ChannelCallHandler {

    /**
     * Supplies the preferences, the channelReady flag and the ContentResolver that the handlers
     * use.
     */
    public final MainActivity activity;
    /**
     * 0 selects the pending-file handler; every other value selects the URI handler.
     */
    public final int kind;

    public FileChannelHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(ChannelCall call, ChannelResult handle) {
        switch (this.kind) {
            case 0: {
                if (call.method.equals("getPendingFile")) {
                    // Set on every getPendingFile call, whether or not a file is pending.
                    activity.channelReady = true;
                    String path = activity.getPrefs().getString("pending_path", null);
                    String mime = activity.getPrefs().getString("pending_mime", null);

                    // A stored path whose file no longer exists is treated as no pending file, and
                    // its preference entries are left in place.
                    if (path != null && (new File(path)).exists()) {
                        Log.d("iPDF_MainActivity", "getPendingFile: returning path=" + path + ", mime=" + mime);
                        // Both entries are removed before replying, so a later call returns null
                        // until new values are stored.
                        activity.getPrefs().edit().remove("pending_path").remove("pending_mime").apply();
                        // A missing MIME type is sent as application/octet-stream rather than
                        // null, while the path is always present in the map.
                        Map result = MapFactory.mapOf(
                                new KeyValuePair("path", path),
                                new KeyValuePair("mimeType", mime != null ? mime : "application/octet-stream")
                        );
                        handle.success(result);
                    } else {
                        Log.d("iPDF_MainActivity", "getPendingFile: no pending file");
                        handle.success(null);
                    }
                } else {
                    // Any other method name on this kind gets notImplemented.
                    handle.notImplemented();
                }
                return;
            }
            default: {

                    switch (call.method) {
                        case "getFileSize": {
                            // A missing uri argument is answered with INVALID_ARGS without
                            // touching the resolver.
                            String uriString = (String) call.argument("uri");
                            if (uriString != null) {
                                try {
                                    Uri uri = Uri.parse(uriString);
                                    ContentResolver resolver = activity.getContentResolver();
                                    // Queries all columns, but only the _size column of the first
                                    // row is read.
                                    Cursor cursor = resolver.query(uri, null, null, null, null);
                                    if (cursor != null) {
                                        try {
                                            // getColumnIndex gives -1 when the provider has no
                                            // column with this name.
                                            int sizeIndex = cursor.getColumnIndex("_size");
                                            cursor.moveToFirst();
                                            long size = cursor.getLong(sizeIndex);
                                            handle.success(size);
                                        } catch (Throwable failure) {
                                            CloseHelper.closeWithSuppressed(cursor, failure);
                                            throw failure;
                                        }
                                        // Closed here only on the normal path, because the catch
                                        // above closes it when the body throws.
                                        cursor.close();
                                    } else {
                                        handle.error("UNAVAILABLE", "Cursor is null", null);
                                    }
                                } catch (Exception e) {
                                    // The exception message goes into the details slot and may be
                                    // null.
                                    handle.error("ERROR", "Error getting file size", e.getMessage());
                                }
                            } else {
                                handle.error("INVALID_ARGS", "URI is null", null);
                            }
                            break;
                        }
                        case "readBytesFromUri": {
                            String uriString = (String) call.argument("uri");
                            if (uriString != null) {
                                try {
                                    Uri uri = Uri.parse(uriString);
                                    ContentResolver resolver = activity.getContentResolver();
                                    InputStream inputStream = resolver.openInputStream(uri);

                                    if (inputStream != null) {
                                        try {
                                            // The bytes read from the stream are sent in a single
                                            // success reply.
                                            byte[] bytes = StreamReader.readBytes(inputStream);
                                            handle.success(bytes);
                                        } catch (Throwable failure) {
                                            CloseHelper.closeWithSuppressed(inputStream, failure);
                                            throw failure;
                                        }
                                        // The stream is closed after the reply on the normal path,
                                        // as the cursors are.
                                        inputStream.close();
                                    } else {
                                        handle.error("UNAVAILABLE", "InputStream is null", null);
                                    }
                                } catch (Exception e) {
                                    handle.error("ERROR", "Error reading bytes", e.getMessage());
                                }
                            } else {
                                handle.error("INVALID_ARGS", "URI is null", null);
                            }
                            break;
                        }
                        case "getLastModified": {
                            String uriString = (String) call.argument("uri");
                            if (uriString != null) {
                                try {
                                    Uri uri = Uri.parse(uriString);
                                    ContentResolver resolver = activity.getContentResolver();
                                    Cursor cursor = resolver.query(uri, null, null, null, null);
                                    if (cursor != null) {
                                        try {
                                            // Reads last_modified from the first row and boxes it
                                            // as a Long for the reply.
                                            int lastModifiedIndex = cursor.getColumnIndex("last_modified");
                                            cursor.moveToFirst();
                                            Long lastModified = cursor.getLong(lastModifiedIndex);
                                            handle.success(lastModified);
                                        } catch (Throwable failure) {
                                            CloseHelper.closeWithSuppressed(cursor, failure);
                                            throw failure;
                                        }
                                        cursor.close();
                                    } else {
                                        handle.error("UNAVAILABLE", "Cursor is null", null);
                                    }
                                } catch (Exception e) {
                                    handle.error("ERROR", "Error getting last modified", e.getMessage());
                                }
                            } else {
                                handle.error("INVALID_ARGS", "URI is null", null);
                            }
                            break;
                        }
                        case "takePersistableUriPermission": {
                            String uriString = (String) call.argument("uri");
                            if (uriString != null) {
                                try {
                                    Uri uri = Uri.parse(uriString);
                                    ContentResolver resolver = activity.getContentResolver();
                                    // Only read permission is taken; when no persistable grant is
                                    // available for this URI the call throws, and the reply is
                                    // false.
                                    resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    handle.success(Boolean.TRUE);
                                } catch (Exception e) {
                                    // Unlike the query methods, failures here reply success(false)
                                    // instead of error, so the caller sees only the boolean and
                                    // not the message.
                                    handle.success(Boolean.FALSE);
                                }
                            } else {
                                handle.error("INVALID_ARGS", "URI is null", null);
                            }
                            break;
                        }
                        case "releasePersistableUriPermission": {
                            String uriString = (String) call.argument("uri");
                            if (uriString != null) {
                                try {
                                    Uri uri = Uri.parse(uriString);
                                    ContentResolver resolver = activity.getContentResolver();
                                    // Releases the read grant; a failure again becomes
                                    // success(false).
                                    resolver.releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    handle.success(Boolean.TRUE);
                                } catch (Exception e) {
                                    handle.success(Boolean.FALSE);
                                }
                            } else {
                                handle.error("INVALID_ARGS", "URI is null", null);
                            }
                            break;
                        }
                        default:
                            // Unknown method names on this kind get notImplemented.
                            handle.notImplemented();
                            break;
                    }

                break;
            }
        }
    }


}

/*
 * Accepts files or text that other apps share or open with this app, copies them into the cache
 * folder "shared_incoming" and records the copy's path and MIME type in SharedPreferences under
 * "pending_path" and "pending_mime". handleIntent picks the URI or text from the intent.
 * resolveMimeType fills in a missing type, and storePendingFile names and copies the file through
 * resolveFileName. Each new entry overwrites the previous one, so only the latest share is kept.
 * When channelReady is true and channel is set, the same path and type are also posted to channel
 * on the main thread.
 */
package com.syrono.accessible_pdf_app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import unnamed.BaseActivity;
import unnamed.BinaryMessenger;
import unnamed.ChannelHub;
import unnamed.ChannelInvoker;
import unnamed.CloseHelper;
import unnamed.Encodings;
import unnamed.FileChannelHandler;
import unnamed.KeyValuePair;
import unnamed.Lazy;
import unnamed.MapFactory;
import unnamed.MessageChannel;
import unnamed.PrefsProvider;
import unnamed.RealtimeAudioPlugin;
import unnamed.SharedPreferencesPlugin;
import unnamed.StreamReader;
import unnamed.StringUtils;
import unnamed.TextWriter;

public final class MainActivity extends BaseActivity {
    public final String permissionChannelName = "com.ipdf.app/file_permissions";

    public final String incomingChannelName = "com.ipdf.app/incoming_file";

    /**
     * Read only through getPrefs, which casts the value it yields to SharedPreferences.
     */
    public final Lazy prefs = new Lazy(new PrefsProvider(11, this));

    /**
     * Used together with channelReady: a share is pushed to the channel only when this is non-null
     * and channelReady is true, otherwise the stored preferences are the only record of it.
     */
    public MessageChannel channel;

    public boolean channelReady;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handleIntent(this.getIntent());
    }

    @Override
    protected final void configureEngine(BinaryMessenger messenger) {
        this.channel = new MessageChannel(messenger, this.incomingChannelName);
        this.channel.setMethodCallHandler(new FileChannelHandler(this, 0));
        new MessageChannel(messenger, this.permissionChannelName).setMethodCallHandler(new FileChannelHandler(this, 1));
        ChannelHub.register(this, messenger);
        this.addPlugin(new SharedPreferencesPlugin());
        this.addPlugin(new RealtimeAudioPlugin());
    }

    public final String resolveFileName(Uri uri) {
        String candidate = null;
        Cursor cursor;
        try {
            cursor = this.getContentResolver().query(uri, null, null, null, null);
        } catch (Exception ignored) {
            cursor = null;
        }

        if (cursor != null) {
            try {
                try {
                    int idx = cursor.getColumnIndex("_display_name");
                    // A missing column gives index -1 and an empty cursor fails moveToFirst; both
                    // leave candidate null.
                    if (idx >= 0 && cursor.moveToFirst()) {
                        String displayName = cursor.getString(idx);
                        if (displayName != null && !StringUtils.isBlank(displayName)) {
                            candidate = displayName;
                        }
                    }
                } catch (Throwable t) {
                    // Closes the cursor on the failure path with the error attached, then
                    // rethrows. An Exception lands in the outer catch and triggers the fallback,
                    // while an Error propagates to the caller.
                    CloseHelper.closeWithSuppressed(cursor, t);
                    throw t;
                }
                cursor.close();
            } catch (Exception ignored) {
                // Any failure while reading or closing falls back to the URI's last segment
                candidate = null;
            }
        }

        if (candidate != null) {
            return candidate;
        } else {
            String lastSeg = uri.getLastPathSegment();
            return (lastSeg != null && !StringUtils.isBlank(lastSeg)) ? lastSeg : "shared_file";
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The hub gets the result first; only a result it does not handle reaches the superclass.
        if (!ChannelHub.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

    }

    @Override
    public final void onNewIntent(Intent intent) {
        // The intent is handled before the superclass sees it. handleIntent strips the action, so
        // a second call with the same Intent object does nothing.
        this.handleIntent(intent);
        super.onNewIntent(intent);
    }

    public final SharedPreferences getPrefs() {
        return (SharedPreferences) this.prefs.getValue();
    }

    public final String resolveMimeType(Uri uri) {
        String resolved = this.getContentResolver().getType(uri);
        if (resolved != null) {
            return resolved;
        } else {
            String lower = uri.toString().toLowerCase(Locale.ROOT);
            if (lower.endsWith(".pdf")) {
                return "application/pdf";
            } else if (!lower.endsWith(".jpg") && !lower.endsWith(".jpeg")) {
                if (lower.endsWith(".png")) {
                    return "image/png";
                } else if (lower.endsWith(".webp")) {
                    return "image/webp";
                } else if (lower.endsWith(".heic")) {
                    return "image/heic";
                } else if (lower.endsWith(".txt") || lower.endsWith(".text")) {
                    return "text/plain";
                } else if (lower.endsWith(".docx")) {
                    return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                } else if (lower.endsWith(".doc")) {
                    return "application/msword";
                } else if (lower.endsWith(".mp4")) {
                    return "video/mp4";
                } else if (lower.endsWith(".mov")) {
                    return "video/quicktime";
                } else if (lower.endsWith(".avi")) {
                    return "video/x-msvideo";
                } else if (lower.endsWith(".mkv")) {
                    return "video/x-matroska";
                } else if (lower.endsWith(".webm")) {
                    return "video/webm";
                } else if (lower.endsWith(".3gp")) {
                    return "video/3gpp";
                } else if (lower.endsWith(".flv")) {
                    return "video/x-flv";
                } else if (lower.endsWith(".wmv")) {
                    return "video/x-ms-wmv";
                } else if (lower.endsWith(".m4v")) {
                    return "video/x-m4v";
                } else if (lower.endsWith(".mp3")) {
                    return "audio/mpeg";
                } else if (lower.endsWith(".wav")) {
                    return "audio/wav";
                } else if (lower.endsWith(".m4a")) {
                    return "audio/mp4";
                } else if (lower.endsWith(".aac")) {
                    return "audio/aac";
                } else if (lower.endsWith(".ogg")) {
                    return "audio/ogg";
                } else if (lower.endsWith(".flac")) {
                    return "audio/flac";
                } else if (lower.endsWith(".caf")) {
                    return "audio/x-caf";
                } else {
                    return lower.endsWith(".aiff") ? "audio/aiff" : "application/octet-stream";
                }
            } else {
                return "image/jpeg";
            }
        }
    }

    /**
     * Switches on the action's hash and then confirms with equals, because different strings can
     * share a hash. An explicit intent type always overrides resolveMimeType. A null intent or
     * null action does nothing.
     */
    public final void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();
            Log.d("iPDF_MainActivity", "handleIntent: action=" + action + ", type=" + type);
            if (action != null) {
                switch (action.hashCode()) {
                    case -1173264947:
                        if (action.equals("android.intent.action.SEND")) {
                            // Some senders put the file in the data URI instead of EXTRA_STREAM,
                            // so that is tried second.
                            Uri uri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                            if (uri == null) {
                                uri = intent.getData();
                            }

                            if (uri != null) {
                                String mime = type != null ? type : this.resolveMimeType(uri);
                                this.storePendingFile(uri, mime);
                            } else {
                                // Only a SEND with no URI at all falls through to plain text, and
                                // blank text is ignored.
                                String text = intent.getStringExtra("android.intent.extra.TEXT");
                                if (text != null && !StringUtils.isBlank(text)) {
                                    try {
                                        File cacheDir = new File(this.getCacheDir(), "shared_incoming");
                                        if (!cacheDir.exists()) {
                                            cacheDir.mkdirs();
                                        }

                                        // The millisecond timestamp gives each shared text its own
                                        // file name in the cache folder.
                                        File textFile = new File(cacheDir, "shared_text_" + System.currentTimeMillis() + ".txt");
                                        FileOutputStream output = new FileOutputStream(textFile);

                                        try {
                                            // Written as UTF-8. On failure the stream is closed
                                            // with the error attached and the outer catch logs it,
                                            // so no preference is written for a partial file.
                                            TextWriter.write(output, text, Encodings.UTF8);
                                        } catch (Throwable t) {
                                            CloseHelper.closeWithSuppressed(output, t);
                                            throw t;
                                        }
                                        output.close();

                                        // apply() saves asynchronously. Writing both keys in one
                                        // edit keeps path and type from different shares from
                                        // being mixed.
                                        this.getPrefs().edit().putString("pending_path", textFile.getAbsolutePath()).putString("pending_mime", "text/plain").apply();
                                        Log.d("iPDF_MainActivity", "Stored pending text in SharedPreferences");
                                        if (this.channelReady) {
                                            MessageChannel ch = this.channel;
                                            if (ch != null) {
                                                Map argsMap = MapFactory.mapOf(new KeyValuePair("path", textFile.getAbsolutePath()), new KeyValuePair("mimeType", "text/plain"));

                                                try {
                                                    new Handler(Looper.getMainLooper()).post(new ChannelInvoker(ch, argsMap, this, 1));
                                                } catch (Exception e) {
                                                    Log.d("iPDF_MainActivity", "Failed to send text via channel: " + e.getMessage());
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("iPDF_MainActivity", "Error processing shared text: " + e.getMessage(), e);
                                    }
                                }
                            }
                        }
                        break;
                    case -1173171990:
                        if (action.equals("android.intent.action.VIEW")) {
                            Uri uri = intent.getData();
                            if (uri != null) {
                                String mime = type != null ? type : this.resolveMimeType(uri);
                                this.storePendingFile(uri, mime);
                            }
                        }
                        break;
                    case -58484670:
                        // Only the first URI of a multi-file share is kept, and its type comes
                        // from the intent or from that same first URI.
                        if (action.equals("android.intent.action.SEND_MULTIPLE")) {
                            ArrayList list = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                            if (list != null && !list.isEmpty()) {
                                Uri first = (Uri) list.get(0);
                                String mime = type != null ? type : this.resolveMimeType(first);
                                this.storePendingFile(first, mime);
                            }
                        }
                }
            }

            // Clears the action, data, stream and text of a handled intent so the same Intent
            // object is not processed again.
            if (action != null) {
                switch (action.hashCode()) {
                    case -1173264947:
                        if (action.equals("android.intent.action.SEND")) {
                            intent.setAction(null);
                            intent.setData(null);
                            intent.removeExtra("android.intent.extra.STREAM");
                            intent.removeExtra("android.intent.extra.TEXT");
                        }
                        break;
                    case -1173171990:
                        if (action.equals("android.intent.action.VIEW")) {
                            intent.setAction(null);
                            intent.setData(null);
                            intent.removeExtra("android.intent.extra.STREAM");
                            intent.removeExtra("android.intent.extra.TEXT");
                        }
                        break;
                    case -58484670:
                        if (action.equals("android.intent.action.SEND_MULTIPLE")) {
                            intent.setAction(null);
                            intent.setData(null);
                            intent.removeExtra("android.intent.extra.STREAM");
                            intent.removeExtra("android.intent.extra.TEXT");
                        }
                }
            }
        }

    }

    /**
     * Copies the content at uri into the cache folder under its resolved display name and records
     * it as the pending file. Every exception is logged and swallowed, so callers never see a
     * failure.
     */
    public final void storePendingFile(Uri uri, String mimeType) {
        try {
            boolean isWord = StringUtils.contains(mimeType, "wordprocessingml") || StringUtils.contains(mimeType, "docx") || StringUtils.contains(mimeType, "msword") || StringUtils.contains(mimeType, "doc");
            boolean isTextLike = StringUtils.startsWith(mimeType, "text/", false) || isWord;
            boolean isImage = StringUtils.startsWith(mimeType, "image/", false);
            boolean isVideo = StringUtils.startsWith(mimeType, "video/", false);
            boolean isAudio = StringUtils.startsWith(mimeType, "audio/", false);
            String fileName = this.resolveFileName(uri);
            File destDir = new File(this.getCacheDir(), "shared_incoming");
            // mkdirs' result is not checked; a directory that cannot be created surfaces as an
            // exception from FileOutputStream below, which the outer catch logs.
            if (!destDir.exists()) destDir.mkdirs();
            // Keep only the last path component so the copy stays inside destDir
            File destFile = new File(destDir, new File(fileName).getName());
            // A provider can return null instead of throwing. In that case nothing is stored and
            // the earlier pending entry stays.
            InputStream input = this.getContentResolver().openInputStream(uri);
            if (input == null) {
                Log.e("iPDF_MainActivity", "Could not open InputStream for URI: " + uri);
                return;
            }

            try {
                // Opening an existing destination truncates it, so a second share with the same
                // display name replaces the earlier copy.
                FileOutputStream output = new FileOutputStream(destFile);

                try {
                    // Copies in 8192-byte chunks. The nested try blocks close the output and then
                    // the input on every path, each time attaching the original error.
                    StreamReader.copy(input, output, 8192);
                } catch (Throwable t) {
                    CloseHelper.closeWithSuppressed(output, t);
                    throw t;
                }
                output.close();
            } catch (Throwable t) {
                CloseHelper.closeWithSuppressed(input, t);
                throw t;
            }
            input.close();

            // Reached only after the whole copy has succeeded, so the preferences never point at a
            // half-written file.
            this.getPrefs().edit()
                    .putString("pending_path", destFile.getAbsolutePath())
                    .putString("pending_mime", mimeType)
                    .apply();

            Log.d("iPDF_MainActivity", "Stored pending file in SharedPreferences");
            if (this.channelReady) {
                MessageChannel ch = this.channel;
                if (ch != null) {
                    Map argsMap = MapFactory.mapOf(new KeyValuePair("path", destFile.getAbsolutePath()), new KeyValuePair("mimeType", mimeType));

                    try {
                        new Handler(Looper.getMainLooper()).post(new ChannelInvoker(ch, argsMap, this, 0));
                    } catch (Exception e) {
                        Log.d("iPDF_MainActivity", "Failed to send via channel: " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("iPDF_MainActivity", "Error processing shared file: " + e.getMessage(), e);
        }
    }
}

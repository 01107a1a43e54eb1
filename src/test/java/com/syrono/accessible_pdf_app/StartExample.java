package com.syrono.accessible_pdf_app;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Reply;

/**
 * Starts the app as the host does, with a file (-Dshare=path) or text (-Dtext=...) shared into it,
 * then asks for the pending file as the Dart side does. Run only by name: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND);
        String path = System.getProperty("share");
        if (path != null) {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path).getAbsoluteFile()));
        } else {
            share.putExtra(Intent.EXTRA_TEXT, System.getProperty("text", "Hello from another app"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        Reply reply = Reply.send(activity.messenger, activity.incomingChannelName, "getPendingFile", null).await();
        System.out.println("getPendingFile -> " + reply.value);
        if (reply.value != null) {
            File copy = new File((String) ((Map<?, ?>) reply.value).get("path"));
            System.out.println("copied file size: " + copy.length() + " bytes");
        }
    }
}

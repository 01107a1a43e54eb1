/*
 * Exercises the shared_preferences channel of a newly set up activity as the Dart side would,
 * calling each setter, remove, getAll and clear and comparing getAll's map with what was stored.
 * Any error or notImplemented reply fails the test with the method name and error.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.syrono.accessible_pdf_app.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesPluginTest {
    private BinaryMessenger messenger;

    @Before
    public void start() {
        messenger = Robolectric.buildActivity(MainActivity.class).setup().get().messenger;
    }

    /** The Dart side's call on the preferences channel, with arguments as name, value, ...; its reply. */
    private Object call(String method, Object... namesAndValues) throws InterruptedException {
        Map<String, Object> arguments = new HashMap<>();
        // Expects an even count: element i is a name and i + 1 its value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            arguments.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        Reply reply = Reply.send(messenger, "shared_preferences", method, arguments).await();
        if (reply.code != null || reply.notImplemented) {
            throw new AssertionError(method + ": " + reply.code + " " + reply.message);
        }
        return reply.value;
    }

    @Test
    public void settersThenGetAllGiveEachValueInItsType() throws Exception {
        call("setBool", "key", "flutter.b", "value", true);
        // 2^40 does not fit in an int, so the value must round-trip as a Long.
        call("setInt", "key", "flutter.i", "value", 1L << 40);
        call("setDouble", "key", "flutter.d", "value", 2.5);
        call("setString", "key", "flutter.s", "value", "text");
        // The second element holds a comma and a quote, yet getAll must return the list intact.
        call("setDeprecatedStringList", "key", "flutter.l", "value", List.of("a", "b,\"c"));
        call("setEncodedStringList", "key", "flutter.e", "value", "encoded");
        Map<String, Object> all = new HashMap<>(Map.of("flutter.b", true, "flutter.i", 1L << 40,
                "flutter.d", 2.5, "flutter.s", "text", "flutter.l", List.of("a", "b,\"c"), "flutter.e", "encoded"));
        assertEquals(all, call("getAll", "prefix", "flutter."));

        call("remove", "key", "flutter.s");
        all.remove("flutter.s");
        assertEquals(all, call("getAll", "prefix", "flutter."));
    }

    @Test
    public void prefixAndAllowListBoundGetAllAndClear() throws Exception {
        call("setString", "key", "flutter.a", "value", "a");
        call("setString", "key", "flutter.b", "value", "b");
        call("setString", "key", "other.c", "value", "c");
        // getAll keeps keys that both start with the prefix and appear in allowList: other.c lacks
        // the prefix, and flutter.b is not allowed.
        assertEquals(Map.of("flutter.a", "a"),
                call("getAll", "prefix", "flutter.", "allowList", List.of("flutter.a", "other.c")));

        // By the same rule clear removes only flutter.b; an empty prefix then matches every key.
        call("clear", "prefix", "flutter.", "allowList", List.of("flutter.b", "other.c"));
        assertEquals(Map.of("flutter.a", "a", "other.c", "c"), call("getAll", "prefix", ""));
        // Without allowList, clear removes every key under the prefix.
        call("clear", "prefix", "flutter.");
        assertEquals(Map.of("other.c", "c"), call("getAll", "prefix", ""));
    }
}

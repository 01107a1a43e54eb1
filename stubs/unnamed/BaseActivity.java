/*
 * Stand-in for the Flutter engine's activity, the host of the app: onCreate makes the messenger,
 * lets the subclass register its channels and plugins in configureEngine, and attaches the
 * plugins; permission results reach the plugins that listen for them, and onDestroy detaches them.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;

public abstract class BaseActivity extends Activity {
    public BinaryMessenger messenger;
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private FlutterPluginBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new BinaryMessenger();
        configureEngine(messenger);
        binding = new FlutterPluginBinding(getApplicationContext(), messenger);
        for (FlutterPlugin plugin : plugins) {
            plugin.onAttachedToEngine(binding);
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(new ActivityBindingImpl(this));
            }
        }
    }

    /** Registers the app's channels and plugins on the messenger. */
    protected void configureEngine(BinaryMessenger messenger) {
    }

    protected final void addPlugin(FlutterPlugin plugin) {
        plugins.add(plugin);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof RequestPermissionsResultListener) {
                ((RequestPermissionsResultListener) plugin).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(binding);
        }
        super.onDestroy();
    }
}

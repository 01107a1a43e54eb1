/*
 * Stand-in for the Flutter engine's activity binding, handed to an ActivityAware plugin.
 */
package unnamed;

public interface ActivityPluginBinding {
}

/*
 * Stand-in for the Flutter engine's permission result listener: gets the activity's permission
 * results.
 */
package unnamed;

public interface RequestPermissionsResultListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

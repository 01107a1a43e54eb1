package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapFactory {

    /**
     * A map of the pairs in the given order; a later pair with the same key wins.
     */
    public static Map mapOf(KeyValuePair... pairs) {
        Map<String, Object> map = new LinkedHashMap<>(pairs.length);
        for (KeyValuePair pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }

}

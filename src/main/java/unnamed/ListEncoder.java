package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** Encodes a string list as one string (a JSON array) and back; kind 14 is the one in use. */
public final class ListEncoder {

    public final int kind;

    public ListEncoder(int kind) {
        this.kind = kind;
    }

    public final String encode(List<String> list) {
        return new JSONArray(list).toString();
    }

    public final List<String> decode(String encoded) throws JSONException {
        JSONArray array = new JSONArray(encoded);
        List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

}

// Stand-in for OneSignal of the push-notification SDK com.onesignal, which no registry here serves
// and whose service can't be reached from here: it only keeps the tags the app sends, so a run can
// see them with getTags().
package com.onesignal;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    private static final Map<String, String> tags = new HashMap<>();

    /**
     * Tags this recipient with the value under the key.
     */
    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    /**
     * Removes the tag under the key.
     */
    public static void deleteTag(String key) {
        tags.remove(key);
    }

    /**
     * @return A copy of the tags kept
     */
    public static Map<String, String> getTags() {
        return new HashMap<>(tags);
    }
}

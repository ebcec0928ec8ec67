// Stand-in for Firebase Remote Config: nothing is fetched; the values are those of the defaults XML given to setDefaultsAsync, unless a test puts a fetched one in FETCHED.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    /**
     * Values as fetched from the console, which take precedence over the defaults; empty unless a
     * test puts one here (and removes it after).
     */
    public static final Map<String, String> FETCHED = new HashMap<>();

    private int defaultsResId;
    /**
     * Read from the defaults XML on the first getString after setDefaultsAsync, with FirebaseApp's
     * Context; getInstance takes none.
     */
    private Map<String, String> values;

    /**
     * Never fails, unlike Firebase's, which throws while no FirebaseApp is initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Settings are ignored here, while Firebase's applies them to later fetches.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        defaultsResId = resourceId;
        values = null;
        return Tasks.forResult(null);
    }

    /**
     * False: no fetched values differ from the active ones.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    /**
     * The fetched value; otherwise "" for a key the defaults lack, and for every key while
     * FirebaseApp has no Context.
     */
    public String getString(String key) {
        if (FETCHED.containsKey(key)) {
            return FETCHED.get(key);
        }
        Context context = FirebaseApp.getApplicationContext();
        if (values == null && context != null) {
            values = readDefaults(context);
        }
        String value = values == null ? null : values.get(key);
        return value == null ? "" : value;
    }

    /**
     * Reads <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>.
     */
    private Map<String, String> readDefaults(Context context) {
        Map<String, String> defaults = new HashMap<>();
        if (defaultsResId == 0) {
            return defaults;
        }
        try (XmlResourceParser parser = context.getResources().getXml(defaultsResId)) {
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("key")) {
                    key = parser.nextText();
                } else if (parser.getName().equals("value")) {
                    defaults.put(key, parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.d("FirebaseRemoteConfig", "defaults not readable", e);
        }
        return defaults;
    }
}

package com.galvano.platform.common.database;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's own screen texts, by key and language, from joyple_language.json beside this class
 * ({"en":{"key":"text",...},...}). A language without the key falls back to English, and a key
 * that no language has comes back as itself.
 */
public class LanguageDataAdapter {
    private static final String DATA = "joyple_language.json";
    private static final String FALLBACK_LANGUAGE = "en";

    private volatile JSONObject mTable;

    private LanguageDataAdapter() {
    }

    private static final class Holder {
        static final LanguageDataAdapter INSTANCE = new LanguageDataAdapter();
    }

    public static LanguageDataAdapter GetInstance() {
        return Holder.INSTANCE;
    }

    /** Loads the table once. */
    public synchronized void initialize() {
        if (mTable != null) {
            return;
        }
        try (InputStream in = LanguageDataAdapter.class.getResourceAsStream(DATA)) {
            if (in == null) throw new IOException("missing");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            mTable = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            JoypleLogger.e("%s cannot be read: %s", DATA, e);
            mTable = new JSONObject();
        }
    }

    /** The text of the key in the current Joyple language. */
    public String getLocalizeString(String key) {
        initialize();
        JSONObject texts = mTable.optJSONObject(JoypleGameInfoManager.GetInstance().getJoypleLanguage());
        if (texts == null || !texts.has(key)) {
            texts = mTable.optJSONObject(FALLBACK_LANGUAGE);
        }
        return texts == null ? key : texts.optString(key, key);
    }
}

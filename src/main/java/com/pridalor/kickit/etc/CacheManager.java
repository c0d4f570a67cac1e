package com.pridalor.kickit.etc;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Keeps server answers as text files in the app's cache folder, so a screen can show the last
 * answer before a fresh one arrives. A null context (a fragment that has left its activity) stores
 * nothing and reads no answer.
 */
public class CacheManager {

    /**
     * @return the text last stored under this name, or null when there is none
     */
    public static String getCache(Context c, String fileName) {
        if (c == null)
            return null;
        File file = new File(c.getCacheDir(), fileName);
        if (!file.exists())
            return null;

        StringBuilder text = new StringBuilder();
        Reader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1)
                text.append(buffer, 0, read);
        } catch (IOException e) {
            Log.d("k", e.toString());
            return null;
        } finally {
            close(reader);
        }

        return text.toString();
    }

    public static void setCache(Context c, String fileName, String text) {
        if (c == null)
            return;
        File file = new File(c.getCacheDir(), fileName);

        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            Log.d("k", e.toString());
        } finally {
            close(writer);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.d("k", e.toString());
            }
        }
    }
}

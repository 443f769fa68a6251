/*
 * Reads whole text files into strings, either from the app's assets or from a File, and returns
 * null when reading fails.
 */
package dv.rollerschool.service;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class TextFileLoader {

    public static String readAssetFile(Context context, String filename) {
        String result = "";

        try (InputStream is = context.getAssets().open(filename)) {
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);

            result = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            Log.e("TrickService", "Can't open resource file: " + filename);
            return null;
        }

        return result;
    }

    /**
     * A missing file also gives null, because FileNotFoundException is an IOException and is
     * caught below; the context argument is not read.
     */
    public static String readFileAt(Context context, File file) throws FileNotFoundException {
        String result = "";

        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            StringBuilder stringBuilder = new StringBuilder();
            String line = bufferedReader.readLine();
            while (line != null) {
                // Lines are joined again with \n, so \r\n endings become \n and a non-empty file
                // always ends in a newline: "a\r\nb" gives "a\nb\n".
                stringBuilder.append(line).append("\n");
                line = bufferedReader.readLine();
            }
            result = stringBuilder.toString();
        } catch (IOException e) {
            Log.e("TrickService", "Can't open file: " + file);
            return null;
        }

        return result;
    }
}

/*
 * Reads AES-encrypted JSON remote definitions, either from bundled assets or from saved
 * favourites, and decrypts them with AesCrypto into org.json objects. Favourites are kept in
 * Favourites/NewRemote under the app's internal files, the same folder Activity_EditName writes
 * to. Both loaders print errors and return null rather than throw, so callers must check the
 * result.
 */
package com.evtaza.acremotecontrol;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteLoader {

    public static boolean remoteLoaded = false;

    public static Boolean loadedFlag = false;


    // Turns a space-separated hex code into a comma-separated list: a frequency
    // computed from the second word, followed by the values from the fifth word on.
    public static String buildCodeString(String data) {
        String[] codeArray = data.split(" ");
        StringBuilder sb = new StringBuilder();

        // Example: if the second word is "006D" (109), 1000000 / (109 * 0.241246) is about
        // 38028.9, and the cast truncates it to 38028. Fewer than two words, or a word that is not
        // hex, throws.
        sb.append((int) (1000000.0d / (Integer.parseInt(codeArray[1], 16) * 0.241246d))).append(",");

        // Words 0, 2 and 3 are skipped; every value, the last included, is followed by a comma, so
        // the result ends with one.
        for (int i = 4; i < codeArray.length; i++) {
            sb.append(Integer.parseInt(codeArray[i], 16)).append(",");
        }

        return sb.toString();
    }

    private static final byte[] keyBytes = new byte[]{
            'p', 'l', 'a', 'c', 'e', 'h',
            'o', 'l', 'd', 'e', 'r', '-', 'k',
            'e', 'y', '!'
    };

    /**
     * Returns the "remotes" array of the decrypted asset at folderName + filename, so folderName
     * must end with a slash, as in "ac/". The whole asset is read in one call into a buffer sized
     * by available().
     */
    public static JSONArray loadRemoteArray(Context context, String filename, String folderName) {
        JSONObject jsonRemote;
        byte[] dataArray = null;
        try {
            try {
                InputStream inputStream = context.getAssets().open(folderName + filename);
                dataArray = new byte[inputStream.available()];
                inputStream.read(dataArray);
                inputStream.close();
            } catch (IOException ioE) {
                ioE.printStackTrace();
            }

            // If the asset could not be opened, dataArray is still null; decrypt then returns
            // null, new String throws, and the outer catch returns null.
            byte[] decryptedByte = AesCrypto.decrypt(dataArray);
            String jsonRemoteString = new String(decryptedByte, "UTF-8");
            jsonRemote = new JSONObject(jsonRemoteString);
            JSONArray jsonArray = jsonRemote.getJSONArray("remotes");
            return jsonArray;
        } catch (JSONException jsonE) {
            jsonE.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the decrypted JSON object of a saved favourite, or null when the file is absent or
     * cannot be read, decrypted or parsed.
     */
    public static JSONObject loadFavouriteRemote(Context context, String filename) {
        ContextWrapper cw = new ContextWrapper(context);
        String directory = cw.getFilesDir().getAbsolutePath() + "/Favourites/NewRemote/";
        File f = new File(directory);
        if (!f.exists()) {
            f.mkdir();
        }
        File file = new File(directory + filename);
        if (file.exists()) {
            JSONObject jsonRemote;
            try {
                InputStream inputStream = new FileInputStream(file);
                byte[] dataArray = new byte[inputStream.available()];
                inputStream.read(dataArray);
                inputStream.close();

                byte[] decryptedByte = AesCrypto.decrypt(dataArray);
                String jsonRemoteString = new String(decryptedByte, "UTF-8");

                jsonRemote = new JSONObject(jsonRemoteString);

                return jsonRemote;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}

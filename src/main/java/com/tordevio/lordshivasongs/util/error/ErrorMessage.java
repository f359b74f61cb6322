package com.tordevio.lordshivasongs.util.error;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * a class for getting error message.
 * it returns proper error message according to
 * the locale.
 */
public class ErrorMessage {

    private static final String TAG = ErrorMessage.class.getSimpleName();
    private static Properties prop = null;

    /**
     * get a string in response to a give key
     * @param key
     * @return found string
     *
     * or
     *
     * if not found, return null;
     */
    public static String getString(String key) {
        // Loads only on first use. loadResource always assigns prop, so a failed load is not
        // retried and lookups return null.
        if (prop == null) {
            ErrorMessage.loadResource("resource.ini");
        }

        return prop.getProperty(key);
    }

    public static String getString(Context context, int strID){
        String retStr = null;
        try {
            // Returns null when the resource id is unknown.
            retStr = context.getResources().getString(strID);
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, "getString: String Id not found");
        }

        return retStr;
    }


    /**
     * get a string in response to a give key, with default value
     * if not found.
     *
     * @param key
     * @param defaultValue default string if not found
     * @return found string
     */
    public static String getString(String key, String defaultValue) {
        if (prop == null) {
            ErrorMessage.loadResource("resource.ini");
        }

        return prop.getProperty(key, defaultValue);
    }

    /**
     * load a properties file according to the locale.
     * if not found, default language will be used
     *
     * @param resName
     */
    public static void loadResource(String resName) {

        // Each call discards previously loaded entries.
        prop = new Properties();

        String prefix = "." + File.separator + "Languages" + File.separator;

        String postfix = Locale.getDefault().getLanguage();
        // Only Chinese adds the country, e.g. "zh-CN"; other languages use the bare code, e.g.
        // "fr".
        if(postfix.equals(Locale.CHINESE.getLanguage())) {
            postfix += "-"+Locale.getDefault().getCountry();
        }

        postfix += File.separator;

        // use the properties file of the corresponding language
        // if it exists, English otherwise
        File file = new File(prefix+postfix+resName);
        if ( file.exists() == false ) {
            postfix = "en" + File.separator;
        }

        try (FileInputStream in = new FileInputStream(prefix+postfix+resName)) {
            prop.load(in);
        }catch(Exception e) {
            // If the language file cannot be read, fall back to resource.ini in the working
            // directory; if that also fails, prop stays empty.
            try (FileInputStream in = new FileInputStream("resource.ini")) {
                prop.load(in);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}

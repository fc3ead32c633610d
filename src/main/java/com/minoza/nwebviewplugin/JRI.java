/*
 * Looks up resource ids by name and type at run time through Resources.getIdentifier, so library
 * code can reach resources of the host app without generated R constants. The Resources object and
 * package name come from the first Context used and are cached in static fields for every later
 * call. Each typed helper passes its type name to pick, and getString and colorData also read the
 * resource value.
 */
package com.minoza.nwebviewplugin;

import android.content.Context;
import android.content.res.Resources;

public class JRI {

    /**
     * Filled on first use and reused for every later lookup, whichever Context is passed then.
     */
    private static Resources res = null;
    private static String packageName = null;

    private static Resources getResources(Context context) {
        if (context == null) return null;
        if (res == null) res = context.getResources();
        return res;
    }

    private static String packageName(Context context) {
        if (packageName == null) packageName = context.getPackageName();
        return packageName;
    }


    /**
     * Returns -1 for a null Context; otherwise getIdentifier returns 0 when no resource has that
     * name and type, so neither value is a real id.
     */
    private static int pick(final Context context, final String resName, final String defType) {
        if (context == null) return -1;
        return getResources(context)
                .getIdentifier(resName, defType, packageName(context));
    }

    public static int string(Context context, String resName) {
        return pick(context, resName, "string");
    }

    /**
     * An unknown name resolves to id 0, which getString rejects with Resources.NotFoundException.
     */
    public static String getString(Context context, String resName) {
        return getResources(context).getString(string(context, resName));
    }

    public static int dimen(Context context, String resName) {
        return pick(context, resName, "dimen");
    }

    public static int drawable(Context context, String resName) {
        return pick(context, resName, "drawable");
    }

    public static int id(Context context, String resName) {
        return pick(context, resName, "id");
    }

    public static int attr(Context context, String resName) {
        return pick(context, resName, "attr");
    }

    public static int layout(Context context, String resName) {
        return pick(context, resName, "layout");
    }

    public static int menu(Context context, String resName) {
        return pick(context, resName, "menu");
    }

    public static int style(Context context, String resName) {
        return pick(context, resName, "style");
    }

    public static int integer(Context context, String resName) {
        return pick(context, resName, "integer");
    }

    public static int anim(Context context, String resName) {
        return pick(context, resName, "anim");
    }

    public static int raw(Context context, String resName) {
        return pick(context, resName, "raw");
    }

    public static int color(Context context, String resName) {
        return pick(context, resName, "color");
    }

    /**
     * Reads the color through the single-argument getColor, which applies no theme.
     */
    public static int colorData(Context context, String resName) {
        return getResources(context).getColor(color(context, resName));
    }

    public static int array(Context context, String resName) {
        return pick(context, resName, "array");
    }

    public static int bool(Context context, String resName) {
        return pick(context, resName, "bool");
    }
}

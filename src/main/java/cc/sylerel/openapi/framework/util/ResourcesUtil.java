/*
 * Thin wrappers that look a resource id up by name and type through getIdentifier in the app's own
 * package.
 */
package cc.sylerel.openapi.framework.util;

import android.content.Context;

/**
 * 按名称查找应用包内的资源id，找不到时为0
 */
public class ResourcesUtil {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    private static int getId(Context context, String name, String type) {
        // For example, getLayoutId with dkm_float_root looks up layout/dkm_float_root in the app's
        // package; a misspelled name yields 0 rather than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

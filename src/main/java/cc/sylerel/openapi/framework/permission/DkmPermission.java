/*
 * Checks and requests runtime permissions. checkPermissions narrows a list down to the permissions
 * not yet granted. requestPermission finds or adds a headless PermissionFragment under a fixed
 * tag, packs its arguments into a PermissionBuilder and passes that to the fragment, which asks
 * the user and reports back once through PermissionCallback. Because the fragment is reused for
 * the same activity, a new request replaces the builder the fragment is holding.
 */
package cc.sylerel.openapi.framework.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DkmPermission {
    /**
     * Repeated calls on one activity find the same fragment by this tag instead of adding another
     * one each time.
     */
    private static final String FRAGMENT_TAG = "PermissionFragment";

    /**
     * 判断是否拥有权限
     */
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查未授权的权限，用于重复请求
     */
    public static List<String> checkPermissions(Context context, String... permissions) {
        List<String> result = new ArrayList<>();
        // Below API 23 nothing is added, so the result is empty and every permission counts as
        // denied-free. For example, ["CAMERA"] on API 22 gives [].
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String item : permissions) {
                if (!checkPermission(context, item))
                    result.add(item);
            }
        }
        // The result keeps the input order, and an empty input gives an empty list.
        return result;
    }

    /**
     * 请求权限
     */
    public static void requestPermission(Activity activity, PermissionCallback permissionCallback, String... permissions) {
        // Not forced, so the first denial after the batch request ends the flow with the remaining
        // permissions reported as denied.
        requestPermission(activity, false, permissionCallback, permissions);
    }

    /**
     * 请求权限
     *
     * @param isForce 是否强制需要权限，false:如果用户拒绝首次提示允许后，则会取消请求权限
     */
    public static void requestPermission(Activity activity, boolean isForce, PermissionCallback permissionCallback, String... permissions) {
        PermissionFragment permissionFragment;
        FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            Log.e("yangyangyang","requestPermission1111==>");
            permissionFragment = (PermissionFragment) fragment;
        } else {
            Log.e("yangyangyang","requestPermission222==>");
            permissionFragment = PermissionFragment.newInstance();
            // The commit is applied asynchronously, so a new fragment is usually not attached yet
            // when request() runs below. In that case its onAttach starts the request instead.
            fragmentManager.beginTransaction().add(permissionFragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }

        // 请求权限
        PermissionBuilder permissionBuilder = new PermissionBuilder()
                .setActivity(activity)
                .setIsForce(isForce)
                .setPermissionCallback(permissionCallback)
                .setPermissions(permissions);
        // request() records the builder and the denied set at once, but only starts asking if the
        // fragment is already attached.
        permissionFragment.request(permissionBuilder);
    }

    /**
     * isAllGranted is true exactly when deniedList is empty. grantedList holds only the
     * permissions granted during this flow, not those that were already held.
     */
    public interface PermissionCallback {
        void onResult(boolean isAllGranted, List<String> grantedList, List<String> deniedList);
    }

    /**
     * Holds the request arguments, which PermissionFragment reads through package-private fields.
     * The values are not checked, and the array is stored as it was passed in.
     */
    public static class PermissionBuilder {
        Activity mActivity;
        boolean mIsForce;
        String[] mPermissions;
        PermissionCallback mPermissionCallback;

        public PermissionBuilder setActivity(Activity activity) {
            this.mActivity = activity;
            return this;
        }

        public PermissionBuilder setIsForce(boolean isForce) {
            this.mIsForce = isForce;
            return this;
        }

        public PermissionBuilder setPermissions(String[] permissions) {
            this.mPermissions = permissions;
            return this;
        }

        public PermissionBuilder setPermissionCallback(PermissionCallback permissionCallback) {
            this.mPermissionCallback = permissionCallback;
            return this;
        }
    }
}

/*
 * Headless fragment that runs a permission request for DkmPermission. The system request starts
 * once a builder has been set by request() and the fragment is attached, whichever happens last.
 * The first round asks for every denied permission together. After that, remaining denials go
 * through showDialog: when the request is not forced it finishes at once; when it is forced it
 * either asks again for the first denied permission alone or opens the app settings screen and
 * checks again on return. grantedList and deniedList are shared across these callbacks and handed
 * to the callback by onFinish.
 */
package cc.sylerel.openapi.framework.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Log;

import cc.sylerel.openapi.framework.util.AKLogUtil;
import cc.sylerel.openapi.framework.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionFragment extends Fragment {
    /**
     * Three request codes: the batch request, the settings screen and the one-at-a-time retries.
     * The result handlers branch on them.
     */
    private static final int REQUEST_PERMISSION_CODE = 2;
    private static final int REQUEST_SETTING = 110;
    private static final int REQUEST_PERMISSION_SINGLE_CODE = 3;

    /**
     * Set by the first onAttach and never cleared here, so any later request() on this fragment
     * starts at once.
     */
    private boolean isAttach;
    private Activity mActivity;
    private DkmPermission.PermissionBuilder mBuilder;
    private List<String> grantedList;
    private List<String> deniedList;
    /**
     * Snapshot of the denials at request time. deniedList shrinks as grants arrive, but the return
     * from settings rechecks this full array.
     */
    private String[] mDeniedArray;

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    public void request(DkmPermission.PermissionBuilder permissionBuilder) {
        this.mBuilder = permissionBuilder;
        this.mActivity = mBuilder.mActivity;
        this.grantedList = new ArrayList<>();

        deniedList = DkmPermission.checkPermissions(mActivity, mBuilder.mPermissions);
        // requestPermissions needs an array, and keeping it fixed is what lets the settings path
        // recheck the original set.
        mDeniedArray = deniedList.toArray(new String[deniedList.size()]);
        Log.e("yangyangyang", "isAttachisAttach==>" + isAttach);
        if (isAttach) {
            requestNow();
        }
    }

    /**
     * Both onAttach overloads guard on isAttach, so requestNow runs once even when the platform
     * calls both for a single attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!isAttach) {
            isAttach = true;
            requestNow();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!isAttach) {
            isAttach = true;
            requestNow();
        }
    }
    
    private void requestNow() {
        // A fragment the system restored with its activity has no request until request() runs.
        if (mBuilder == null) {
            return;
        }
        // If nothing is denied, for instance because every permission is already held or the
        // device is below M, onFinish reports true with an empty grantedList.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deniedList.size() > 0) {
            this.requestPermissions(mDeniedArray, REQUEST_PERMISSION_CODE);
        } else {
            onFinish();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AKLogUtil.e(getClass().getSimpleName(), "onActivityResult    requestCode:" + requestCode + "    resultCode:" + resultCode + "     data:" + data);
        if (mBuilder == null) {
            return;
        }
        // Back from the app settings screen. The originally denied set is checked again, what was
        // granted there joins grantedList, and anything still missing is asked for one at a time.
        if (requestCode == REQUEST_SETTING) {
            deniedList = DkmPermission.checkPermissions(mActivity, mDeniedArray);
            for (String permission : mDeniedArray) {
                // The contains check keeps a permission from entering grantedList twice.
                if (!deniedList.contains(permission) && !grantedList.contains(permission)) {
                    grantedList.add(permission);
                }
            }
            if (deniedList.size() > 0) {
                requestPermissions(new String[]{deniedList.get(0)}, REQUEST_PERMISSION_SINGLE_CODE);
            } else {
                onFinish();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AKLogUtil.e(getClass().getSimpleName(), "onRequestPermissionsResult    requestCode:" + requestCode + "    permissions:" + Arrays.toString(permissions) + "     grantResults:" + Arrays.toString(grantResults));
        // The answer to a request made before the activity was recreated has no callback left.
        if (mBuilder == null) {
            return;
        }
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Results line up by index with permissions. For example, asking for [A, B] and
            // getting [GRANTED, DENIED] leaves granted [A] and denied [B], which leads to
            // showDialog. A cancelled request gives empty arrays, which leaves deniedList
            // unchanged.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    String permission = permissions[i];
                    grantedList.add(permission);
                    deniedList.remove(permission);
                }
            }
            if (deniedList.size() > 0) {
                showDialog();
            } else {
                onFinish();
            }
        } else if (requestCode == REQUEST_PERMISSION_SINGLE_CODE) {
            // 请求被取消时结果为空，按拒绝处理
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showDialog();
            } else {
                // The single request was always for the head of deniedList, so a grant moves the
                // head to grantedList and goes on to the next.
                grantedList.add(deniedList.remove(0));
                if (deniedList.size() > 0) {
                    requestPermissions(new String[]{deniedList.get(0)}, REQUEST_PERMISSION_SINGLE_CODE);
                } else {
                    onFinish();
                }
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showDialog() {
        // When forced, the callback fires only after every permission is granted or the settings
        // screen fails to open, because each new denial loops back here.
        if (!mBuilder.mIsForce) {
            onFinish();
        }else{
            ToastUtil.show(mActivity,"亲爱的玩家，强烈建议您打开权限！否则会出现无法登陆游戏的问题！");
            // A false rationale, as after "don't ask again", means the system would not show a
            // prompt, so the user is sent to settings instead.
            if (!shouldShowRequestPermissionRationale(deniedList.get(0))) {
                try {
                    Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    // The return arrives in onActivityResult as REQUEST_SETTING, and resultCode is
                    // not looked at there.
                    startActivityForResult(intent, REQUEST_SETTING);
                } catch (Exception e) {
                    e.printStackTrace();
                   // If the settings screen cannot be started, the current lists are reported with
                   // denials still present.
                   onFinish();
                }
            }else{
                // Only the first denied permission is asked again, and its answer comes back as
                // REQUEST_PERMISSION_SINGLE_CODE.
                requestPermissions(new String[]{deniedList.get(0)}, REQUEST_PERMISSION_SINGLE_CODE);
            }
        }


    }



    private void onFinish() {
        // Needs mBuilder to be set, which every caller path ensures.
        mBuilder.mPermissionCallback.onResult(deniedList.size() == 0, grantedList, deniedList);
    }

}

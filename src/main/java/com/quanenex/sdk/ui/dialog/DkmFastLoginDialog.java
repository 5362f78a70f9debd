/*
 * Offers one-tap login with an account stored in the local database, plus a dropdown to switch
 * accounts or delete them. onCreate wires the login, other-login and more buttons, then
 * initPopView loads every saved user, preselects the first one and builds a PopupWindow that holds
 * a ListView backed by AccountAdapter. mUserData and mSelectPosition track the current choice.
 * Clicking an item updates both, and a deletion in the adapter shifts or clears them so they keep
 * pointing at the same entry or at a neighbour. login sends the chosen account through
 * LoginController.tokenLogin and dismisses only on success.
 */
package com.quanenex.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.openapi.framework.controller.SdkCallback;
import cc.sylerel.openapi.framework.sql.DbHelper;
import cc.sylerel.openapi.framework.sql.UserData;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;
import cc.sylerel.openapi.framework.util.DisplayUtil;
import cc.sylerel.openapi.framework.util.ResourcesUtil;

import com.quanenex.sdk.controller.LoginController;

import java.util.List;

import org.json.JSONObject;

/**-----------------------------------------------------------------------------
 * 快速登录对话框
 ------------------------------------------------------------------------------*/
public class DkmFastLoginDialog extends DkmBaseDialog {

    private TextView tvUsername;
    /**
     * Created in initPopView, so it is null until onCreate finishes; the more button checks for
     * that.
     */
    private PopupWindow popView;
    /**
     * The account that login uses. It becomes null once the last saved account is deleted, and
     * then the login button does nothing.
     */
    private UserData mUserData;
    /**
     * Index of mUserData in the adapter's list. It starts at 0 to match the first entry chosen in
     * initPopView and is kept in step by item clicks and by enterRemove.
     */
    private int mSelectPosition;
    private ImageView ivMore;

    public DkmFastLoginDialog(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_fast_login";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvUsername = findViewById("tv_username");

        findViewById("btn_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        findViewById("tv_other_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                new DkmLoginDialog(getContext()).show();
            }
        });

        ivMore = findViewById("iv_more");
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popView != null) {
                    if (!popView.isShowing()) {
                        popView.showAsDropDown(tvUsername);
                        // The size is applied again on every show because the popup was created in
                        // onCreate before layout, when tvUsername.getWidth() can still be zero.
                        popView.update(tvUsername.getWidth(), DisplayUtil.dp2px(getContext(),100));
                    } else {
                        popView.dismiss();
                    }
                }
            }
        });


        //初始化数值
        initPopView();

    }

    private void initPopView() {
        // The first entry of this list becomes the initial selection, which agrees with
        // mSelectPosition's default of 0.
        List<UserData> dataList = DbHelper.getInstance().getAllUser();
        //不允许为空

        //获取第一条完事
        mUserData = dataList.get(0);
        tvUsername.setText(mUserData.username);

        // The adapter keeps this same list instance, so its deletions shrink the list loaded here.
        AccountAdapter dropDownAdapter = new AccountAdapter(getContext(), dataList);

        FrameLayout frameLayout = new FrameLayout(getContext());
        // A 1 px padding leaves a thin edge of the popup background visible around the list.
        frameLayout.setPadding(1, 1, 1, 1);

        ListView listView = new ListView(getContext());
        frameLayout.addView(listView);
        listView.setCacheColorHint(0xf3f3f3);
        //设置下拉框的分割线颜色
        listView.setDivider(new ColorDrawable(Color.parseColor("#f3f3f3")));
        //设置分割线高度
        listView.setDividerHeight(1);
        listView.setFocusable(false);
        //添加适配器
        listView.setAdapter(dropDownAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //设置点击事件等
                mSelectPosition = position;
                // The adapter returns the same UserData object held in the shared list, so
                // mUserData and mSelectPosition refer to one entry.
                mUserData = ((UserData) adapterView.getAdapter().getItem(position));
                tvUsername.setText(mUserData.username);
                popView.dismiss();
            }
        });

        // Uses the same width and the 100 dp height that are reapplied on show. With a background
        // drawable set, focusable and outside-touchable let a tap outside the popup close it.
        popView = new PopupWindow(frameLayout, tvUsername.getWidth(), DisplayUtil.dp2px(getContext(), 100), true);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);
        int popImg = ResourcesUtil.getDrawableId(getContext(), "dkm_pop_bg");
        Drawable popDraw = getContext().getResources().getDrawable(popImg);
        popView.setBackgroundDrawable(popDraw);

    }

    /**
     * When every saved account has been deleted, mUserData is null and a tap does nothing.
     */
    private void login() {
        //null保护
        if (mUserData != null) {
            LoginController.tokenLogin(getContext(), mUserData, new SdkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    //登录成功
                    dismiss();
                }

                // On failure the dialog stays open, so the user can retry or choose another
                // account.
                @Override
                public void onFail(JSONObject jsonObject) {

                }
            });
        }
    }

    /**
     * 适配器
     */
    private class AccountAdapter extends BaseAdapter {
        /**
         * The same list that initPopView loaded; removals here change the data behind the
         * selection fields.
         */
        private List<UserData> mDataList;
        private Context mContext;

        AccountAdapter(Context context, List<UserData> dataList) {
            mContext = context;
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids shift after a row is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row
            // always gets a fresh delete listener with its current position.
            View view = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "dkm_list_login_item"), null);

            //类型
            final UserData item = mDataList.get(position);

            //logo
            ImageView logo = view.findViewById(ResourcesUtil.getViewId(mContext, "iv_logo"));
            setLogo(logo, item.type);

            //set name
            TextView tvUsername = view.findViewById(ResourcesUtil.getViewId(mContext, "tv_username"));
            tvUsername.setText(item.username);


            //点击删除
            view.findViewById(ResourcesUtil.getViewId(mContext, "iv_delete")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeUser(position);
                }
            });

            return view;
        }

        private void setLogo(ImageView logo, String userType) {
            // Type "1" shows the user icon, "2" the mobile icon, and any other value the guest
            // icon.
            switch (userType) {
                case "1":
                    logo.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkm_icon_user"));
                    break;
                case "2":
                    logo.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkm_icon_mobile"));
                    break;
                default:
                    logo.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkm_icon_guest"));
            }
        }

        /**
         * 移除用户
         */
        private void removeUser(final int position) {
            // The item is read before asking, so the message and the later delete refer to the
            // same entry.
            final UserData item = mDataList.get(position);
            new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("确认删除账号" + item.username + "及相关信息")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            //确认删除
                            enterRemove(item, position);
                        }
                    })
                    .show();

        }

        /**
         * 确认移除
         */
        private void enterRemove(UserData item, int position) {
            //数据库删除
            DbHelper.getInstance().removeUser(item);
            //list移除
            mDataList.remove(position);

            // Example with accounts [A,B,C] and selection 1 (B): removing index 0 gives [B,C] and
            // the selection moves to 0, still B. Removing index 1 gives [A,C]; 1 is not equal to
            // the size 2, so C becomes selected. With selection 2, removing index 2 gives a size
            // of 2, so the selection steps back to 1, which is B.
            if (mDataList.size() == 0) {
                // Once the list is empty, the placeholder text is shown, the more button stops
                // responding and login is disabled by clearing mUserData.
                tvUsername.setText("暂无相关账号记录");
                ivMore.setClickable(false);
                mUserData = null;
                popView.dismiss();
            }else {
                if (position == mSelectPosition){
                    //前一如果相等 则表示到头了
                    if (mSelectPosition == mDataList.size()){
                        mSelectPosition -= 1;
                    }
                    mUserData = mDataList.get(mSelectPosition);
                    tvUsername.setText(mUserData.username);
                } else if (position < mSelectPosition) {
                    mSelectPosition -= 1;
                }
            }
            // Rebuilds the rows so the positions captured by the delete listeners match the
            // shorter list.
            notifyDataSetChanged();
        }
    }
}

/*
 * Lets the user pick a payment channel for one order from a JSON array, where each entry has pay,
 * name and ico_url values. The static PAY_TYPE holds the current choice. onCreate clears it when
 * this list does not offer it, the adapter then defaults it to row 0, and row clicks overwrite it.
 * The pay button passes it to a DkmPayWebView opened on the SDK pay URL. Closing through iv_exit
 * hands this instance to DkmPayBackDialog, which may show it again. Build it through newInstance,
 * since onCreate and the adapter read the fields it sets.
 */
package com.quanenex.sdk.ui.dialog.pay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.framework.controller.EventController;
import cc.sylerel.openapi.framework.model.AkPayParam;
import cc.sylerel.openapi.framework.net.Http;
import cc.sylerel.openapi.framework.net.HttpContract;
import cc.sylerel.openapi.framework.ui.dialog.DkmBaseDialog;
import cc.sylerel.openapi.framework.ui.widget.NetImageView;
import cc.sylerel.openapi.framework.util.ResourcesUtil;
import cc.sylerel.openapi.framework.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DkmPayDialog extends DkmBaseDialog {
    private String mOrderId;
    private String mPrice;
    private String mRoleName;
    /**
     * One JSONObject per channel. getCount, getItem and the offered check all call length() or
     * optJSONObject on it, so it must not be null.
     */
    private JSONArray mData;
    private AkPayParam mAkPayParam;

    /**
     * Static, so the chosen channel outlives this dialog and is shared by every instance. A later
     * dialog starts with the previous selection, not the first item, when its list offers it.
     */
    private static String PAY_TYPE;

    private DkmPayDialog(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "dkm_dialog_pay";
    }

    /**
     * The only way to build the dialog. It copies the arguments into fields before show() triggers
     * onCreate.
     */
    public static DkmPayDialog newInstance(Context context, String price, String orderId, String roleName, JSONArray data, AkPayParam akPayParam) {
        DkmPayDialog dkmPayDialog = new DkmPayDialog(context);
        dkmPayDialog.mPrice = price;
        dkmPayDialog.mOrderId = orderId;
        dkmPayDialog.mRoleName = roleName;
        dkmPayDialog.mData = data;
        dkmPayDialog.mAkPayParam = akPayParam;
        return dkmPayDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvGameName = findViewById("tv_game_name");
        // Shows the host app's label. If the package lookup fails, the name is left blank rather
        // than aborting the dialog.
        try {
            PackageManager pm = getContext().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(getContext().getPackageName(), 0);
            tvGameName.setText(info.loadLabel(pm).toString());
        } catch (PackageManager.NameNotFoundException e) {
            tvGameName.setText("");
        }
        TextView tvRoleName = findViewById("tv_role_name");
        tvRoleName.setText(mRoleName);
        TextView tvMoney = findViewById("tv_money");
        // The price string is shown as given, so "6" becomes "6元" here and "立即充值6元" on the pay
        // button.
        tvMoney.setText(mPrice + "元");
        TextView tvPrice = findViewById("tv_price");
        tvPrice.setText("立即充值" + mPrice + "元");
        ListView listView = findViewById("listView");
        // A channel this order does not offer is dropped, so the first row becomes the default.
        boolean offered = false;
        // Example: if an earlier dialog left PAY_TYPE as "a" and these rows offer "b" and "c",
        // offered stays false, PAY_TYPE becomes null, and getView selects "b". Every entry must be
        // a JSON object, because optJSONObject returns null for anything else.
        for (int i = 0; i < mData.length(); i++) {
            offered |= mData.optJSONObject(i).optString("pay").equals(PAY_TYPE);
        }
        if (!offered) {
            PAY_TYPE = null;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row layouts and their view ids are resolved by name at runtime through
                // ResourcesUtil.
                int radioId = ResourcesUtil.getViewId(getContext(), "radio");
                // Clears the radio in every attached row and checks only the one at the clicked
                // position; child 0 is the first visible position.
                for (int i=0;i<parent.getChildCount();i++) {
                    View v = parent.getChildAt(i);
                    RadioButton radioButton = v.findViewById(radioId);
                    // Only attached rows are children, so the offset is added back. For example,
                    // with first visible position 3 and a click at position 5, only child 2 is
                    // checked. Rows scrolled in later get their state from PAY_TYPE in getView.
                    radioButton.setChecked(position == parent.getFirstVisiblePosition() + i);
                }
                // The new choice is stored before the event is posted, so pay_click_pay reports
                // the clicked channel.
                PAY_TYPE = ((JSONObject)parent.getAdapter().getItem(position)).optString("pay");
                EventController.postPayEvent("pay_click_pay", AkSDK.getInstance().getEnterRoleParam(), mOrderId, PAY_TYPE);
            }
        });
        // The adapter is set after the offered check, so getView sees the cleared PAY_TYPE when it
        // picks the default row.
        listView.setAdapter(adapter);

        findViewById("ll_pay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PAY_TYPE is empty only if no row supplied a channel, for example with an empty
                // list or an entry whose pay value is missing.
                if (TextUtils.isEmpty(PAY_TYPE)) {
                    ToastUtil.show(getContext(), "请选择支付方式");
                    return;
                }
                // Dismisses before opening the web payment. The same channel goes into the URL's
                // pay_channel and into mAkPayParam, so the later order checks see it.
                dismiss();
                String url = Http.url(HttpContract.SDK_PAY_URL).param("order_id", mOrderId).param("pay_channel", PAY_TYPE).buildUrl();
                mAkPayParam.setPayType(PAY_TYPE);
                DkmPayWebView.newInstance(getContext(), url, mOrderId, PAY_TYPE, mAkPayParam).show();
                EventController.postPayEvent("pay_make_order_success", AkSDK.getInstance().getEnterRoleParam(), mOrderId, PAY_TYPE);
            }
        });

        findViewById("iv_exit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Passes this instance so the back dialog's return button can show it again. The
                // current PAY_TYPE goes along for event reporting.
                new DkmPayBackDialog.Builder()
                        .setOrderId(mOrderId)
                        .setPayType(PAY_TYPE)
                        .setDkmPayDialog(DkmPayDialog.this)
                        .build(getContext()).show();
            }
        });
    }

    /**
     * Adapter over mData. getItem returns the raw JSONObject, which the click listener casts back
     * to read pay.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mData.length();
        }

        @Override
        public Object getItem(int position) {
            return mData.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so each row's radio state comes only from
            // PAY_TYPE below.
            View view = LayoutInflater.from(getContext()).inflate(ResourcesUtil.getLayoutId(getContext(), "dkm_list_pay_item"), null);
            JSONObject jsonObject = (JSONObject) getItem(position);
            // 显示名称
            TextView tvDesc = view.findViewById(ResourcesUtil.getViewId(getContext(), "tv_desc"));
            tvDesc.setText(jsonObject.optString("name"));
            // 图标
            NetImageView imageView = view.findViewById(ResourcesUtil.getViewId(getContext(), "imageView"));
            String iconUrl = jsonObject.optString("ico_url");
            imageView.setImageUrl(iconUrl);

            boolean checked = false;
            // 设置默认选中
            if (PAY_TYPE == null && position == 0) {
                // Row 0 claims the default only while nothing is chosen. After that, rows match by
                // equality, so only the chosen row shows checked.
                PAY_TYPE = jsonObject.optString("pay");
                checked = true;
            } else if (PAY_TYPE != null && jsonObject.optString("pay").equals(PAY_TYPE)) {
                checked = true;
            }
            if (checked) {
                RadioButton radioButton = view.findViewById(ResourcesUtil.getViewId(getContext(), "radio"));
                radioButton.setChecked(true);
            }
            return view;
        }
    };
}

/*
 * Base for SDK dialogs. Each subclass names a layout, which this class inflates on create, and
 * views are found by resource name instead of generated ids. Every such dialog is non-cancelable
 * from construction.
 */
package cc.sylerel.openapi.framework.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;

import cc.sylerel.openapi.framework.util.ResourcesUtil;

/**
 * SDK对话框基类，布局按名称加载
 */
public abstract class DkmBaseDialog extends Dialog {

    public DkmBaseDialog(Context context) {
        super(context);
        // The back key and outside touches do not close these dialogs; they close only when code
        // calls dismiss.
        setCancelable(false);
    }

    protected abstract String getLayoutName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtil.getLayoutId(getContext(), getLayoutName()));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(String name) {
        // The cast is unchecked, so a wrong target type fails with a ClassCastException where the
        // caller assigns the result.
        return (T) findViewById(ResourcesUtil.getViewId(getContext(), name));
    }

    /**
     * For subclasses that host a WebView: this turns on JavaScript and DOM storage only and leaves
     * every other setting as it was.
     */
    protected void buildWebSetting(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }
}

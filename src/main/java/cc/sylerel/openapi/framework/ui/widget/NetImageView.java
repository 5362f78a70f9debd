/*
 * Downloads an image on a new thread for each setImageUrl call, decodes it on that thread, and
 * posts the bitmap to the main thread through ThreadUtil. The view's tag records the latest
 * requested URL, and that tag decides whether a finished download is still shown.
 */
package cc.sylerel.openapi.framework.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import cc.sylerel.openapi.framework.util.ThreadUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * 网络图片，在后台线程下载后显示
 */
public class NetImageView extends ImageView {

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String url) {
        // The tag is set before the thread starts. For example, if URL a is set and then b, and a
        // finishes last, a's tag check fails and b's image stays.
        setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream inputStream = new URL(url).openStream()) {
                    // An undecodable stream gives a null bitmap rather than an exception, and that
                    // null is what reaches setImageBitmap.
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 列表复用时只显示最后设置的地址
                            if (url.equals(getTag())) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A network failure only prints the trace; the view keeps whatever it was
                    // showing.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

/*
 * Reads an asset fully into memory and decodes it as UTF-8.
 */
package cc.sylerel.openapi.framework.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * 读取assets文件为UTF-8文本，文件不存在时返回null
     */
    public static String readAssetsFile(Context context, String name) {
        try (InputStream inputStream = context.getAssets().open(name)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            // Decoding only after all chunks are joined keeps a multi-byte character intact when
            // it straddles a 1024-byte read.
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            // Any IOException, not only a missing file, returns null, so callers must check for
            // null.
            return null;
        }
    }
}

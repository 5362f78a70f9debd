/*
 * Holds a key and exposes decrypt, which throws UnsupportedOperationException for every input,
 * whatever the key.
 */
package cc.sylerel.openapi.framework.util;

/**
 * 密钥解密工具。此版本不带解密实现：decrypt总是抛出异常，AkSDKConfig.KEY保持占位值，
 * 请求用占位KEY签名。
 */
public class DesUtils {
    private final String mKey;

    public DesUtils(String key) {
        mKey = key;
    }

    public String decrypt(String str) throws Exception {
        throw new UnsupportedOperationException("DES key decoding is not part of this build");
    }
}

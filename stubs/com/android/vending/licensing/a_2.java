package com.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's obfuscator (AESObfuscator): the library is not
 * served. It only holds its arguments; values pass through unchanged.
 */
public class a_2 {
    final byte[] salt;
    final String appId;
    final String deviceId;

    public a_2(byte[] salt, String appId, String deviceId) {
        this.salt = salt;
        this.appId = appId;
        this.deviceId = deviceId;
    }
}

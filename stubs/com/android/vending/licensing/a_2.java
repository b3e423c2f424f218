package com.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's obfuscator (AESObfuscator): the library is not
 * served. Nothing is obfuscated here: the preferences stand-in stores plain values.
 */
public class a_2 {
    public a_2(byte[] salt, String appId, String deviceId) {
    }
}

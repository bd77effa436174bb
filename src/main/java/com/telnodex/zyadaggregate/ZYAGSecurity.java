package com.telnodex.zyadaggregate;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the config as the server sends it and as it is cached on the device.
 */
public class ZYAGSecurity {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final SecretKeySpec KEY =
            new SecretKeySpec("ZYAGConfigKey016".getBytes(StandardCharsets.UTF_8), "AES");

    public static byte[] encryptData(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    /** Gives null for data that is not a config encrypted with this key. */
    public static byte[] decryptData(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, KEY);
            return cipher.doFinal(data);
        } catch (Exception e) {
            ZYAGLogger.LogError("security error : " + e.getLocalizedMessage());
            return null;
        }
    }
}

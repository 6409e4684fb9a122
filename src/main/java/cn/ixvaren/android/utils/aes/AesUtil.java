/*
 * Turns strings into hex ciphertext and back using AES with a fixed hex key: encrypt space-pads to
 * a multiple of 16 characters, encodes UTF-8, encrypts and hex-encodes, while decrypt undoes the
 * hex and cipher steps and trims.
 */
package cn.ixvaren.android.utils.aes;

import cn.ixvaren.java.utils.Hex;

import java.security.Key;

public class AesUtil {
    private static String keyHex = "f38242bb5edde3aeea534e015f27edbf";
    private static Key key;

    public static String encrypt(String content) {
        String adaptContent = adaptContent(content);
        byte[] encryptData = null;
        try {
            encryptData = AES.encrypt(adaptContent.getBytes("utf-8"), getKey());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return Hex.encodeHexString(encryptData);
    }

    public static String decrypt(String content) {
        byte[] decryptData = null;
        try {
            decryptData = AES.decrypt(Hex.decodeHex(content.toCharArray()), getKey());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // trim removes the padding spaces but also any whitespace the original text began or ended
        // with.
        return new String(decryptData).trim();
    }

    private static Key getKey() {
        if (key == null) {
            byte[] key16 = null;
            try {
                key16 = Hex.decodeHex(keyHex.toCharArray());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            key = AES.toKey(key16);
        }
        return key;
    }


    /**
     * 将内容调整为16的倍数长度
     */
    private static String adaptContent(String content) {
        // Example: "hello" has 5 characters, remain is 5, len becomes 16, and the format pads it
        // with 11 trailing spaces.
        int len = content.length();
        int remain = len % 16;
        if (remain != 0) {
            len = len + (16 - remain);
            content = String.format("%-" + len + "s", content);
        }
        return content;
    }
}

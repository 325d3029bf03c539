/*
 * Computes a SHA-1 digest of a string's bytes, encoded with the platform default charset, and
 * returns it as lowercase hex. Each byte becomes exactly two characters, so the 20-byte digest
 * always gives 40 characters.
 */
package com.fenrivio.zhefan.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 摘要
 */
public class SHA1Util {
    public static String getSHA(String source) {
        //摘要方式：创建实例
        MessageDigest messageDigest = null;
        byte[] bytes = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
            // Strings that differ only in characters the default charset cannot encode may give
            // the same bytes and so the same digest.
            messageDigest.update(source.getBytes());
            bytes = messageDigest.digest();//返回的是字节数组
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return byteToHex(bytes);//返回十六进制摘要字符串
    }

    /**
     * @param md 字节数组
     * @return 16进制字符串
     */
    public static String byteToHex(byte[] md) {
        String value = "";
        String temp;
        // Integer.toHexString drops leading zeros, so a byte 0x0A gives "a" and is padded to "0a",
        // while 0xFF gives "ff".
        for (int i = 0; i < md.length; i++) {
            //& 0xFF 取该字节的无符号值
            temp = Integer.toHexString(md[i] & 0xFF);
            if (temp.length() == 1) {//如果是1位的话,补0
                value += "0" + temp;
            } else {
                value += temp;
            }
        }
        return value;
    }
}

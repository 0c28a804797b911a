/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding. The key comes in as a Base64
 * string and is decoded to raw key bytes on every call. encrypt takes UTF-8 text and returns
 * Base64 text, while encrypt2 and desEncrypt work on raw bytes, so output of encrypt2 decrypts
 * with desEncrypt under the same key. Every method catches any exception, prints its stack trace
 * and returns null, so callers see failure only as null.
 */
package com.bm.dingdongteacher.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

	public static String encrypt(String src, String key) throws Exception {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The decoded key must be 16, 24 or 32 bytes long; any other length makes init throw,
			// and the method returns null.
			byte[] decode = Base64.decode(key, Base64.DEFAULT);
			SecretKeySpec rawKeyData = new SecretKeySpec(decode, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, rawKeyData);
			byte[] encryptMessage = cipher.doFinal(src.getBytes("UTF-8"));
			// Base64.DEFAULT wraps long output and ends it with a newline; decoders that reject
			// line breaks need that stripped first.
			String encodeToString = Base64.encodeToString(encryptMessage, Base64.DEFAULT);
			return encodeToString;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
    
    public static byte[] encrypt2(byte[] src, String key) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] decode = Base64.decode(key, Base64.DEFAULT);
            SecretKeySpec rawKeyData = new SecretKeySpec(decode, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, rawKeyData);
            byte[] encryptMessage = cipher.doFinal(src);
            return encryptMessage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	
	 public static byte[] desEncrypt(byte[] src, String key) throws Exception {
	        try {
	            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
	            byte[] decode = Base64.decode(key, Base64.DEFAULT);
	            SecretKeySpec rawKeyData = new SecretKeySpec(decode, "AES");
	            // Input whose length is not a multiple of 16, or whose padding fails to check
	            // under this key, makes doFinal throw and yields null.
	            cipher.init(Cipher.DECRYPT_MODE, rawKeyData);
	            byte[] encryptMessage = cipher.doFinal(src);
	            return encryptMessage;
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        }
	    }

}

/*
 * Turns text into an uppercase hex string of AES ciphertext and back, and gives a shortened MD5
 * hex digest. encrypt and decrypt each build the same AES key from the MD5 digest of the key
 * string, so text from encrypt only decrypts with the same key string. Neither method throws: any
 * failure is printed and an empty string is returned.
 */
package com.crm.utils;

import android.annotation.SuppressLint;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密
 * 
 */
public class AESBase {
	private final static String HEX = "0123456789ABCDEF";

	/**
	 * AES加密
	 * 
	 * @param mingWen
	 * @param password
	 * @return
	 */
	@SuppressLint("TrulyRandom")
	public static String encrypt(String mingWen, String password) {
		String miWen = null;
		try {
			// 加密实现和解密实现必须相同
			// The key is a digest of the key string, so the same string always gives the same key
			SecretKey skey = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(password.getBytes()), "AES");
			// skeySpec carries the same 16 digest bytes as skey, so the key is AES-128.
			byte[] passwordByte = skey.getEncoded();
			SecretKeySpec skeySpec = new SecretKeySpec(passwordByte, "AES");
			Cipher cipher = Cipher.getInstance("AES");// 创建密码器
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);// 初始化
			// getBytes() here, and new String(result) in decrypt, both use the platform default
			// charset, so both sides need the same one for non-ASCII text.
			byte[] result = cipher.doFinal(mingWen.getBytes());
			if (result != null && result.length > 0) {
				StringBuffer value = new StringBuffer(result.length * 2);
				for (int i = 0; i < result.length; i++) {
					// Each byte becomes two digits, high nibble first; the mask removes sign
					// extension, so byte -1 gives (-1>>4)&0x0f = 15 and then 15, that is "FF".
					value.append(HEX.charAt((result[i] >> 4) & 0x0f)).append(
							HEX.charAt(result[i] & 0x0f));
				}
				miWen = value.toString();
			}
			return miWen == null ? "" : miWen;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, including a NullPointerException from a null argument;
		// miWen is still null here, so "" comes back.
		return miWen == null ? "" : miWen;
	}

	/**
	 * 解密同上
	 * 
	 * @param miWen
	 * @param password
	 * @return
	 */
	public static String decrypt(String miWen, String password) {
		String mingWen = null;
		try {
			// 加密实现和解密实现必须相同
			// The key is a digest of the key string, so the same string always gives the same key
			SecretKey skey = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(password.getBytes()), "AES");
			// Two hex digits make one byte, and an odd trailing digit is dropped. A non-hex pair
			// throws NumberFormatException, which is caught, so "" is returned.
			// Integer.valueOf("FF", 16) is 255, and byteValue wraps it to -1, undoing encrypt's
			// encoding.
			byte[] enc = new byte[miWen.length() / 2];
			for (int i = 0; i < enc.length; i++) {
				enc[i] = Integer.valueOf(
						miWen.substring(i * 2, i * 2 + 2), 16).byteValue();
			}
			SecretKeySpec skeySpec = new SecretKeySpec(skey.getEncoded(), "AES");
			Cipher cipher = Cipher.getInstance("AES");// 创建密码器
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);// 初始化
			// If doFinal throws, for example on a wrong key string or altered text, the result is
			// "".
			byte[] result = cipher.doFinal(enc);
			mingWen= new String(result);
			return mingWen == null ? "" : mingWen;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mingWen == null ? "" : mingWen;
	}

	/**
	 * md5加密
	 * 
	 * @param mingWen
	 * @return
	 */
	public static String md5(String mingWen) {
		String miWen = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(mingWen.getBytes());
			byte[] b = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			// Negative bytes get 256 added and values below 16 get a leading zero, so each byte is
			// exactly two lowercase digits: -86 gives 170, "aa", and 5 gives "05", 32 characters
			// in all.
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			miWen = buf.toString();
			// Keeps characters 8 to 23 of the 32. Returns null if MD5 is unavailable, and a null
			// argument throws, since only NoSuchAlgorithmException is caught.
			miWen = miWen.substring(8, 24); // 取中间16位
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return miWen;
	}
}

/*
 * Encrypts and decrypts with DES in CBC mode with PKCS5 padding. The key is built from a string's
 * bytes, and one static IV is shared by all instances. The string methods wrap the byte methods:
 * UTF-8 text is encrypted, then URL-safe Base64 encoded with padding and whitespace removed, and
 * decryption reverses these steps. Caught errors print a stack trace and leave a null or empty
 * result.
 */
package com.dordatia.beidouonline.common.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESUtil {
		private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

		String password = "changeme";
		SecretKeySpec key ;

		public DESUtil() {
			setKey(password);
		}

		public DESUtil(String _password) {
			setKey(_password);
		}

		public Key getKey() {
			return key;
		}

		public void setKey(SecretKeySpec key) {
			this.key = key;
		}

		/**
		 * The key bytes are strKey.getBytes() in the platform default charset, placed directly
		 * into the SecretKeySpec.
		 */
		public void setKey(String strKey) {
			try {  
				KeyGenerator _generator = KeyGenerator.getInstance("DES");   
				_generator.init(new SecureRandom(strKey.getBytes()));   
				this.key = new SecretKeySpec(strKey.getBytes(), "DES");  

			} catch (NoSuchAlgorithmException e) {   
				e.printStackTrace();   
			}  
		}

		/**  
		 * 加密String明文输入,String密文输出  
		 */
		@SuppressLint("NewApi")
                public String encrptStr(String content)   
		{   
			String strMi="";
			try  
			{   
				byte[] byteMing = content.getBytes("UTF-8");   
				byte[] byteMi = encrptByte(byteMing);   
				
				// URL_SAFE writes '-' and '_' in place of '+' and '/', so the output can go in
				// URLs.
				strMi = Base64.encodeToString(byteMi, Base64.URL_SAFE);	//base64编码
			} catch (UnsupportedEncodingException e)   
			{   
				e.printStackTrace();   
			}
			// Worked example: a 5-byte input pads to one 8-byte block, which encodes to 12
			// characters ending in one '='; stripping leaves 11. trim also removes the trailing
			// line break that the encoder adds.
			strMi = strMi.replace("=", "").trim();
			return strMi;   
		}   

		/**  
		 * 解密 以String密文输入,String明文输出  
		 */
		@SuppressLint("NewApi")
                public String decrptStr(String strMi)   
			{    
				String strMing="";
				byte[] byteMing = null;   
				byte[] byteMi = null;   
				try  
				{
					// A malformed string makes decode throw IllegalArgumentException, which the
					// IOException catch below does not handle.
					byteMi = Base64.decode(strMi, Base64.URL_SAFE);	//base64解码
					byteMing = this.decrptByte(byteMi);   
					// A wrong key or corrupt data makes decrptByte return null, so the result
					// stays empty.
					if (byteMing != null) strMing = new String(byteMing, "UTF-8");   
				} catch (IOException e)  
				{   
					e.printStackTrace();   
				}
				return strMing;   
			}   

		/**  
		 * 加密以byte[]明文输入,byte[]密文输出  
		 */
		public byte[] encrptByte(byte[] byteS)   
		{   
			byte[] byteFina = null;   
			try  
			{
				// Because the IV is fixed, the same input under the same key always gives the same
				// output.
				IvParameterSpec ivSpec = new IvParameterSpec(iv);
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key,ivSpec);
				byteFina = cipher.doFinal(byteS);   
			} catch (Exception e)  
			{   
				e.printStackTrace();   
			}

			return byteFina;   
		}   

		/**  
		 * 解密以byte[]密文输入,以byte[]明文输出  
		 */
		public byte[] decrptByte(byte[] byteD)   
		{   
			Cipher cipher;   
			byte[] byteFina = null;   
			try  
			{
				IvParameterSpec ivSpec = new IvParameterSpec(iv);
				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, key,ivSpec);
				// On any failure byteFina stays null, which callers must be ready for.
				byteFina = cipher.doFinal(byteD);   
			} catch (Exception e)  
			{   
				e.printStackTrace();   
			}

			return byteFina;   
		}
	
}

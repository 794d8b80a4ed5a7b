package org.zeroturnaround.jrebel.remoting;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The symmetric cipher of a remoting session: AES/CBC/PKCS5Padding with a 128-bit key; each
 * message starts with its random 16-byte IV.
 */
public class AESCipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Returns the raw 16 key bytes in the form that encrypt and decrypt take.
	 */
	public static byte[] generateKey() throws GeneralSecurityException {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128, random);
		return generator.generateKey().getEncoded();
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		// A fresh random IV for every message, so the same data under the same key encrypts
		// differently.
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data);
		// Layout is the 16 IV bytes, then the ciphertext. For example, 20 data bytes pad to 32,
		// giving 48 bytes.
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return result;
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		// Fewer than 16 bytes cannot hold the IV. A ciphertext that is not a multiple of 16, or
		// has bad padding, makes doFinal throw instead.
		if (data.length < 16) {
			throw new GeneralSecurityException("Encrypted data is too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
		return cipher.doFinal(data, 16, data.length - 16);
	}

}

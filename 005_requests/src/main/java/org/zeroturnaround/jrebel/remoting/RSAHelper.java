package org.zeroturnaround.jrebel.remoting;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The RSA operations of remoting, shared by the IDE (sign, decrypt) and the endpoint (verify,
 * encrypt). Keys are encoded: X.509 for the public key, PKCS#8 for the private key. Signatures are
 * SHA256withRSA, encryption RSA/ECB/PKCS1Padding.
 */
public class RSAHelper {

	private static final String SIGNATURE = "SHA256withRSA";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * The private key must be PKCS#8 encoded. A key in another form throws
	 * InvalidKeySpecException.
	 */
	public static byte[] sign(byte[] data, byte[] privateKey) throws GeneralSecurityException {
		Signature signature = Signature.getInstance(SIGNATURE);
		signature.initSign(privateKey(privateKey));
		signature.update(data);
		return signature.sign();
	}

	/**
	 * Returns false for a signature that does not match or cannot be parsed. A key that cannot be
	 * read still throws.
	 */
	public static boolean verify(byte[] data, byte[] sig, byte[] publicKey) throws GeneralSecurityException {
		Signature signature = Signature.getInstance(SIGNATURE);
		signature.initVerify(publicKey(publicKey));
		signature.update(data);
		try {
			return signature.verify(sig);
		} catch (java.security.SignatureException e) {
			// a signature of the wrong length or form is not valid either
			return false;
		}
	}

	/**
	 * PKCS#1 padding takes 11 bytes, so data may be at most the modulus length minus 11. That is
	 * 245 bytes with a 2048-bit key; longer data throws.
	 */
	public static byte[] encrypt(byte[] data, byte[] publicKey) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey(publicKey));
		return cipher.doFinal(data);
	}

	/**
	 * Needs the private key of the pair whose public key was used to encrypt.
	 */
	public static byte[] decrypt(byte[] data, byte[] privateKey) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, privateKey(privateKey));
		return cipher.doFinal(data);
	}

	/**
	 * The bytes must be an X.509 SubjectPublicKeyInfo, else InvalidKeySpecException.
	 */
	private static PublicKey publicKey(byte[] encoded) throws GeneralSecurityException {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}

	private static PrivateKey privateKey(byte[] encoded) throws GeneralSecurityException {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
	}

}

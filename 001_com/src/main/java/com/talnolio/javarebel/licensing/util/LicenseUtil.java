/*
 * Loads and stores a fallback license file, and checks license signatures using RSA over SHA-1.
 * Both reading and writing first try fallbacks.lic under the rebel home dir, then the same name
 * under the user-home rebel dir. The file read back is a license count followed by length-prefixed
 * license blobs, each decoded by UserLicense.loadInstance. Verification hashes the license bytes
 * and checks them against the stored signature with one of two public keys.
 */
package com.talnolio.javarebel.licensing.util;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.jrebel.apache.commons.io.IOUtils;
import com.talnolio.licensing.ClientLicensePublicKey;
import com.talnolio.licensing.JavaRebelPublicKey;
import com.talnolio.licensing.UserLicense;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class LicenseUtil {

	private static final Logger log = LoggerFactory.getLogger("Licensing");
	
	/**
	 * Returns null when neither location yields a readable file.
	 */
	public static UserLicense[] getFallbackLicenses() {
		return findLicenseManagerFallbackLicenses();		
	}

	private static UserLicense[] findLicenseManagerFallbackLicenses() {
		File fallbackFile;
		try {
			File rebelHome = LicensingConfiguration.getRebelHomeDir();
			fallbackFile = new File(rebelHome, "fallbacks.lic");
			// Any exception here, including an unavailable home dir or a malformed file, moves on
			// to the user-home location.
			return loadFallbacksImpl(fallbackFile);
		} catch (Exception e1) {
			try {
				File rebelUserHomeDir = LicensingConfiguration.getUserHomeRebelDir();
				fallbackFile = new File(rebelUserHomeDir, "fallbacks.lic");
				return loadFallbacksImpl(fallbackFile);
			} catch (Exception e2) {
				return null;
			}
		}
	}
	
	private static UserLicense[] loadFallbacksImpl(File fallbackFile) throws IOException, ClassNotFoundException {
		DataInputStream din = null;
		try {
			din = new DataInputStream(new FileInputStream(fallbackFile));
			// The layout is a big-endian int count, then for each license an int byte length
			// followed by that many bytes; a short file makes DataInputStream throw EOFException.
			int size = din.readInt();
			UserLicense[] licenses = new UserLicense[size];
			for (int i = 0; i < size; i++) {
				byte[] buf = new byte[din.readInt()];
				din.readFully(buf);
				licenses[i] = UserLicense.loadInstance(buf);
			}
			
			log.info("Fallback licenses file [license manager]: " + fallbackFile);
			
			return licenses;
		}
		finally {
			// Runs even when reading fails, so the stream is closed before the caller tries the
			// next location.
			IOUtils.closeQuietly(din);
		}
	}

	public static void saveFallbackLicenses(byte[] fallbacks) {
		File fallbackFile;
		try {
			File rebelHome = LicensingConfiguration.getRebelHomeDir();
			fallbackFile = new File(rebelHome, "fallbacks.lic");
			writeFallbacksImpl(fallbacks, fallbackFile);
			// A null argument deletes the file under rebel home and then forces the catch branch,
			// so the copy under the user home dir is deleted too.
			if (fallbacks == null) {
				throw new IOException("Deleting fallbacks under user home dir!");
			}
		} catch (IOException e1) {
			try {
				File rebelUserHomeDir = LicensingConfiguration.getUserHomeRebelDir();
				fallbackFile = new File(rebelUserHomeDir, "fallbacks.lic");
				writeFallbacksImpl(fallbacks, fallbackFile);
			} catch (IOException e2) {
				// Both failures are logged only when neither location could be written; no
				// exception reaches the caller.
				log.warn("Cannot write fallback licenses file (a): " + e1);
				log.warn("Cannot write fallback licenses file (b): " + e2);
			}
		}
	}
	
	private static void writeFallbacksImpl(byte[] fallbacks, File fallbackFile) throws IOException {
		// Null means delete: an existing file is removed and a missing one is left alone.
		if (fallbacks == null) {
			if (fallbackFile.exists()) {
				fallbackFile.delete();
			}
		} else {
			OutputStream out = new FileOutputStream(fallbackFile);
			try {
				// The bytes are written as given, so loading them back works only if the caller
				// supplies the count-and-length-prefixed layout that loadFallbacksImpl reads.
				out.write(fallbacks);
				log.info("Writing fallback licenses file: {}", fallbackFile);
			} finally {
				out.close();
			}
		}
	}
	
	/**
	 * @return <code>true</code> if the signature of the license is valid
	 * */
	public static boolean verifyLicense(UserLicense lic) throws Exception {
		// Uses the JavaRebel key; verifyClientLicense differs only in using the client license
		// key.
		return verify(JavaRebelPublicKey.getPublicKey(), lic);
	}
	
	public static boolean verifyClientLicense(UserLicense lic) throws Exception {
		return verify(ClientLicensePublicKey.getPublicKey(), lic);
	}
	
	public static boolean verify(RSAKeyParameters pubKey, UserLicense lic) throws Exception {
		RSADigestSigner sig = new RSADigestSigner(new SHA1Digest());
		// Passing false puts the signer in verify mode, with the RSA public key.
		sig.init(false, pubKey);
		// The whole license byte array is hashed; verifySignature reports a mismatch by returning
		// false.
		sig.update(lic.getLicense(), 0, lic.getLicense().length);
		return sig.verifySignature(lic.getSignature());		
	}
	
}

/*
 * Verifies SHA-1 RSA signatures from the license server against an embedded public key, which is
 * kept as base64 text and decoded to bytes once at class load.
 */
package com.talnolio.javarebel.licensing.licserver2;

import com.talnolio.javarebel.licensing.util.ByteUtil;

import java.io.IOException;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.util.PublicKeyFactory;

public class LicenseServer2ToJRebelPublicKey {
    /**
     * License Server 2.0 public key.
     */
    // @formatter:off
    private static final String licenseServer2PublicKeyBase64 =
      "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQ93CP6SjEneDizCF1P/MaBGf582voNNFcu8oMhgdTZ/N6qa6O7XJDr1FSCyaDdKSsPCdxPK7Y4Usq/fOPas2kCgYcRS/iebrtPEFZ/7TLfk39HLuTEjzo0/CNvjVsgWeh9BYznFaxFDLx7fLKqCQ6w1OKScnsdqwjpaXwXqiulwIDAQAB";        
    // @formatter:on
    private static final byte[] licenseServer2PublicKeyBytes = ByteUtil.base64ToBytes(licenseServer2PublicKeyBase64);
    
    /**
     * Rebuilds the key parameters from the stored bytes on each call; an IOException while parsing
     * is rethrown unchecked.
     */
    public static final RSAKeyParameters getPublicKey() {
        try {
            return (RSAKeyParameters) PublicKeyFactory.createKey(licenseServer2PublicKeyBytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Verifies whether the plain text matches the provided signature.
     */
    public static boolean validateSignature(String plainText, byte[] signature) {
        // Converts the text with the platform default charset, so it matches the server only if
        // the bytes agree.
        return validateSignature(plainText.getBytes(), signature);
    }
    
    /**
     * Verifies whether the plain text matches the provided signature.
     */
    public static boolean validateSignature(byte[] plainText, byte[] signature) {
        // Passing false to init sets the signer up for verification; the result is false on any
        // mismatch rather than an exception.
        RSADigestSigner signer = new RSADigestSigner(new SHA1Digest());
        signer.init(false, getPublicKey());
        signer.update(plainText, 0, plainText.length);
        return signer.verifySignature(signature);
    }
    
}

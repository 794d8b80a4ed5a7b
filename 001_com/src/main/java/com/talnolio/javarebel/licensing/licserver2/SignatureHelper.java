/*
 * Rebuilds the semicolon-joined strings the license server signs, so the client can check the
 * server's signatures. Acquire strings list client randomness, server randomness, the GUID and an
 * offline flag, and offline ones add the validity bounds. Update replies sign only
 * "guid;serverRandomness", which is verified here with LicenseServer2ToJRebelPublicKey.
 */
package com.talnolio.javarebel.licensing.licserver2;

import com.talnolio.javarebel.licensing.GUIDManager;
import com.talnolio.javarebel.licensing.util.ByteUtil;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class SignatureHelper {
    // @formatter:off
    // CHECKSTYLE:OFF
    
    private static final Logger log = LoggerFactory.getLogger("Licensing-LS2");
    
    /**
     * Cached once when the class loads and used only by the update check; the acquire builders
     * take the GUID as a parameter.
     */
    private static final String installationGuid = GUIDManager.getGUID();
    
    private static final String SEPARATOR = ";";
    
    
    /**
     * Client "c", server "s" and GUID "g" give "c;s;g;false".
     */
    public static String getServerSignedStringForAcquireOnline(String installationGuid, String clientRandomness, String serverRandomness) {
        String offlineStr = Boolean.FALSE.toString();
        String serverSignedString =
            clientRandomness + SEPARATOR +  // clientRandomString
            serverRandomness + SEPARATOR +  // serverRandomString
            installationGuid + SEPARATOR +  // installationGuid
            offlineStr;
        
        log.trace("Reconstructed server response: '{}'", serverSignedString);
        return serverSignedString;
    }
    
    /**
     * With the same inputs, validFrom 1000 and validUntil 2000 give "c;s;g;true;1000;2000"; a null
     * bound appears as "null".
     */
    public static String getServerSignedStringForAcquireOffline(String installationGuid, Long validFrom, Long validUntil, String clientRandomness, String serverRandomness) {
        String offlineStr = Boolean.TRUE.toString();
        String validFromStr = timestampToString(validFrom);
        String validUntilStr = timestampToString(validUntil);
        String serverSignedString =
            clientRandomness + SEPARATOR +  // clientRandomString
            serverRandomness + SEPARATOR +  // serverRandomString
            installationGuid + SEPARATOR + // installationGuid
            offlineStr +       SEPARATOR + // offline flag
            validFromStr +     SEPARATOR + // offlineValidFrom
            validUntilStr;                 // offlineValidUntil
        
        log.trace("Reconstructed server response: '{}'", serverSignedString);
        return serverSignedString;
    }
    
    
    // LicenseServer2Client#updateLease() calls
    public static boolean validateServerSignatureForUpdate(String serverRandomness, String serverSignatureBase64) {
        // A null serverRandomness still builds "guid;null", which then fails to verify against any
        // real signature.
        String serverSignedString = installationGuid + SEPARATOR + serverRandomness;
        byte[] serverSignature = ByteUtil.base64ToBytes(serverSignatureBase64);
        boolean isValid = LicenseServer2ToJRebelPublicKey.validateSignature(serverSignedString.getBytes(), serverSignature);
        
        if (!isValid) {
            // Failed checks are logged at info and passing ones only at trace, so mismatches show
            // up in normal logs.
            log.info("Reconstructed server response: '{}' valid: {}", serverSignedString, isValid);
        } else {
            log.trace("Reconstructed server response: '{}' valid: {}", serverSignedString, isValid);
        }
        return isValid;
        
    }
    
    
    /**
     * String.valueOf(Object) turns null into "null" and any other value into its Long text.
     */
    private static String timestampToString(Long timestamp) {
        return String.valueOf(timestamp);
    }
    
    
    // CHECKSTYLE:ON
    // @formatter:on
    
}

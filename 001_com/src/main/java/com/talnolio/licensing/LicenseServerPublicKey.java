package com.talnolio.licensing;

import java.io.IOException;

import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * Holder of the public keys of licence server 1 and of the subscription server. The key bytes are
 * not part of this build, so there are no keys: both getters always fail and every signature check
 * fails closed.
 */
public class LicenseServerPublicKey {

  public static RSAKeyParameters getPublicKey() throws IOException {
    // Both getters throw; neither returns a key or null, so every caller has to handle the
    // IOException.
    throw new IOException("No license server public key");
  }

  public static RSAKeyParameters getMyJRebelPublicKey() throws IOException {
    throw new IOException("No subscription server public key");
  }
}

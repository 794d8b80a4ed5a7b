package com.talnolio.licensing;

import java.io.IOException;

import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * Holder of the public key that signs client licence files. The key bytes are not part of this
 * build, so there is no key: getPublicKey always fails and every signature check fails closed.
 */
public class ClientLicensePublicKey {

  public static RSAKeyParameters getPublicKey() throws IOException {
    // Callers get this IOException, never a key or null.
    throw new IOException("No public key for client licence files");
  }
}

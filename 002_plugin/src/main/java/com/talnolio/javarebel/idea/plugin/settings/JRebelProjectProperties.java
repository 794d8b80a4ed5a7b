package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.util.encoders.Hex;
import org.jetbrains.annotations.NotNull;

/**
 * The plug-in's settings of one project.
 */
@State(name = "JRebelProjectProperties", storages = {@Storage(id = "other", file = "$PROJECT_FILE$")})
public class JRebelProjectProperties implements ProjectComponent, PersistentStateComponent<JRebelProjectProperties> {

  public boolean showRebelXmlMissingNotification = true;
  /** The project's RSA key pair for remoting, as hex: PKCS#8 private key, X.509 public key. */
  public String privateKey;
  public String publicKey;

  /**
   * The project's private key; the pair is generated when the project has none.
   */
  public synchronized String getPrivateKey() {
    // The getters are synchronized so two callers can't each generate a different pair.
    ensureKeys();
    return privateKey;
  }

  /**
   * The project's public key, the one rebel-remote.xml carries.
   */
  public synchronized String getPublicKey() {
    ensureKeys();
    return publicKey;
  }

  private void ensureKeys() {
    // If either half is missing, a new pair replaces both, so the two always match.
    if (privateKey != null && publicKey != null) {
      return;
    }
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      // The keys are 2048-bit RSA.
      generator.initialize(2048);
      KeyPair pair = generator.generateKeyPair();
      privateKey = Hex.toHexString(pair.getPrivate().getEncoded());
      publicKey = Hex.toHexString(pair.getPublic().getEncoded());
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide RSA key generation, so this is not expected to happen.
      throw new IllegalStateException(e);
    }
  }

  public boolean isShowRebelXmlMissingNotification() {
    return showRebelXmlMissingNotification;
  }

  public void setShowRebelXmlMissingNotification(boolean show) {
    showRebelXmlMissingNotification = show;
  }

  public JRebelProjectProperties getState() {
    // The component is its own state, so these public fields are what is stored in the project
    // file.
    return this;
  }

  public void loadState(JRebelProjectProperties state) {
    // The keys stay null if the file had none, and the first getter call generates them.
    showRebelXmlMissingNotification = state.showRebelXmlMissingNotification;
    privateKey = state.privateKey;
    publicKey = state.publicKey;
  }

  public void projectOpened() {
  }

  public void projectClosed() {
  }

  public void initComponent() {
  }

  public void disposeComponent() {
  }

  @NotNull
  public String getComponentName() {
    return "JRebelProjectProperties";
  }
}

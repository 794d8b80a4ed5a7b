package com.talnolio.licensing;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * A licence as it is stored in a licence file: the serialized licence map and its SHA1withRSA
 * signature. Licence files and keys are recognised by this class's full name in their bytes.
 */
public class UserLicense implements Serializable {

  private static final long serialVersionUID = 1L;

  private byte[] license;

  private byte[] signature;

  /**
   * transient keeps this out of the serialized licence. Only loadInstance(File) sets it.
   */
  private transient File loadedFromFile;

  public byte[] getLicense() {
    return license;
  }

  public byte[] getSignature() {
    return signature;
  }

  public File getLoadedFromFile() {
    return loadedFromFile;
  }

  public static UserLicense loadInstance(File file) throws IOException, ClassNotFoundException {
    InputStream in = new FileInputStream(file);
    try {
      UserLicense result = read(in);
      result.loadedFromFile = file;
      return result;
    }
    finally {
      in.close();
    }
  }

  public static UserLicense loadInstance(byte[] data) throws IOException, ClassNotFoundException {
    // A licence read from bytes has no loadedFromFile; it stays null.
    return read(new ByteArrayInputStream(data));
  }

  private static UserLicense read(InputStream in) throws IOException, ClassNotFoundException {
    ObjectInputStream ois = new ObjectInputStream(in) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // Only UserLicense and its byte arrays may appear in the stream. Anything else throws
        // InvalidClassException before it is loaded.
        if (!UserLicense.class.getName().equals(desc.getName()) && !byte[].class.getName().equals(desc.getName())) {
          throw new InvalidClassException(desc.getName(), "Unexpected class in license file");
        }
        return super.resolveClass(desc);
      }
    };
    Object result = ois.readObject();
    // A stream whose top object is a bare byte array passes resolveClass but is rejected here.
    if (!(result instanceof UserLicense)) {
      throw new InvalidClassException("Not a license");
    }
    return (UserLicense) result;
  }
}

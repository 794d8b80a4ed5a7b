package org.zeroturnaround.javarebel;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.util.Calendar;

/**
 * Interface for the JavaRebel Licensing SDK. This interface is used to control
 * activation and validation of JavaRebel licenses for the environment.
 */
public interface Licensing {

  /** API call return code indicating everything went OK */
  int API_CODE_OK = 0;

  /** API call return code indicating some other error occured */
  int API_CODE_GENERAL_EXCEPTION = 1;

  /** API call return code indicating license-related error */
  int API_CODE_LICENSING_EXCEPTION = 2;

  /**
   * Check whether JavaRebel is currently set up to work as the Enterprise
   * version.
   * 
   * @return true if JavaRebel is the enterprise version
   */
  boolean isEnterprise();

  /**
   * Check whether JavaRebel is currently set up to work with LiveRebel.
   * 
   * @return true if LiveRebel is enabled
   */
  boolean isLiveRebelEnabled();

  /**
   * Get the license info object containing the properties of the currently
   * activated license, whatever the source.
   * 
   * @return instance of SDKLicenseInfo
   * @throws ExpiredLicenseException
   */
  SDKLicenseInfo getCurrentLicense() throws ExpiredLicenseException;

  /**
   * Try to activate licensing from the given key.
   * 
   * @param strKey
   * @return instance of SDKLicenseInfo
   * @throws ActivationException
   * @throws ExpiredLicenseException
   */
  SDKLicenseInfo activateFromKey(String strKey) throws ActivationException, ExpiredLicenseException;

  /**
   * Try to activate licensing from the given file. The file must contain a
   * single JavaRebel license.
   * 
   * @param f
   * @return instance of SDKLicenseInfo
   * @throws ActivationException
   * @throws ExpiredLicenseException
   */
  SDKLicenseInfo activateFromFile(File f) throws ActivationException, ExpiredLicenseException;

  /**
   * Validate the given key.
   * 
   * @param strKey
   * @return instance of SDKLicenseInfo
   * @throws ActivationException
   * @throws ExpiredLicenseException
   */
  SDKLicenseInfo validateFromKey(String strKey) throws ActivationException, ExpiredLicenseException;

  /**
   * Validate the given file. The file must contain a single JavaRebel license.
   * 
   * @param f
   * @return instance of SDKLicenseInfo
   * @throws ActivationException
   * @throws ExpiredLicenseException
   */
  SDKLicenseInfo validateFromFile(File f) throws ActivationException, ExpiredLicenseException;

  /**
   * Force online activation if possible.
   * 
   * @throws ActivationException
   */
  void goOnline() throws ActivationException;

  /**
   * Force an offline lease.
   * 
   * @param days Number of days to lease the license for.
   */
  void goOffline(int days) throws ActivationException;

  /**
   * Container for the Licensing SDK information.
   *
   * This interface is a container for license information
   * returned by various activation and validation methods of the Licensing
   * interface.
   */
  public interface SDKLicenseInfo extends Serializable {

    /** Plain String constants for license type */
    public static final String[] LICENSES = new String[] { "None", "myJRebel", "License server 1", "License server 2", "License file", "Evaluation" };
    /** Constant for no active license */
    public static final int LICENSE_TYPE_NONE = 0;
    /** Constant for active myJRebel license */
    public static final int LICENSE_TYPE_MYJREBEL = 1;
    /** Constant for active LS1 license */
    public static final int LICENSE_TYPE_LSERVER1 = 2;
    /** Constant for active LS2 license */
    public static final int LICENSE_TYPE_LSERVER2 = 3;
    /** Constant for active license file */
    public static final int LICENSE_TYPE_FILE = 4;
    /** Constant for active evaluation */
    public static final int LICENSE_TYPE_EVAL = 5;

    /**
     * @return the activated license type code
     */
    int getLicenseType();

    /**
     * @return license validity
     */
    boolean isValid();

    /**
     * @return start date of the activated license
     */
    Calendar getValidFrom();

    /**
     * @return end date of the activated license
     */
    Calendar getValidUntil();

    /**
     * @return full name of the licensed user
     */
    String getLicenseeName();

    String getLicenseeOrganization();

    String getAdditionalInfo();

    String getEMail();

    boolean isOfflineLease();

    URI getLicenseLocation();

    File getLicenseFile();

    String getErrorMessage();

    String getUid();
  }

  /**
   * Indicates a problem with activating a license. Contains the license
   * information item from the activation source so that the application may
   * decide what to do next.
   */

  public static class ActivationException extends Exception {
    /**
     * Same serialVersionUID is shared with ExpiredLicenseException.
     */
    private static final long serialVersionUID = 541L;

    /** Error code for temporary file write error */
    public static final int TEMP_FILE_WRITE = 1;
    /** Error code for license file write error */
    public static final int LICENSE_FILE_WRITE = 2;
    /** Error code for invalid license */
    public static final int INVALID_LICENSE = 3;
    /** Error code for properties file write error */
    public static final int PROPERTIES_FILE_WRITE = 4;
    /** Error code for inability to obtain a lease from LS2 */
    public static final int LS2_CONNECT_FAILURE = 5;
    /** Error code for licensing not configured */
    public static final int LS_NOT_CONFIGURED = 6;
    /** Error code for an invalid key string passed */
    public static final int INVALID_KEY_STRING = 7;
    /** Error code for a MyJRebel connection problem */
    public static final int MYJREBEL_CONNECTION_ERROR = 8;
    /** Error code for license expired */
    public static final int LICENSE_EXPIRED = 9;
    /** Error code if too many machines for a myJRebel license */
    public static final int MYJREBEL_LIMIT_EXCEEDED = 10;
    /** Error code if a file passed for activation does not exist */
    public static final int FILE_DOES_NOT_EXIST = 11;

    /** Activation failure code */
    protected int faultCode;
    /**
     * Details on the failed activation, i.e. the invalid license or license
     * expiration info
     */
    protected SDKLicenseInfo licenseInfo;

    /** Fault string. */
    protected String faultString;

    /**
     * Constructor for the wrapping license-related activation exception
     * 
     * @param li
     *          the license info out of activation process
     */
    public ActivationException(SDKLicenseInfo li) {
      // Fault code is always INVALID_LICENSE and there is no cause; li must be non-null.
      this(INVALID_LICENSE, null, li.getErrorMessage());
      licenseInfo = li;
      // Repeats the assignment done by the delegated constructor with the same message.
      faultString = li.getErrorMessage();
    }

    /**
     * Constructor for an activation exceptions
     * 
     * @param f
     *          the authorization failure code
     * @param e
     *          the nested exception
     */
    public ActivationException(int f, Exception e) {
      this(f, e, null);
    }

    /**
     * Constructor for an activation exception with descriptive string
     * 
     * @param f
     *          the authorization failure code
     * @param e
     *          the nested exception
     * @param strFault
     *          the explaining string
     */
    public ActivationException(int f, Exception e, String strFault) {
      super(e);
      faultCode = f;
      faultString = strFault;
    }

    /**
     * @return the failure code
     */
    public int getFaultCode() {
      return (faultCode);
    }

    /**
     * @return the underlying validation-related licensing info object
     */
    public SDKLicenseInfo getLicenseInfo() {
      return (licenseInfo);
    }

    /**
     * @return Returns the faultString.
     */
    public String getFaultString() {
      return faultString;
    }
  }

  /**
   * Indicates licensing already active but something is wrong with license (it
   * expired). Contains the license information.
   */
  public static class ExpiredLicenseException extends ActivationException {
    private static final long serialVersionUID = 541L;

    /**
     * Constructor for the exception
     * 
     * @param i
     *          the license info to wrap in the exception object
     */
    public ExpiredLicenseException(SDKLicenseInfo i) {
      super(i);

      // Overrides the INVALID_LICENSE code set by the parent constructor, so getFaultCode reports
      // LICENSE_EXPIRED.
      faultCode = LICENSE_EXPIRED;
    }
  }

}

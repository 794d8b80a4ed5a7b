/*
 * Holds a myJRebel subscription token, built either from the server's JSON reply or from the
 * fields saved in Java preferences, and answers questions about its result code, validity, license
 * type and flags. Both full constructors fill the same timestamp, flag and randomness fields, then
 * derive Calendar values from the timestamps. constructStringRepresentation rebuilds the
 * semicolon-separated string the server signed, validateSignature checks the stored signature
 * against it, and isTokenCurrentlyValid adds an expiry check. The preferences constructor parses
 * that same string back, so the two formats must stay in step. The one-argument constructor
 * carries only a result code.
 */
package com.talnolio.javarebel.licensing.myjrebel;

import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.javarebel.licensing.licserver.CryptoUtil;
import com.talnolio.javarebel.licensing.util.ByteUtil;
import com.talnolio.javarebel.licensing.util.CalendarUtil;
import com.talnolio.javarebel.licensing.util.JsonUtil;
import com.talnolio.javarebel.preferences.PreferencesUtil;
import com.talnolio.jrebel.apache.commons.lang.StringUtils;
import com.talnolio.jrebel.apache.commons.lang.builder.ToStringBuilder;
import com.talnolio.jrebel.apache.commons.lang.builder.ToStringStyle;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.simple.JSONObject;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

// This class represents the JRebel subscription token.
public class SubscriptionTokenEnvelop {

    private static final Logger log = LoggerFactory.getLogger("Licensing-myJRebel");

    // Result codes
    private static final String JSON_KEY_RESULT_CODE = "resultCode";

    /**
     * Timestamps are epoch milliseconds, since createCalendar passes them to setTimeInMillis.
     */
    private static final String JSON_KEY_TOKEN_CREATION_TIME = "tokenCreationTime";

    // After this, the agent should download a new token (but the older token is still valid)
    private static final String JSON_KEY_RECOMMENDED_UPDATE_TIME = "recommendedUpdateTime";

    // After this, the token should not be used anymore
    private static final String JSON_KEY_EXPIRATION_TIME = "expirationTime";

    // The real end date of the product subscription
    private static final String JSON_KEY_PRODUCT_END_TIME = "productEndTime";

    // A random seed that came from the server - it is part of the string to sign
    private static final String JSON_KEY_SERVER_RANDOMNESS = "randomnessFromServer";

    // The full name of the customer
    private static final String JSON_KEY_CUSTOMER_FULL_NAME = "customerFullName";

    // Is it: full license, limited price license, evaluation license or unlicensed agent?
    private static final String JSON_KEY_LICENSE_TYPE = "licenseType";

    // For example, "vertical flags"
    private static final String JSON_KEY_LICENSE_FLAGS = "licenseFlags";

    // The description of the product
    private static final String JSON_KEY_PRODUCT_DESCRIPTION = "productDescription";

    /**
     * Read only from successful replies and not part of the signed string; the preferences
     * constructor leaves it null.
     */
    private static final String JSON_KEY_STATISTICS_REPORTING_MODE = "statisticsReportingMode";

    /**
     * Optional in the reply; read whenever present, whatever the result code.
     */
    private static final String JSON_KEY_MESSAGE_TO_USER = "messageToUser";

    // This is a signature computed by the server on the string:
    // "tokenCreationTime"+";"+"recommendedUpdateTime"+";"+"expirationTime"+";"+
    // "licenseFlags"+";"+"licenseType"+";"+"randomnessFromClient"+";"+"randomnessFromServer"
    private static final String JSON_KEY_SIGNATURE = "signature";

    // Vertical flags
    public static final String LICENSE_FLAG_SCALA = "SCALA_FLAG";
    /**
     * Matched as whole entries of the comma-split flags string; split does not trim, so entries
     * must equal these names exactly.
     */
    public static final String LICENSE_FLAG_LIVEREBEL = "LIVEREBEL_FLAG";
    public static final String LICENSE_FLAG_LICENSE_SERVER = "LICENSE_SERVER_FLAG";
    public static final String LICENSE_FLAG_MYECLIPSE = "MYECLIPSE_FLAG";
    public static final String LICENSE_FLAG_SOCIAL = "SOCIAL_FLAG";
    public static final String LICENSE_FLAG_VAADIN = "VAADIN_FLAG";

    // License types
    public static final String LICENSE_TYPE_EVALUATION_LICENSE = "EVALUATION_LICENSE";
    public static final String LICENSE_TYPE_LIMITED_LICENSE = "LIMITED_LICENSE";
    public static final String LICENSE_TYPE_FULL_LICENSE = "FULL_LICENSE";
    public static final String LICENSE_TYPE_UNLICENSED = "UNLICENSED";

    // Result messages
    public static final String RESULT_CODE_SUCCESS = "responseStatusSuccess";
    /**
     * Compared with equals against resultCode; any other value fails every isStatus check.
     */
    public static final String RESULT_CODE_NO_ACTIVE_PRODUCT = "responseStatusNoActiveProduct";
    public static final String RESULT_CODE_INVALID_AUTHENTICATION_TOKEN = "responseStatusInvalidAuthenticationToken";
    public static final String RESULT_CODE_FAILED_TO_CONNECT = "responseStatusFailedToConnect";
    public static final String RESULT_CODE_LIMIT_EXCEEDED = "responseStatusLimitExceeded";
    public static final String RESULT_CODE_INSTALLATION_SIGNATURE_VERIFICATION_ERROR = "responseStatusInstallationSignatureVerificationError";

    // Result message
    public String resultCode;

    /**
     * Each timestamp has a Calendar derived from it by initializeCalendarValues; a null timestamp
     * leaves its Calendar null.
     */
    private Long tokenCreationTimestamp;
    private Calendar tokenCreationTime;

    private Long recommendedUpdateTimestamp;
    private Calendar recommendedUpdateTime;

    private Long expirationTimestamp;
    private Calendar expirationTime;

    private Long productEndTimestamp;
    private Calendar productEndTime;

    // Customer who owns the subscription
    private String customerFullName;

    // License type and vertical flags
    private String licenseTypeString;
    private String licenseFlagsString;
    /**
     * Built with Arrays.asList over the split string, so it is fixed-size, and an empty flags
     * string gives one empty entry rather than an empty list.
     */
    private List<String> licenseFlags;

    private String productDescription;
    private String messageToUser;

    private String statisticsReportingMode;

    // Subscription token data stored separately
    private byte[] signature;

    // Random data generated by client
    private String randomnessFromClientString;

    // Random data generated by server, base64ed and unbase64ed so it is pure random data, not converted to a string
    private byte[] randomnessFromServerBytes;

    /**
     * Set only by the preferences constructor; toString then omits the server randomness.
     */
    private boolean loadedFromLocalStorage = false;

    /* Constructor of subscription token that has been loaded from disk */
    public SubscriptionTokenEnvelop(String subscriptionTokenAsString, String fullName, Long endTimestamp, String description, String msgToUser, byte[] sig) {
        // subscriptionTokenAsString is the signed string representation:
        // tokenCreationTimestamp;recommendedUpdateTimestamp;expirationTimestamp;licenseFlags;licenseType;randomnessFromClient;randomnessFromServer
        String[] parts = subscriptionTokenAsString.split(";");
        licenseFlagsString = parts[3];
        licenseTypeString = parts[4];
        randomnessFromClientString = parts[5];
        randomnessFromServerBytes = ByteUtil.base64ToBytes(parts[6]);
        licenseFlags = Arrays.asList(licenseFlagsString.split(","));
        String tokenCreationTimestampString = parts[0];
        String recommendedUpdateTimestampString = parts[1];
        String expirationTimestampString = parts[2];
        tokenCreationTimestamp = Long.valueOf(tokenCreationTimestampString);
        recommendedUpdateTimestamp = Long.valueOf(recommendedUpdateTimestampString);
        expirationTimestamp = Long.valueOf(expirationTimestampString);
        // productEndTimestamp is not part of the signed string, it is passed in separately
        productEndTimestamp = endTimestamp;
        productDescription = description;
        messageToUser = msgToUser;
        signature = sig;
        // Must follow all four timestamp assignments, since it converts each of them.
        initializeCalendarValues();
        customerFullName = fullName;
        resultCode = RESULT_CODE_SUCCESS;
        loadedFromLocalStorage = true;
    }

    /* Constructor of subscription token that came from the server */
    public SubscriptionTokenEnvelop(JSONObject jsonData, String randomFromClient) {
        randomnessFromClientString = randomFromClient;
        try {
            resultCode = JsonUtil.extractStringFromJsonObject(jsonData, JSON_KEY_RESULT_CODE);
            if (jsonData.containsKey(JSON_KEY_MESSAGE_TO_USER)) {
                messageToUser = JsonUtil.extractStringFromJsonObject(jsonData, JSON_KEY_MESSAGE_TO_USER);
            }
        } catch (Exception e) {
            // An unreadable response is treated as a failed connection
            resultCode = RESULT_CODE_FAILED_TO_CONNECT;
        }
        if (isStatusSuccess()) {
            // If status was success, all fields will have their values
            tokenCreationTimestamp = JsonUtil.extractLongFromJsonObject(jsonData, JSON_KEY_TOKEN_CREATION_TIME);
            recommendedUpdateTimestamp = JsonUtil.extractLongFromJsonObject(jsonData, JSON_KEY_RECOMMENDED_UPDATE_TIME);
            expirationTimestamp = JsonUtil.extractLongFromJsonObject(jsonData, JSON_KEY_EXPIRATION_TIME);
            productEndTimestamp = JsonUtil.extractLongFromJsonObject(jsonData, JSON_KEY_PRODUCT_END_TIME);
            productDescription = JsonUtil.extractStringFromJsonObject(jsonData, JSON_KEY_PRODUCT_DESCRIPTION);
            statisticsReportingMode = JsonUtil.extractStringFromJsonObject(jsonData, JSON_KEY_STATISTICS_REPORTING_MODE);
            initializeCalendarValues();
            // trimToEmpty turns a null name, type or flags value into "" and strips surrounding
            // whitespace; empty flags then give the list [""].
            customerFullName = StringUtils.trimToEmpty(JsonUtil.extractStringFromJsonObject(jsonData, JSON_KEY_CUSTOMER_FULL_NAME));
            licenseTypeString = StringUtils.trimToEmpty(JsonUtil.extractStringFromJsonObject(jsonData, JSON_KEY_LICENSE_TYPE));
            signature = JsonUtil.extractBytesFromJsonObject(jsonData, JSON_KEY_SIGNATURE);
            randomnessFromServerBytes = JsonUtil.extractBytesFromJsonObject(jsonData, JSON_KEY_SERVER_RANDOMNESS);
            licenseFlagsString = StringUtils.trimToEmpty(JsonUtil.extractStringFromJsonObject(jsonData, JSON_KEY_LICENSE_FLAGS));
            licenseFlags = Arrays.asList(licenseFlagsString.split(","));
        } else {
            // Not status success, possibly some fields will not have values
            randomnessFromServerBytes = JsonUtil.extractBytesFromJsonObject(jsonData, JSON_KEY_SERVER_RANDOMNESS);
            signature = JsonUtil.extractBytesFromJsonObject(jsonData, JSON_KEY_SIGNATURE);
        }
        // Printed from the constructor itself, so parsing any reply with this code echoes the
        // warning.
        if (isStatusLimitExceeded()) {
            log.warnEcho("");
            log.warnEcho("!!! WARNING WARNING WARNING");
            log.warnEcho("");
            log.warnEcho("While requesting for a subscription token, the server responded that the limit is exceeded.");
            log.warnEcho("This means the server has already issued you too many subscription tokens that are not yet invalid.");
            log.warnEcho("Sending further tokens is blocked to prevent account abuse.");
            log.warnEcho("If you think this is an error, please contact support@vendor.example.");
            log.warnEcho("");
            log.warnEcho("!!! WARNING WARNING WARNING");
            log.warnEcho("");
        }
    }
    
    /**
     * Carries only a result code; every other field stays null.
     */
    public SubscriptionTokenEnvelop(String _resultCode) {
        resultCode = _resultCode;
    }

    public byte[] getSignature() {
        return signature;
    }

    public Calendar getExpirationTime() {
        return expirationTime;
    }

    public String getCustomerFullName() {
        return customerFullName;
    }

    public Long getProductEndTimestamp() {
        return productEndTimestamp;
    }

    public Long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getMessageToUser() {
        return messageToUser;
    }

    /**
     * Only exceptions from the CryptoUtil call are caught and turned into false; building the
     * signed string happens before the try.
     */
    public boolean validateSignature() {
        // Construct the string to verify
        String stringSignedByServer = constructStringRepresentation();
        log.info("String signed by server (probably) was: '" + stringSignedByServer + "'");
        try {
            // Do the verification
            if (!CryptoUtil.validateMyJRebelSignature(stringSignedByServer, signature)) {
                log.info("Signature verification exception");
                return false;
            } else {
                log.info("Signature ok!");
                return true;
            }
        } catch (Exception e) {
            log.error(e);
            return false;
        }
    }

    public boolean isStatusSuccess() {
        return RESULT_CODE_SUCCESS.equals(resultCode);
    }

    public boolean isStatusFailedToConnect() {
        return RESULT_CODE_FAILED_TO_CONNECT.equals(resultCode);
    }

    public boolean isStatusInvalidAuthenticationToken() {
        return RESULT_CODE_INVALID_AUTHENTICATION_TOKEN.equals(resultCode);
    }

    public boolean isStatusNoActiveProduct() {
        return RESULT_CODE_NO_ACTIVE_PRODUCT.equals(resultCode);
    }

    public boolean isStatusLimitExceeded() {
        return RESULT_CODE_LIMIT_EXCEEDED.equals(resultCode);
    }

    public boolean isStatusInstallationSignatureError() {
        return RESULT_CODE_INSTALLATION_SIGNATURE_VERIFICATION_ERROR.equals(resultCode);
    }

    /**
     * True only when the signature verifies and now is strictly before expirationTime; a null
     * expirationTime gives false because Calendar.before returns false for a non-Calendar
     * argument, and exceptions give false.
     */
    public boolean isTokenCurrentlyValid() {
        try {
            if (!validateSignature()) {
                return false;
            }
            Calendar now = Calendar.getInstance();
            return (now.before(expirationTime));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True once the recommended update time has passed; a null recommendedUpdateTime makes
     * Calendar.after return false. The signature is not checked here.
     */
    public boolean needsUpdating() {
        Calendar now = Calendar.getInstance();
        return (now.after(recommendedUpdateTime));
    }

    /**
     * Field order and ';' separators must match what the server signed and what the preferences
     * constructor splits; null timestamps print as "null". Server randomness is re-encoded to
     * base64 here, while client randomness is used as stored.
     */
    public String constructStringRepresentation() {
        return tokenCreationTimestamp + ";" + recommendedUpdateTimestamp + ";" + expirationTimestamp + ";" + licenseFlagsString + ";" + licenseTypeString + ";" + randomnessFromClientString + ";" + ByteUtil.bytesToBase64(randomnessFromServerBytes);
    }

    public boolean hasScalaFlag() {
        return hasFlag(LICENSE_FLAG_SCALA);
    }

    public boolean hasLiverebelFlag() {
        return hasFlag(LICENSE_FLAG_LIVEREBEL);
    }

    public boolean hasLicenseServerFlag() {
        return hasFlag(LICENSE_FLAG_LICENSE_SERVER);
    }

    public boolean hasMyEclipseFlag() {
        return hasFlag(LICENSE_FLAG_MYECLIPSE);
    }

    public boolean hasSocialFlag() {
        return hasFlag(LICENSE_FLAG_SOCIAL);
    }

    public boolean hasVaadinFlag() {
        return hasFlag(LICENSE_FLAG_VAADIN);
    }

    /**
     * Exact, case-sensitive list membership; a null list, as in failure tokens, gives false.
     */
    private boolean hasFlag(String flag) {
        return this.licenseFlags != null && this.licenseFlags.contains(flag);
    }

    public boolean isLicenseTypeEvaluation() {
        return LICENSE_TYPE_EVALUATION_LICENSE.equals(licenseTypeString);
    }

    public boolean isLicenseTypeLimited() {
        return LICENSE_TYPE_LIMITED_LICENSE.equals(licenseTypeString);
    }

    public boolean isLicenseTypeFull() {
        return LICENSE_TYPE_FULL_LICENSE.equals(licenseTypeString);
    }

    public String getStatisticsReportingMode() {
        return statisticsReportingMode;
    }

    /**
     * Flags are tested in a fixed order, so a token with both Scala and Vaadin flags reports
     * SCALA; no matching flag gives null.
     */
    public LicenseInfo.Platform getPlatform() {
        if (hasScalaFlag()) {
            return LicenseInfo.Platform.SCALA;
        } else if (hasMyEclipseFlag()) {
            return LicenseInfo.Platform.MYECLIPSE;
        } else if (hasVaadinFlag()) {
            return LicenseInfo.Platform.VAADIN;
        } else {
            return null;
        }
    }

    /**
     * LIMITED_LICENSE maps to PERSONAL; any other or missing type, null included, falls through to
     * UNLICENSED.
     */
    public LicenseInfo.Type getType() {
        if (isLicenseTypeFull()) {
            return LicenseInfo.Type.FULL;
        } else if (isLicenseTypeLimited()) {
            return LicenseInfo.Type.PERSONAL;
        } else if (isLicenseTypeEvaluation()) {
            return LicenseInfo.Type.EVALUATION;
        } else {
            // probably LICENSE_TYPE_UNLICENSED
            return LicenseInfo.Type.UNLICENSED;
        }
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
            .append("requestResult", resultCode);

        // Dates appear only for success tokens, since other tokens have null Calendars.
        if (isStatusSuccess()) {
            tsb.append("tokenCreationTime", CalendarUtil.toStringDateOnly(tokenCreationTime));
            tsb.append("recommendedUpdateTime", CalendarUtil.toStringDateOnly(recommendedUpdateTime));
            tsb.append("expirationTime", CalendarUtil.toStringDateOnly(expirationTime));
            tsb.append("productEndTime", CalendarUtil.toStringDateOnly(productEndTime));

            tsb.append("customerFullName", customerFullName);

            if (!loadedFromLocalStorage) {
                // suppress randomnessFromServer when reading subscription from Java prefs
                tsb.append("randomnessFromServer", ByteUtil.bytesToBase64(randomnessFromServerBytes));
            }
        }

        return tsb.toString();
    }

    private void initializeCalendarValues() {
        tokenCreationTime = createCalendar(tokenCreationTimestamp);
        recommendedUpdateTime = createCalendar(recommendedUpdateTimestamp);
        expirationTime = createCalendar(expirationTimestamp);
        productEndTime = createCalendar(productEndTimestamp);
    }

    /**
     * Takes a boxed Long so a null timestamp, e.g. a missing end time passed to the preferences
     * constructor, gives a null Calendar instead of failing on unboxing.
     */
    private static Calendar createCalendar(Long time) {
        return time == null ? null : createCalendar(time.longValue());
    }

    private static Calendar createCalendar(long time) {
        // Uses the default time zone; only the instant matters for the before and after
        // comparisons.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal;
    }

    // debug

    public void __setStatusToLimitExceeded() {
        // These setters overwrite only resultCode; signature, dates and flags keep their values.
        this.resultCode = RESULT_CODE_LIMIT_EXCEEDED;
    }

    public void __setStatusToNoActiveProduct() {
        this.resultCode = RESULT_CODE_NO_ACTIVE_PRODUCT;
    }

    public void __setStatusToConnectionFailed() {
        this.resultCode = RESULT_CODE_FAILED_TO_CONNECT;
    }

    public void __setStatusToInvalidAuthenticationToken() {
        this.resultCode = RESULT_CODE_INVALID_AUTHENTICATION_TOKEN;
    }

    /**
     * Returns null when the signed string or the signature is missing; owner, end time,
     * description and message may be absent. The returned token is not signature-checked;
     * validateSignature or isTokenCurrentlyValid do that.
     */
    public static SubscriptionTokenEnvelop readFromJavaPreferences() {
        String subscriptionTokenString = PreferencesUtil.getSubscriptionToken();
        byte[] signature = PreferencesUtil.getSubscriptionTokenSignature();
        String productOwnerName = PreferencesUtil.getSubscriptionTokenOwner();
        Long productEndTime = PreferencesUtil.getSubscriptionTokenProductEndTime();
        String messageToUser = PreferencesUtil.getMessageToUser();
        String description = PreferencesUtil.getSubscriptionTokenDescription();
        if (subscriptionTokenString == null || signature == null) {
            return null;
        } else {
            log.trace("Signature of subscription token read from local storage is OK");
            SubscriptionTokenEnvelop token = new SubscriptionTokenEnvelop(subscriptionTokenString, productOwnerName, productEndTime, description, messageToUser, signature);
            return token;
        }
    }
}

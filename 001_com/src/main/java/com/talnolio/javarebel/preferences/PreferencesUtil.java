/*
 * Persists licensing state in the preferences store reached through PreferencesBridge: a
 * base64-encoded offline token, a signed lease, subscription token fields, an evaluation string,
 * an installation GUID, a failover URL and usage lists. Every method is static and stateless, so
 * the only shared state is the store itself, keyed by the constants below. Multi-field records are
 * written and removed one key at a time. Their loaders rebuild them by reading the same keys with
 * defaults, treating a sentinel default as "nothing stored".
 */
package com.talnolio.javarebel.preferences;

import com.talnolio.javarebel.licensing.licserver2.Lease;
import com.talnolio.javarebel.licensing.myjrebel.SubscriptionTokenEnvelop;
import com.talnolio.javarebel.util.Base64;
import com.talnolio.jrebel.apache.commons.lang.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.BackingStoreException;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class PreferencesUtil {

    /**
     * Messages from this class go to the shared "Licensing" logger category.
     */
    private static final Logger log = LoggerFactory.getLogger("Licensing");

    /**
     * Each constant below names one entry in the store; changing a value leaves data saved under
     * the old key unreadable by these methods.
     */
    private static final String MYECLIPSE_INSTALLED_KEY = "jr4myeclipse";
    // Offline Token
    private static final String PREF_KEY_OFFLINE_TOKEN_LS1 = "toofkf";

    // LS2 Preference keys
    private static final String PREF_KEY_AUTHENTICATION_TOKEN = "jr_authentication_token";

    private static final String PREF_KEY_SUBSCRIPTION_TOKEN = "jr_subscription_token";

    private static final String PREF_KEY_SUBSCRIPTION_TOKEN_SIGNATURE = "jr_subscription_token_signature";

    private static final String PREF_KEY_SUBSCRIPTION_TOKEN_OWNER = "jr_subscription_token_owner";

    private static final String PREF_KEY_SUBSCRIPTION_TOKEN_PRODUCT_END = "jr_subscription_token_product_end";

    private static final String PREF_KEY_SUBSCRIPTION_TOKEN_PRODUCT_DESCRIPTION = "jr_subscription_token_product_description";

    private static final String PREF_KEY_SUBSCRIPTION_TOKEN_STATISTICS_REPORTING_MODE = "jr_subscription_token_statistics_reporting_mode";

    private static final String PREF_KEY_LEASE_ID = "lease_id";

    private static final String PREF_KEY_LEASE_VALID_FROM = "lease_valid_from";

    private static final String PREF_KEY_LEASE_VALID_UNTIL = "lease_valid_until";

    private static final String PREF_KEY_LEASE_CLIENT_RANDOMNESS = "lease_client_randomness";

    private static final String PREF_KEY_LEASE_SERVER_RANDOMNESS = "lease_server_randomness";

    private static final String PREF_KEY_LEASE_SERVER_SIGNATURE = "lease_signature";

    private static final String PREF_KEY_LEASE_LICENSE_COMPANY = "lease_license_company";

    private static final String PREF_KEY_LS2_FAILOVER_URL = "ls2_failover_url";

    private static final String PREF_KEY_INSTALLATION_GUID = "jr_installation_guid";

    private static final String PREF_KEY_EVAL_KEYNAME = "evalString";

    private static final String PREF_KEY_MESSAGE_TO_USER = "messageToUser";

    private static final String PREF_KEY_USED_CONTAINERS = "used_containers";

    private static final String PREF_KEY_USED_FRAMEWORKS = "used_frameworks";
   
    /**
     *
     * @return true if jrebel for myeclipse plugin was installed, otherwise false.
     */
    public static boolean isMyEclipsePluginInstalled() {
        // Boolean.valueOf is true only for the text "true" in any letter case; a missing key falls
        // back to "false", so absence and any other stored text both read as false.
        return Boolean.valueOf(PreferencesBridge.get(MYECLIPSE_INSTALLED_KEY, "false"));
    }

    /**
     * Loads LS1 TOOF from Java Preferences API
     *
     * @return TOOF
     */
    public static String loadOfflineTokenLS1() {
        // A missing key yields null and skips decoding.
        String rawToken = PreferencesBridge.get(PREF_KEY_OFFLINE_TOKEN_LS1, null);

        // Decoded bytes become a String using the platform default charset, matching the getBytes
        // call in saveOfflineTokenLS1; a round trip relies on both running with the same charset.
        return rawToken != null ? new String(Base64.decode(rawToken)) : null;
    }

    /**
     * Saves LS1 TOOF using Java Preferences API
     *
     * @param token
     * @throws Exception
     */
    public static void saveOfflineTokenLS1(String token) throws Exception {
        // The token is stored base64-encoded; a null token throws NullPointerException at getBytes
        // before anything is written.
        PreferencesBridge.put(PREF_KEY_OFFLINE_TOKEN_LS1, Base64.encodeBytes(token.getBytes()));
    }

    /**
     * Deletes LS1 TOOF.
     */
    public static void deleteOfflineTokenLS1() {
        PreferencesBridge.remove(PREF_KEY_OFFLINE_TOKEN_LS1);
    }

   

    /**
     * Loads Lease from Java Preferences API
     *
     * @return stored lease or null if none is stored
     */
    public static Lease loadLease() {
        // -1 is the absence sentinel: with no stored id the method returns null before reading
        // other fields. A non-numeric stored value makes Long.valueOf throw NumberFormatException.
        long leaseId = Long.valueOf(PreferencesBridge.get(PREF_KEY_LEASE_ID, "-1"));

        if (leaseId == -1) {
            return null;
        }

        // Missing validity bounds default to 0 ms and the randomness values to empty strings, so a
        // partly stored lease still loads; company alone may come back null, and the signature
        // defaults to an empty array.
        long validFrom = Long.valueOf(PreferencesBridge.get(PREF_KEY_LEASE_VALID_FROM, "0"));

        long validUntil = Long.valueOf(PreferencesBridge.get(PREF_KEY_LEASE_VALID_UNTIL, "0"));

        String company = PreferencesBridge.get(PREF_KEY_LEASE_LICENSE_COMPANY, null);

        String clientRandomness = PreferencesBridge.get(PREF_KEY_LEASE_CLIENT_RANDOMNESS, "");

        String serverRandomness = PreferencesBridge.get(PREF_KEY_LEASE_SERVER_RANDOMNESS, "");

        byte[] signature = PreferencesBridge.getByteArray(PREF_KEY_LEASE_SERVER_SIGNATURE, new byte[0]);

        Lease lease = new Lease(leaseId, validFrom, validUntil, clientRandomness, serverRandomness, signature, company);

        return lease;
    }

    /**
     * Persists Lease information using the Java Preferences API.
     *
     * @param lease
     * @throws BackingStoreException
     */
    public static void saveLease(Lease lease) throws BackingStoreException {
        // Times are stored as decimal strings of the getTimeInMillis values, which loadLease
        // parses back with Long.valueOf. A lease saved with id -1 would read back as no lease,
        // since loadLease treats -1 as absent.
        PreferencesBridge.put(PREF_KEY_LEASE_ID, String.valueOf(lease.getLeaseId().longValue()));

        PreferencesBridge.put(PREF_KEY_LEASE_VALID_FROM, String.valueOf(lease.getValidFrom().getTimeInMillis()));

        PreferencesBridge.put(PREF_KEY_LEASE_VALID_UNTIL, String.valueOf(lease.getValidUntil().getTimeInMillis()));

        PreferencesBridge.put(PREF_KEY_LEASE_CLIENT_RANDOMNESS, lease.getClientRandomness());

        PreferencesBridge.put(PREF_KEY_LEASE_SERVER_RANDOMNESS, lease.getServerRandomness());

        PreferencesBridge.put(PREF_KEY_LEASE_LICENSE_COMPANY, lease.getCompany());

        PreferencesBridge.putByteArray(PREF_KEY_LEASE_SERVER_SIGNATURE, lease.getServerSignature());

        log.info("Lease successfully persisted with Java Preferences API.");
    }

    /**
     * Removes persisted signed Lease information from Java Preferences API.
     * 
     * @throws BackingStoreException
     */
    public static void deleteLease() throws BackingStoreException {
        // Once the id entry is gone, loadLease returns null regardless of which other lease
        // entries remain.
        PreferencesBridge.remove(PREF_KEY_LEASE_ID);

        PreferencesBridge.remove(PREF_KEY_LEASE_VALID_FROM);

        PreferencesBridge.remove(PREF_KEY_LEASE_VALID_UNTIL);

        PreferencesBridge.remove(PREF_KEY_LEASE_CLIENT_RANDOMNESS);

        PreferencesBridge.remove(PREF_KEY_LEASE_SERVER_RANDOMNESS);

        PreferencesBridge.remove(PREF_KEY_LEASE_SERVER_SIGNATURE);

        log.info("Lease information removed.");
    }

    /**
     * Returns Eval string from preferences if exists, null otherwise.
     *
     * @return Evaluation String
     */
    public static String getEvalString() {
        // The stored value is written to the trace log unchanged.
        String data = PreferencesBridge.get(PREF_KEY_EVAL_KEYNAME, null);
        log.trace("Evaluation data: {}", data);
        return data;
    }

    /**
     * Saves Eval string into preferences.
     *
     * @param evalString
     */
    public static void saveEvalString(String evalString) {
        PreferencesBridge.put(PREF_KEY_EVAL_KEYNAME, evalString);
    }

    /**
     * Saves signature for LS2 token request authentication
     * 
     * @param token
     */
    public static void saveAuthenticationToken(byte[] token) {
        // Stored as a byte array and read back by getAuthenticationToken, which returns null when
        // nothing was saved.
        PreferencesBridge.putByteArray(PREF_KEY_AUTHENTICATION_TOKEN, token);
    }

    /**
     * Persists a new Subscription token into the Java Preferences API.
     *
     * @param subscriptionTokenEnvelope
     */
    public static void saveSubscriptionToken(SubscriptionTokenEnvelop subscriptionTokenEnvelope) throws BackingStoreException {

        // The envelope's string form goes under one key, while the signature, owner, description
        // and reporting mode go under separate keys so each getter below can read its field alone.
        PreferencesBridge.put(PREF_KEY_SUBSCRIPTION_TOKEN, subscriptionTokenEnvelope.constructStringRepresentation());

        PreferencesBridge.putByteArray(PREF_KEY_SUBSCRIPTION_TOKEN_SIGNATURE, subscriptionTokenEnvelope.getSignature());

        PreferencesBridge.put(PREF_KEY_SUBSCRIPTION_TOKEN_OWNER, subscriptionTokenEnvelope.getCustomerFullName());

        PreferencesBridge.put(PREF_KEY_SUBSCRIPTION_TOKEN_PRODUCT_DESCRIPTION, subscriptionTokenEnvelope.getProductDescription());

        PreferencesBridge.put(PREF_KEY_SUBSCRIPTION_TOKEN_STATISTICS_REPORTING_MODE, subscriptionTokenEnvelope.getStatisticsReportingMode());

        String message = subscriptionTokenEnvelope.getMessageToUser();

        // A null message removes any stored one, so a message saved with an earlier token does not
        // remain alongside the new token.
        if (message != null) {
            PreferencesBridge.put(PREF_KEY_MESSAGE_TO_USER, subscriptionTokenEnvelope.getMessageToUser());
        } else {
            PreferencesBridge.remove(PREF_KEY_MESSAGE_TO_USER);
        }

        Long productEndTs = subscriptionTokenEnvelope.getProductEndTimestamp();

        // A null end timestamp writes nothing, leaving any previously stored end time in place.
        if (productEndTs != null) {
            PreferencesBridge.put(PREF_KEY_SUBSCRIPTION_TOKEN_PRODUCT_END, String.valueOf(subscriptionTokenEnvelope.getProductEndTimestamp().longValue()));
        }

        log.info("New subscription token persisted with Java Preferences API ..");
    }

    /**
     *
     * @return subscription token from preferences or null if not found.
     */
    public static String getSubscriptionToken() {
        // Returns the string form saved by saveSubscriptionToken, or null when none is stored.
        return PreferencesBridge.get(PREF_KEY_SUBSCRIPTION_TOKEN, null);
    }

    /**
     * @return subscription token description from preferences or null if not
     * found
     */
    public static String getSubscriptionTokenDescription() {
        return PreferencesBridge.get(PREF_KEY_SUBSCRIPTION_TOKEN_PRODUCT_DESCRIPTION, null);
    }

    /**
     * @return subscription token signature from preferences or null if not
     * found
     */
    public static byte[] getSubscriptionTokenSignature() {
        // Signature bytes come back as stored, or null when the key is absent.
        return PreferencesBridge.getByteArray(PREF_KEY_SUBSCRIPTION_TOKEN_SIGNATURE, null);
    }

    /**
     * @return Authentication token signature from preferences or null if not
     * found
     */
    public static byte[] getAuthenticationToken() {
        return PreferencesBridge.getByteArray(PREF_KEY_AUTHENTICATION_TOKEN, null);
    }

    /**
     * @return subscription token owner from preferences or null if not found
     */
    public static String getSubscriptionTokenOwner() {
        return PreferencesBridge.get(PREF_KEY_SUBSCRIPTION_TOKEN_OWNER, null);
    }

    /**
     * @return statistics mode from preferences or null if not found
     */
    public static String getSubscriptionTokenStatisticsMode() {
        return PreferencesBridge.get(PREF_KEY_SUBSCRIPTION_TOKEN_STATISTICS_REPORTING_MODE, null);
    }

    /**
     * @return subscription token product end time or null if not found
     */
    public static Long getSubscriptionTokenProductEndTime() {
        // 0 is the absence sentinel: a missing entry reads as 0 and yields null, and an end time
        // actually stored as 0 also yields null.
        long savedVal = Long.valueOf(PreferencesBridge.get(PREF_KEY_SUBSCRIPTION_TOKEN_PRODUCT_END, "0"));

        Long productEndTime = savedVal == 0 ? null : new Long(savedVal);

        return productEndTime;
    }

    /**
     * Returns the Installation GUID from preferences or null if not found.
     */
    public static String getInstallationGUID() {
        // Unlike the other keys, the GUID is read and written through the getSync and putSync
        // variants of PreferencesBridge.
        return PreferencesBridge.getSync(PREF_KEY_INSTALLATION_GUID, null);
    }

    public static void setInstallationGUID(String guid) throws BackingStoreException {
        PreferencesBridge.putSync(PREF_KEY_INSTALLATION_GUID, guid);
    }

    /**
     * The default is null, so callers get null when no failover URL has been saved.
     */
    public static String getLS2FailoverUrl() {
        return PreferencesBridge.get(PREF_KEY_LS2_FAILOVER_URL, null);
    }

    public static void setLS2FailoverUrl(String url) throws BackingStoreException {
        PreferencesBridge.put(PREF_KEY_LS2_FAILOVER_URL, url);
    }

    public static String getMessageToUser() {
        return PreferencesBridge.get(PREF_KEY_MESSAGE_TO_USER, null);
    }

    /**
     * Removes persisted signed Subscription Token related information entries.
     */
    public static void deleteSubscriptionTokenData() {
        // After these removals getSubscriptionToken and the signature, owner, description,
        // statistics mode and end time getters return null.
        PreferencesBridge.remove(PREF_KEY_SUBSCRIPTION_TOKEN);

        PreferencesBridge.remove(PREF_KEY_SUBSCRIPTION_TOKEN_SIGNATURE);

        PreferencesBridge.remove(PREF_KEY_SUBSCRIPTION_TOKEN_OWNER);

        PreferencesBridge.remove(PREF_KEY_SUBSCRIPTION_TOKEN_PRODUCT_END);

        PreferencesBridge.remove(PREF_KEY_SUBSCRIPTION_TOKEN_PRODUCT_DESCRIPTION);

        PreferencesBridge.remove(PREF_KEY_SUBSCRIPTION_TOKEN_STATISTICS_REPORTING_MODE);
    }
    

    public static void saveUsedContainers(String usedContainers) {
        // The containers value is stored as one opaque string that replaces any earlier value;
        // unlike saveUsedFrameworks it does not merge.
        PreferencesBridge.put(PREF_KEY_USED_CONTAINERS, usedContainers);
    }

    public static String getUsedContainers() {
        return PreferencesBridge.get(PREF_KEY_USED_CONTAINERS, null);
    }

    public static void deleteUsedContainers() {
        PreferencesBridge.remove(PREF_KEY_USED_CONTAINERS);
    }

    public static void saveUsedFrameworks(Set<String> usedFrameworks) {
        // Merges rather than replaces: the stored comma-separated list is split, the new names are
        // added to a HashSet that drops duplicates, and the union is joined back with commas.
        // Example: stored "a,b" plus {b,c} gives {a,b,c}, saved in the set's iteration order,
        // which need not match insertion order.
        Set<String> curSet = new HashSet<String>();
        String fworks = PreferencesBridge.get(PREF_KEY_USED_FRAMEWORKS, null);
        if (fworks != null) {
            curSet.addAll(Arrays.asList(fworks.split(",")));
        }
        curSet.addAll(usedFrameworks);
        PreferencesBridge.put(PREF_KEY_USED_FRAMEWORKS, StringUtils.join(curSet, ","));
    }

    public static Collection<String> getUsedFrameworks() {
        // Splits the stored comma-joined list; the result comes from Arrays.asList, so it is
        // fixed-size and rejects add or remove.
        return Arrays.asList(PreferencesBridge.get(PREF_KEY_USED_FRAMEWORKS, "").split(","));
    }

    public static void clearUsedFrameworks() {
        PreferencesBridge.remove(PREF_KEY_USED_FRAMEWORKS);
    }

    /**
     * Clears all stored preferences.
     * 
     * @throws BackingStoreException
     */
    public static void cleanAllPreferences() throws BackingStoreException {
        // Delegates to PreferencesBridge.clear instead of removing keys one by one.
        PreferencesBridge.clear();
    }
}

/*
 * Talks to a license server over HTTP to check the connection, acquire, renew and release seat
 * leases, report usage statistics and learn a failover server address. One lazily created instance
 * holds the server root and token parsed from the configured URL, the installation GUID and one
 * HTTP client. Every request starts in getBaseRequest, which adds the token, GUID, client time and
 * protocol version, plus a signature over "guid;time". An acquire call records currentServerUrl,
 * which updateLease and submitStatistics then target, so a lease should be acquired before those
 * calls. Network and parse errors become null or false results, except in validateConnection,
 * which throws LicensingException.
 */
package com.talnolio.javarebel.licensing.licserver2;

import com.talnolio.bundled.org.apache.http.conn.HttpHostConnectException;
import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.internalsdk.InternalFactory;
import com.talnolio.javarebel.internalsdk.LicenseIntegration;
import com.talnolio.javarebel.licensing.GUIDManager;
import com.talnolio.javarebel.licensing.LicensingException;
import com.talnolio.javarebel.licensing.util.ByteUtil;
import com.talnolio.javarebel.preferences.PreferencesUtil;
import com.talnolio.jrebel.apache.commons.lang.builder.ToStringBuilder;
import com.talnolio.jrebel.apache.commons.lang.builder.ToStringStyle;

import java.security.GeneralSecurityException;
import java.util.Calendar;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.zeroturnaround.http.Http;
import org.zeroturnaround.http.Request;
import org.zeroturnaround.http.Response;
import org.zeroturnaround.http.ZTTrustStrategy;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class LicenseServer2Client {
    
    // @formatter:off
    // CHECKSTYLE:OFF
    
    private static final Logger             log                                 = LoggerFactory.getLogger("Licensing-LS2");
    /**
     * Used only by submitStatistics, to read the turnaround time it reports.
     */
    private static final LicenseIntegration licenseIntegration                  = InternalFactory.getInstance().getLicenseIntegration();
    
    // license server 2 response
    private static final String JSON_KEY_STATUS_CODE                            = "statusCode";
    /**
     * Keys read from a server reply; id, validFrom and validUntil are cast to Long because
     * json-simple parses JSON integers as Long, while the others are cast to String.
     */
    private static final String JSON_KEY_LEASE_ID                               = "id";
    private static final String JSON_KEY_SIGNATURE                              = "signature";
    private static final String JSON_KEY_SERVER_RANDOMNESS                      = "serverRandomness";
    private static final String JSON_KEY_VALID_FROM                             = "validFrom";
    private static final String JSON_KEY_VALID_UNTIL                            = "validUntil";
    private static final String JSON_KEY_COMPANY                                = "company";
    private static final String JSON_KEY_SERVER_VERSION                         = "serverVersion";
    private static final String JSON_KEY_STATUS_FALLBACK_URL                    = "fallbackUrl";
    
    
    // license server 2 request
    private static final String REQUEST_PARAM_USERNAME                          = "username";
    /**
     * Parameter names sent to the server; "guid" goes on every request through getBaseRequest,
     * while duration and redeploys are only sent by submitStatistics.
     */
    private static final String REQUEST_PARAM_INSTALLATION_GUID                 = "guid";
    private static final String REQUEST_PARAM_CLIENT_TIME                       = "clientTime";
    private static final String REQUEST_PARAM_TOKEN                             = "token";
    private static final String REQUEST_PARAM_REDEPLOY_TIME                     = "duration";
    private static final String REQUEST_PARAM_REDEPLOYS_COUNT                   = "redeploys";
    private static final String REQUEST_PARAM_RANDOMNESS                        = "randomness";
    private static final String REQUEST_PARAM_OFFLINE                           = "offline";
    private static final String REQUEST_PARAM_OFFLINE_DAYS                      = "offlineDays";
    private static final String REQUEST_PARAM_REBEL_VERSION                     = "rebelVersion";
    private static final String REQUEST_PARAM_CLIENT_PROTOCOL_VERSION           = "clientProtocolVersion";
    private static final String REQUEST_PARAM_SIGNATURE                         = "signature";
    
    // status codes
    private static final String STATUS_CODE_SUCCESS                             = "SUCCESS";
    /**
     * Only SUCCESS counts as success, except in getFailoverUrl, which also accepts
     * FAILOVER_NOT_CONFIGURED; the other codes only choose a log message in
     * logErrorForJsonStatusCode.
     */
    private static final String STATUS_CODE_SEATS_EXHAUSTED                     = "SEATS_EXHAUSTED";
    private static final String STATUS_CODE_OFFLINE_LEASE_FORBIDDEN             = "OFFLINE_LEASES_FORBIDDEN";
    private static final String STATUS_CODE_SIGNATURE_ERROR                     = "SIGNATURE_ERROR";
    private static final String STATUS_CODE_INVALID_CREDENTIALS                 = "INVALID_CREDENTIALS";
    private static final String STATUS_CODE_INVALID_SUBNET                      = "INVALID_SUBNET";
    private static final String STATUS_CODE_OPTIMISTIC_LOCKING_EXCEPTION        = "OPTIMISTIC_LOCKING_EXCEPTION";
    private static final String STATUS_CODE_LEASE_EXPIRED                       = "LEASE_EXPIRED";
    private static final String STATUS_CODE_FAILOVER_NOT_CONFIGURED             = "FAILOVER_NOT_CONFIGURED";
    private static final String STATUS_CODE_FAILOVER_UNALLOWED                  = "FAILOVER_UNALLOWED";
    
    
    
    // api action urls
    private static final String API_ACTION_VALIDATE_CONNECTION                  = "jrebel/validate-connection";
    private static final String API_ACTION_ACQUIRE                              = "jrebel/leases";
    /**
     * Update and delete share one path template, with the lease id put in place of %s (lease 42
     * gives "jrebel/leases/42"); update sends a POST and delete sends an HTTP DELETE.
     */
    private static final String API_ACTION_UPDATE                               = "jrebel/leases/%s";
    private static final String API_ACTION_DELETE                               = "jrebel/leases/%s";
    private static final String API_ACTION_SUBMIT_STATISTICS                    = "jrebel/statistics";
    private static final String API_ACTION_GET_FAILOVER                         = "jrebel/failover";
    
    // internal definitions
    private static final String CLIENT_PROTOCOL_VERSION                         = "1.0";    // ls2 client protocol version
    
    // CHECKSTYLE:ON
    // @formatter:on
    
    private static LicenseServer2Client instance = null;
    
    /**
     * Sent as the token parameter on every request; toString masks it.
     */
    private String                      token;
    private String                      username;
    private Http                        httpClient;
    private String                      installationGuid;
    private String                      primaryServerRootUrl;
    private String                      failoverServerRootUrl;
    /**
     * Null until an acquire method runs; acquireLeaseFromPrimary sets it even when that acquire
     * fails, while acquireLeaseFromFailover sets it only on success.
     */
    private String                      currentServerUrl;               // either primary or failover LS2 url
    /**
     * The raw configured URL, holding both the server root and the token that
     * initializeUrlAndToken splits apart.
     */
    private String                      userProvidedUrl;
    
    /**
     * The URL and token are parsed before the HTTP client is built, so toString in the final log
     * line already shows them. A GeneralSecurityException from client setup is rethrown unchecked,
     * so getInstance passes it on to its caller.
     */
    private LicenseServer2Client(String _userProvidedUrl) {
        this.userProvidedUrl = _userProvidedUrl;
        
        this.username = LicensingConfiguration.getRebelUser();
        this.installationGuid = GUIDManager.getGUID();
        
        initializeUrlAndToken();
        
        try {
            boolean useNative = LicensingConfiguration.useNativeProxy();
            
            // The configuration flag picks the "native" or "basic" proxy strategy of the HTTP
            // library.
            httpClient = Http.withStrategy(useNative ? "native" : "basic");
            httpClient.getProvider().setTrustStrategy(ZTTrustStrategy.TRUST_ALL);
            httpClient.getProvider().setVerifyHostnames(false); // we accept self signed certificates
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Error creating licenseServer client", e);
        }
        
        // Loads a failover root saved by an earlier getFailoverUrl; null here means hasFailover is
        // false until a failover URL is fetched.
        this.failoverServerRootUrl = PreferencesUtil.getLS2FailoverUrl();
        
        log.info("Created new LicenseServer2 client (" + this + ")");
    }
    
    
    // validates connection to the ZTLS server
    public ValidateConnectionDto validateConnection() throws LicensingException {
        // Any LicensingException from the primary leads to one attempt on the failover, if one is
        // known; if that attempt also fails, its exception reaches the caller in place of the
        // primary's.
        try {
            ValidateConnectionDto dto = doValidateConnection(primaryServerRootUrl);
            return dto;
        } catch (LicensingException e) {
            if (hasFailover()) {
                ValidateConnectionDto dto = doValidateConnection(failoverServerRootUrl);
                return dto;
            }
            throw e;
        }
        
    }
    
    
    
    /**
     * Fails in three layers: a non-200 HTTP status, a JSON status other than SUCCESS, or any other
     * exception (for example an unparseable body, where parse yields null and get then throws),
     * which is wrapped in a LicensingException.
     */
    private ValidateConnectionDto doValidateConnection(String serverRootUrl) throws LicensingException {
        log.info("Validating license server connection to {} ..", serverRootUrl);
        
        Request req = getBaseRequest(API_ACTION_VALIDATE_CONNECTION, serverRootUrl);
        
        try {
            log.trace("validateConnection - Request that we're sending: {}", req.urlWithParams().toExternalForm());
            
            Response response = httpClient.post(req);
            if (response.statusCode != 200) {
                String message = "License server connection failed. HTTP Status code was " + response.statusCode;
                log.warn(message);
                throw new LicensingException(message);
            }
            
            JSONObject jsonResponse = (JSONObject) JSONValue.parse(response.body);
            String jsonStatusCode = (String) jsonResponse.get(JSON_KEY_STATUS_CODE);
            
            if (!STATUS_CODE_SUCCESS.equals(jsonStatusCode)) {
                logErrorForJsonStatusCode(jsonStatusCode);
                String message = "License server connection failed. API status code was " + jsonStatusCode;
                log.warn(message);
                throw new LicensingException(message);
            }
            
            log.info("License server connection valid.");
            
            // connection validated
            String companyName = (String) jsonResponse.get(JSON_KEY_COMPANY);
            String serverVersion = (String) jsonResponse.get(JSON_KEY_SERVER_VERSION);
            
            return new ValidateConnectionDto(companyName, serverVersion);
        } catch (LicensingException e) { // our own
            throw e;
        } catch (Exception e) {
            String message = "License server connection failed with error: " + e.toString();
            log.warn(message);
            throw new LicensingException(message, e);
        }
    }
    
    
    
    
    
    
    /**
     * Points currentServerUrl at the primary before the attempt, so later updates go to the
     * primary whether or not this call returns a lease. daysOffline is sent only when
     * isRequestForOffline is true.
     */
    protected Lease acquireLeaseFromPrimary(boolean isRequestForOffline, int daysOffline) {
        log.info("Acquiring a new lease from primary server .. (url: {})", primaryServerRootUrl);
        
        currentServerUrl = primaryServerRootUrl;
        
        return doAcquireLease(isRequestForOffline, primaryServerRootUrl, daysOffline);
    }
    
    /**
     * Only a non-null lease is marked as coming from the failover and switches currentServerUrl,
     * so a failed attempt leaves later updates aimed where they were.
     */
    protected Lease acquireLeaseFromFailover(boolean isRequestForOffline, int daysOffline) {
        log.info("Acquiring a new lease from failover server .. (url: {})", failoverServerRootUrl);
        
        Lease lease = doAcquireLease(isRequestForOffline, failoverServerRootUrl, daysOffline);
        
        if (lease != null) {
            lease.setAcquiredFromFailover();
            currentServerUrl = failoverServerRootUrl;
        }
        
        return lease;
    }
    
    /**
     * Returns null on every failure path (bad HTTP status, non-SUCCESS JSON status, failed
     * signature check, refused connection or any other exception), so callers only need to test
     * for null.
     */
    private Lease doAcquireLease(boolean isRequestForOffline, String serverRootUrl, int daysOffline) {
        try {
            Request req = getBaseRequest(API_ACTION_ACQUIRE, serverRootUrl);
            String versionString = LicensingConfiguration.getRebelVersion();
            
            req.param(REQUEST_PARAM_USERNAME, username);
            req.param(REQUEST_PARAM_REBEL_VERSION, versionString);
            // Reads the GUID from GUIDManager again, not the cached field, and sets the same
            // "guid" parameter that getBaseRequest already added.
            req.param(REQUEST_PARAM_INSTALLATION_GUID, GUIDManager.getGUID());
            if (isRequestForOffline) {
                req.param(REQUEST_PARAM_OFFLINE, Boolean.TRUE.toString());
                req.param(REQUEST_PARAM_OFFLINE_DAYS, String.valueOf(daysOffline));
            }
            
            // client randomness
            byte[] clientRandomnessBytes = ByteUtil.getRandomByteArray(8);
            String clientRandomness = ByteUtil.bytesToBase64(clientRandomnessBytes);
            req.param(REQUEST_PARAM_RANDOMNESS, clientRandomness);
            
            log.trace("acquireLease - Request that we're sending: {}", req.urlWithParams().toExternalForm());
            
            Response response = httpClient.post(req);
            log.trace("Got HTTP response from server. Response body: {}; Status code: {}", response.body, response.statusCode);
            Lease lease = null;
            
            if (response.statusCode == 200) {
                JSONObject jsonResponse = (JSONObject) JSONValue.parse(response.body);
                String statusCode = (String) jsonResponse.get(JSON_KEY_STATUS_CODE);
                
                if (!STATUS_CODE_SUCCESS.equals(statusCode)) {
                    logErrorForJsonStatusCode(statusCode);
                    return null;
                }
                
                Long leaseId = (Long) jsonResponse.get(JSON_KEY_LEASE_ID);
                String serverSignatureBase64 = (String) jsonResponse.get(JSON_KEY_SIGNATURE);
                byte[] serverSignature = ByteUtil.base64ToBytes(serverSignatureBase64);
                String serverRandomness = (String) jsonResponse.get(JSON_KEY_SERVER_RANDOMNESS);
                String company = (String) jsonResponse.get(JSON_KEY_COMPANY);
                
                log.info("License registered to {}", company);
                
                // reconstruct lease from response
                if (isRequestForOffline) {
                    Calendar validFrom = null;
                    Calendar validUntil = null;
                    
                    Long validFromTime = (Long) jsonResponse.get(JSON_KEY_VALID_FROM);
                    if (validFromTime != null) {
                        validFrom = Calendar.getInstance();
                        validFrom.setTimeInMillis(validFromTime);
                    }
                    Long validUntilTime = (Long) jsonResponse.get(JSON_KEY_VALID_UNTIL);
                    if (validUntilTime != null) {
                        validUntil = Calendar.getInstance();
                        validUntil.setTimeInMillis(validUntilTime);
                    }
                    lease = Lease.createOfflineLease(leaseId, validFrom, validUntil, clientRandomness, serverRandomness, serverSignature, company);
                } else {
                    lease = Lease.createOnlineLease(leaseId, clientRandomness, serverRandomness, serverSignature, company);
                }
                // A lease whose server signature does not verify is dropped and null returned,
                // even though the HTTP call and status were fine.
                if (!lease.validateSignature()) {
                    log.error("Server signature validation failed!");
                    return null;
                }
                return lease;
            } else {
                log.warnEcho("FAILED to acquire lease from license server at URL " + serverRootUrl + ". HTTP response status code was " + response.statusCode + ".");
                return null;
            }
        } catch (HttpHostConnectException e) {
            log.warn("Unable to connect to LS2! Connection attempt ended in HttpHostConnectException with message: " + e.toString());
            return null;
        } catch (Exception e) {
            log.error(e);
            return null;
        }
    }
    
    /**
     * Posts to currentServerUrl, so an acquire call should come first. The lease is changed only
     * when the HTTP status is 200, the JSON status is SUCCESS and the server signature over
     * "guid;serverRandomness" verifies; any other outcome returns false and leaves the lease
     * untouched.
     */
    protected boolean updateLease(Lease lease) {
        log.trace("Updating lease ..");
        
        String serverRandomnessBase64 = null;
        String serverSignatureBase64 = null;
        
        try {
            String apiCommand = String.format(API_ACTION_UPDATE, lease.getLeaseId().toString());
            Request req = getBaseRequest(apiCommand, currentServerUrl);
            
            log.trace("updateLease - Request that we're sending: {}", req.urlWithParams().toExternalForm());
            
            Response response = httpClient.post(req);
            
            log.trace("Server response received. Respones body: {} ; status code: {}", response.body, response.statusCode);
            
            if (response.statusCode == 200) {
                JSONObject jsonResponse = (JSONObject) JSONValue.parse(response.body);
                String statusCode = (String) jsonResponse.get(JSON_KEY_STATUS_CODE);
                // Read before the status check, but used only once the status is SUCCESS.
                serverRandomnessBase64 = (String) jsonResponse.get(JSON_KEY_SERVER_RANDOMNESS);
                serverSignatureBase64 = (String) jsonResponse.get(JSON_KEY_SIGNATURE);
                
                if (!STATUS_CODE_SUCCESS.equals(statusCode)) {
                    logErrorForJsonStatusCode(statusCode);
                    return false;
                }
            } else {
                log.warn("Server query failed! (HTTP status code was " + response.statusCode + ")");
                return false;
            }
            /**
             * validate signature
             */
            if (!SignatureHelper.validateServerSignatureForUpdate(serverRandomnessBase64, serverSignatureBase64)) {
                log.warn("Signature validation failed!");
                return false;
            }
            // Reached only after both the status and the signature checks pass.
            lease.update();
            
            return true;
        } catch (Exception e) {
            log.error("Following error during license server lease update: " + e.toString());
            return false;
        }
    }
    
    
    /**
     * Each call reports one redeploy, using the current turnaround time as its duration; only the
     * HTTP status decides the result, and the body is not read.
     */
    protected boolean submitStatistics() {
        try {
            Request req = getBaseRequest(API_ACTION_SUBMIT_STATISTICS, currentServerUrl);
            
            req.param(REQUEST_PARAM_REDEPLOYS_COUNT, "1");
            
            int redeployTimeInSeconds = licenseIntegration.turnaroundTime();
            req.param(REQUEST_PARAM_REDEPLOY_TIME, Integer.toString(redeployTimeInSeconds));
            
            log.trace("submitStatistics - Request that we're sending: {}", req.urlWithParams().toExternalForm());
            Response response = httpClient.post(req);
            log.trace("Server response received. Respones body: {} ; HTTP status code: {}", response.body, response.statusCode);
            
            if (response.statusCode == 200) {
                return true;
            } else {
                log.warn("Server query failed! (HTTP status code was " + response.statusCode + ")");
                return false;
            }
        } catch (Exception e) {
            log.error("Unknown error when submitting statistics to license server. Error: " + e.toString());
            return false;
        }
    }
    
    
    /**
     * Always asks the primary, using GET. On SUCCESS it stores fallbackUrl both in the field and
     * in preferences, so later instances start with it; a reply without that key sets the field to
     * null and hasFailover turns false.
     */
    protected boolean getFailoverUrl() {
        try {
            Request req = getBaseRequest(API_ACTION_GET_FAILOVER);
            log.trace("getFallback - Request that we're sending: {}", req.urlWithParams().toExternalForm());
            
            Response response = httpClient.get(req);
            log.trace("Server response received. Respones body: {} ; HTTP status code: {}", response.body, response.statusCode);
            
            if (response.statusCode != 200) {
                log.warn("Server query failed! (HTTP status code was " + response.statusCode + ")");
                return false;
            }
            
            JSONObject jsonResponse = (JSONObject) JSONValue.parse(response.body);
            String statusCode = (String) jsonResponse.get(JSON_KEY_STATUS_CODE);
            
            if (STATUS_CODE_SUCCESS.equals(statusCode)) {
                this.failoverServerRootUrl = (String) jsonResponse.get(JSON_KEY_STATUS_FALLBACK_URL);
                PreferencesUtil.setLS2FailoverUrl(this.failoverServerRootUrl);
                log.info("Successfully acquired the URL of failover server (" + this.failoverServerRootUrl + ")");
                return true;
            } else {
                logErrorForJsonStatusCode(statusCode);
            }
            
            // logErrorForJsonStatusCode has only logged this at debug level; the known failover
            // URL stays as it was, and the call counts as success.
            if (STATUS_CODE_FAILOVER_NOT_CONFIGURED.equals(statusCode)) {
                return true; // not a complete failure, actually
            }
            
            return false;
            
        } catch (Exception e) {
            log.error("Unable to get info about fallback licenses. Error: " + e.toString());
            return false;
        }
    }
    
    
    /**
     * Always targets the primary root, whatever currentServerUrl is, and returns true only for
     * HTTP 200 without reading the body.
     */
    protected boolean deleteLease(Lease lease) {
        try {
            String apiCommand = String.format(API_ACTION_DELETE, lease.getLeaseId().toString());
            
            Request req = getBaseRequest(apiCommand);
            
            log.trace("getFallback - Request that we're sending: {}", req.urlWithParams().toExternalForm());
            
            Response response = httpClient.delete(req);
            log.info("Server response received. Server response statusCode={}", response.statusCode);
            log.trace("Respones body: {}", response.body);
            
            if (response.statusCode != 200) {
                return false;
            }
            
            return true;
        } catch (Exception e) {
            log.error("Unable to delete lease. Exception " + e.getClass().getName() + " : " + e.getMessage());
            return false;
        }
    }
    
    @Override
    public String toString() {
        // A non-null token prints as "****" and a null token as null, so the token itself never
        // reaches the log.
        return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE).append("serverRootUrl", primaryServerRootUrl).append("token", token == null ? null : "****").append("installationGuid", installationGuid).append("username", username).toString();
    }
    
    
    /**
     * Returns the primary root, even while currentServerUrl points at the failover.
     */
    public String getServerRootUrlString() {
        return primaryServerRootUrl;
    }
    
    
    
    /**
     * Must run before any request is built, since getBaseRequest uses both the root and the token
     * set here.
     */
    private void initializeUrlAndToken() {
        // parse raw url to extract url part and the token
        this.primaryServerRootUrl = UrlUtil.extractServerPart(userProvidedUrl);
        this.token = UrlUtil.extractTokenPart(userProvidedUrl);
    }
    
    /**
     * Defaults to the primary root; used by getFailoverUrl and deleteLease.
     */
    private Request getBaseRequest(String apiCommand) {
        return getBaseRequest(apiCommand, primaryServerRootUrl);
    }
    
    /**
     * The signed text joins the GUID and the client time in milliseconds: GUID "abc" at time 1000
     * signs "abc;1000". The same time string is sent as clientTime, so the server can rebuild the
     * text. getBytes uses the platform default charset.
     */
    private Request getBaseRequest(String apiCommand, String serverRootUrl) {
        
        Request req = new Request(serverRootUrl + "/" + apiCommand);
        
        Calendar now = Calendar.getInstance();
        String nowString = String.valueOf(now.getTimeInMillis());
        
        req.param(REQUEST_PARAM_TOKEN, token);
        req.param(REQUEST_PARAM_INSTALLATION_GUID, installationGuid);
        req.param(REQUEST_PARAM_CLIENT_TIME, nowString);
        req.param(REQUEST_PARAM_CLIENT_PROTOCOL_VERSION, CLIENT_PROTOCOL_VERSION);
        
        String stringToSign = installationGuid + ";" + nowString;
        log.trace("Signing the string: {}", stringToSign);
        
        byte[] signature = JRebelToLicenseServer2PrivateKey.generateSignature(stringToSign.getBytes());
        String signatureBase64 = ByteUtil.bytesToBase64(signature);
        
        req.param(REQUEST_PARAM_SIGNATURE, signatureBase64);
        
        return req;
    }
    
    
    
    

    
    /**
     * Not synchronized. A null configured URL returns null and is read again on the next call;
     * once created, the instance keeps its first URL.
     */
    public static LicenseServer2Client getInstance() {
        if (instance == null) {
            String serverUrl = LicensingConfiguration.getLicenseServer2LicenseUrl();
            if (serverUrl != null) {
                instance = new LicenseServer2Client(serverUrl);
            }
        }

        return instance;
    }
    
    public boolean hasFailover() {
        return this.failoverServerRootUrl != null;
    }
    
    
    /**
     * Most failure codes are shown to the user through warnEcho, FAILOVER_NOT_CONFIGURED goes to
     * debug and FAILOVER_UNALLOWED to info. A null or unknown code gets the "unknown reason"
     * warning, and SUCCESS logs nothing.
     */
    private static void logErrorForJsonStatusCode(String statusCode) {
        if (STATUS_CODE_INVALID_CREDENTIALS.equals(statusCode)) {
            log.warnEcho("License server interaction failed: invalid credentials! Please check validity of your authorization URL!");
            return;
        }
        if (STATUS_CODE_SEATS_EXHAUSTED.equals(statusCode)) {
            log.warnEcho("License server interaction failed: license server has no free seats available!");
            return;
        }
        if (STATUS_CODE_OFFLINE_LEASE_FORBIDDEN.equals(statusCode)) {
            log.warnEcho("Your license server instance is configured not to allow offline tokens!");
            return;
        }
        if (STATUS_CODE_SIGNATURE_ERROR.equals(statusCode)) {
            log.warnEcho("License server interaction failed: signature validation error!");
            return;
        }
        if (STATUS_CODE_INVALID_SUBNET.equals(statusCode)) {
            log.warnEcho("License server interaction failed: your IP is not in the subnet allowed by your local license server!");
            return;
        }
        if (STATUS_CODE_LEASE_EXPIRED.equals(statusCode)) {
            log.warnEcho("License server interaction failed: lease is expired!");
            return;
        }
        if (STATUS_CODE_FAILOVER_NOT_CONFIGURED.equals(statusCode)) {
            log.debug("License server has not configured a failover server!");
            return;
        }
        if (STATUS_CODE_OPTIMISTIC_LOCKING_EXCEPTION.equals(statusCode)) {
            log.warnEcho("Permanent server-side optimistic locking exception. Try again later.");
            return;
        }
        if (STATUS_CODE_FAILOVER_UNALLOWED.equals(statusCode)) {
            log.info("Failover server not allowed to server requests, as primary looks to be up.");
            return;
        }
        if (!STATUS_CODE_SUCCESS.equals(statusCode)) { // catches if none of the above apply
            log.warnEcho("License server interaction failed: unknown reason!");
            return;
        }
    }
    
}

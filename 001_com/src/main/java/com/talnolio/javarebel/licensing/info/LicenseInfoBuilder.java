/*
 * Turns license data from each source into a LicenseInfo: a license file read through
 * LicenseFormat, a server lease or connection check, or a subscription token. File licenses become
 * a server-1 or a standalone subclass depending on the format's source, and both kinds share
 * fillJRebelLicInfo for the common fields. None of these methods calls succeed or fail, so every
 * result comes back with valid false.
 */
package com.talnolio.javarebel.licensing.info;

import com.talnolio.javarebel.licensing.EvaluationUtil;
import com.talnolio.javarebel.licensing.format.LicenseFormat;
import com.talnolio.javarebel.licensing.licserver.OfflineTokenUtil;
import com.talnolio.javarebel.licensing.licserver2.Lease;
import com.talnolio.javarebel.licensing.licserver2.ValidateConnectionDto;
import com.talnolio.javarebel.licensing.myjrebel.SubscriptionTokenEnvelop;
import com.talnolio.javarebel.licensing.util.ByteUtil;
import com.talnolio.javarebel.preferences.PreferencesUtil;

import java.io.File;

public class LicenseInfoBuilder {

    /**
     * The source is LICENSE_SERVER1 when Version10 has limited="license-server-client" or
     * Version20 has type "token".
     */
    public static LicenseInfo buildFromFile(LicenseFormat format, File loadedFrom) {
        if (LicenseInfo.Source.LICENSE_SERVER1 == format.getSource()) {
            return buildFromFileLS1(format, loadedFrom);
        } else {
            return buildFromFileStandalone(format, loadedFrom);
        }
    }

    private static LicenseInfo buildFromFileStandalone(LicenseFormat format, File loadedFrom) {
        JRebelLicenseInfo licenseInfo = new JRebelLicenseInfo(format.getSource());
        fillJRebelLicInfo(licenseInfo, format, loadedFrom);
        return licenseInfo;
    }

    /**
     * Adds the server host, the port (8443 when unparseable) and the offline token expiry to the
     * common fields.
     */
    private static LicenseInfo buildFromFileLS1(LicenseFormat format, File loadedFrom) {
        LicServer1LicenseInfo licenseInfo = new LicServer1LicenseInfo();
        fillJRebelLicInfo(licenseInfo, format, loadedFrom);
        licenseInfo.setServerHost(format.getServerHost());
        licenseInfo.setServerPort(format.getServerPort());
        licenseInfo.setOfflineTokenValidUntil(OfflineTokenUtil.getOfflineTokenValidUntil());
        return licenseInfo;
    }

    /**
     * setUid is called twice. The second call wins, and it falls back to the organization when the
     * format has no uid.
     */
    private static void fillJRebelLicInfo(JRebelLicenseInfo licenseInfo, LicenseFormat format, File loadedFrom) {
        licenseInfo.setName(format.getName());
        licenseInfo.setOrganization(format.getOrganization());
        licenseInfo.setComment(format.getComment());
        licenseInfo.setEMail(format.getEmail());
        licenseInfo.setUid(format.getUid());
        licenseInfo.setType(format.getType());
        licenseInfo.setPlatform(format.getPlatform());
        // Passes both the seat count and the unlimited flag, because getSeats yields 1 for
        // "Unlimited".
        licenseInfo.setSeats(format.getSeats(), format.hasUnlimitedSeats());
        licenseInfo.setOrderId(format.getOrderId());

        String uid = format.getUid() != null ? format.getUid() : format.getOrganization();
        licenseInfo.setUid(uid);

        // FULL licenses get no validity dates at all. Other types use the stored dates when
        // getValidDays is -1. Otherwise the dates come from EvaluationUtil, so a Version10
        // evaluation without override, or a Version20 license with validDays set, ignores its
        // stored dates, and the day count itself is never passed on.
        if (LicenseInfo.Type.FULL != format.getType()) {
            if (format.getValidDays() == -1) {
                licenseInfo.setValidFrom(format.getValidFrom());
                licenseInfo.setValidUntil(format.getValidUntil());
            } else {
                licenseInfo.setValidFrom(EvaluationUtil.validFrom());
                licenseInfo.setValidUntil(EvaluationUtil.validUntil());
            }
        }
        licenseInfo.setLicenseFile(loadedFrom);
    }

    /**
     * Every lease is treated as ENTERPRISE. Organization and uid are set only when the lease names
     * a company; otherwise they stay null.
     */
    public static LicenseInfo buildFromLS2(Lease lease) {
        LicServer2LicenseInfo licenseInfo = new LicServer2LicenseInfo();
        licenseInfo.setType(LicenseInfo.Type.ENTERPRISE);
        licenseInfo.setValidFrom(lease.getValidFrom());
        licenseInfo.setValidUntil(lease.getValidUntil());
        licenseInfo.setLS2OfflineLincese(lease.isOffline());
        licenseInfo.setAcquiredFromFailover(lease.isAcquiredFromFailover());
        if (lease.getCompany() != null) {
            licenseInfo.setOrganization(lease.getCompany());
            licenseInfo.setUid(lease.getCompany());
        }
        return licenseInfo;
    }

    /**
     * Builds from a connection check that has no lease, so the dates stay null and the offline and
     * failover flags stay false.
     */
    public static LicenseInfo buildFromLS2WithoutLease(ValidateConnectionDto dto) {
        LicServer2LicenseInfo licenseInfo = new LicServer2LicenseInfo();
        licenseInfo.setType(LicenseInfo.Type.ENTERPRISE);
        licenseInfo.setOrganization(dto.companyName);
        licenseInfo.setUid(dto.companyName);
        return licenseInfo;
    }

    /**
     * The uid does not come from the token: it is the Base64 form of the stored authentication
     * token bytes.
     */
    public static LicenseInfo buildFromMyJRebel(SubscriptionTokenEnvelop token) {
        MyJRebelLicenseInfo licenseInfo = new MyJRebelLicenseInfo();
        licenseInfo.setSubscriptionToken(token);
        licenseInfo.setType(token.getType());
        licenseInfo.setPlatform(token.getPlatform());
        licenseInfo.setValidUntil(token.getExpirationTime());
        licenseInfo.setProductDescription(token.getProductDescription());
        licenseInfo.setUid(ByteUtil.bytesToBase64(PreferencesUtil.getAuthenticationToken()));
        return licenseInfo;
    }
}

/*
 * Parses version strings into integer parts, optional text suffixes and milestone or
 * release-candidate markers, and orders and prints them. valueOf is the only way to build an
 * instance, because the constructor is private. It fills in the parts step by step: major, then
 * minor, superminor and suffix, then the text after '-'. compareTo orders by the numeric parts and
 * suffix first, then ranks a final release above a release candidate and a release candidate above
 * a milestone. equals, hashCode and toString use the same fields.
 */
package com.talnolio.javarebel.util;

import com.talnolio.jrebel.apache.commons.lang.StringUtils;
import com.talnolio.jrebel.apache.commons.lang.builder.CompareToBuilder;
import com.talnolio.jrebel.apache.commons.lang.builder.EqualsBuilder;
import com.talnolio.jrebel.apache.commons.lang.builder.HashCodeBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsed version of the form MAJOR[.MINOR[.SUPERMINOR[suffix]]] or MAJOR.MINOR[.SUPERMINOR[suffix]]-M/RC n[suffix].
 * Fields that are absent stay null.
 */
public class JRebelVersion implements Comparable<JRebelVersion> {

  /**
   * Matches the first run of digits and is used to pull a number out of the text that follows a
   * marker.
   */
  private static Pattern intsOnly = Pattern.compile("\\d+");

  private static final String MILESTONE = "M";
  private static final String MILESTONE_RC_DELIMITER = "-";
  private static final String RELEASE_CANDIDATE = "RC";
  private static final String VERSION_DELIMITER = ".";

  private Integer major;
  private Integer minor;
  private Integer superminor;
  
  private Integer milestoneNumber;
  private Integer releaseCandidateNumber;
  private boolean milestone;
  private boolean releaseCanditate;
  private String superminorSuffix;
  private String releaseCandidateSuffix;
  private String milestoneSuffix;

  /**
   * Parse int after text
   * 
   * @param source source
   * @param text text
   * @return int after text
   */
  protected static Integer parseNumberAfterText(String source, String text) {
    // Takes the text after the first occurrence of text and parses its first digit run, wherever
    // that run starts. For "M2b" with "M", this gives "2b" and then 2. If no digits follow,
    // group() throws IllegalStateException.
    String s = StringUtils.substringAfter(source, text);
    Matcher makeMatch = intsOnly.matcher(s);
    makeMatch.find();
    return Integer.valueOf(makeMatch.group());
  }

  /**
   * Create JRebelVersion from string
   * 
   * @param _version version
   * @return JRebelVersion instance
   */
  public static JRebelVersion valueOf(String _version) {
    // Null or blank input yields an instance with every field null or false, for which toString
    // prints "null".
    JRebelVersion ver = new JRebelVersion();
    String version = StringUtils.trimToNull(_version);

    if (version == null) {
      return ver;
    }

    // The text before the first '.' must be a plain integer. "5" gives major 5 with an empty
    // remainder, while "5-M1" throws NumberFormatException.
    ver.major = Integer.valueOf(StringUtils.substringBefore(version, VERSION_DELIMITER));

    String tmp = StringUtils.substringAfter(version, VERSION_DELIMITER);
    // For "4.6.2b-RC1", tmp is "6.2b-RC1", so minor is 6 and superminor is 2. Then s is "2b",
    // which is longer than "2", so the suffix is "b".
    if (tmp.indexOf(VERSION_DELIMITER) != -1) {
      // it is in form MAJOR.MINOR.SUPERMINOR[suffix][-XXX]
      ver.minor = Integer.valueOf(StringUtils.substringBefore(tmp, VERSION_DELIMITER));
      ver.superminor = parseNumberAfterText(tmp, VERSION_DELIMITER);
      
      // The suffix is what follows the number up to "-XXX", which is read below as in the two-part
      // form: "4.6.2-M1" gives superminor 2, no suffix and milestone 1.
      String s = StringUtils.substringBefore(StringUtils.substringAfter(tmp, VERSION_DELIMITER), MILESTONE_RC_DELIMITER);
      if (s.length() > ver.getSuperminor().toString().length()) {
        ver.superminorSuffix = StringUtils.substring(s, ver.getSuperminor().toString().length());
      }
      
    }
    // For "4.6-M2", minor is read from "6" and the tail "M2" gives milestone 2. The two markers
    // are tested separately and case-sensitively, so "-rc1" sets neither flag.
    if (tmp.indexOf(MILESTONE_RC_DELIMITER) != -1) {
      // it is in form MAJOR.MINOR[.SUPERMINOR[suffix]]-RC_OR_M[suffix]
      if (ver.minor == null) {
        ver.minor = Integer.valueOf(StringUtils.substringBefore(tmp, MILESTONE_RC_DELIMITER));
      }
      tmp = StringUtils.substringAfter(tmp, MILESTONE_RC_DELIMITER);
      ver.milestone = tmp.indexOf(MILESTONE) != -1;
      if (ver.isMilestone()) {
        String s = StringUtils.substringAfter(tmp, MILESTONE);
        ver.milestoneNumber = parseNumberAfterText(tmp, MILESTONE);
        if (s.length() > ver.getMilestoneNumber().toString().length()) {
          ver.milestoneSuffix = StringUtils.substring(s, ver.getMilestoneNumber().toString().length());
        }
      }
      ver.releaseCanditate = tmp.indexOf(RELEASE_CANDIDATE) != -1;
      if (ver.isReleaseCanditate()) {
        String s = StringUtils.substringAfter(tmp, RELEASE_CANDIDATE);
        ver.releaseCandidateNumber = parseNumberAfterText(tmp, RELEASE_CANDIDATE);
        if (s.length() > ver.getReleaseCandidateNumber().toString().length()) {
          ver.releaseCandidateSuffix = StringUtils.substring(s, ver.getReleaseCandidateNumber().toString().length());
        }
      }

    } else if (ver.minor == null) {
      // it is in form MAJOR.MINOR
      String _tmp = StringUtils.trimToNull(tmp);
      if (_tmp != null) {
        ver.minor = Integer.valueOf(tmp);
      }
    }

    return ver;

  }

  private JRebelVersion() {}

  /**
   * CompareToBuilder puts null before any value, so "4.6" sorts before "4.6.0" and "4.6.2" before
   * "4.6.2b". Suffixes compare as plain strings.
   */
  public int compareTo(JRebelVersion obj2) {
    
    int result = new CompareToBuilder()
      .append(major, obj2.major)
      .append(minor, obj2.minor)
      .append(superminor, obj2.superminor)
      .append(superminorSuffix, obj2.superminorSuffix)
      .toComparison();
    
    // When the base parts tie, a release with neither flag ranks highest, then an RC, then a
    // milestone, so "4.6" > "4.6-RC1" > "4.6-M3". Only when both sides are of the same kind does
    // the field-by-field comparison decide.
    if (result == 0) {

      if (releaseCanditate && obj2.milestone) {
        result = 1;
      } else if (obj2.releaseCanditate && milestone) {
        result = -1;
      } else if (! releaseCanditate && ! milestone && (obj2.milestone || obj2.releaseCanditate)) {
        result = 1;
      } else if (! obj2.releaseCanditate && ! obj2.milestone && (milestone || releaseCanditate)) {
        result = -1;
      } else { 
        result = new CompareToBuilder()
          .append(milestone, obj2.milestone)
          .append(milestoneNumber, obj2.milestoneNumber)
          .append(milestoneSuffix, obj2.milestoneSuffix)
          .append(releaseCanditate, obj2.releaseCanditate)
          .append(releaseCandidateNumber, obj2.releaseCandidateNumber)
          .append(releaseCandidateSuffix, obj2.releaseCandidateSuffix)
          .toComparison();        
      }      
    }
 
    return result;        
      
  }
  
  /**
   * Compares the same ten fields that compareTo can reach, so equal instances also compare as 0.
   */
  @Override
  public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      }
      if (obj == this) {
         return true;
      }
      if (obj.getClass() != getClass()) {
        return false;
      }
      JRebelVersion rhs = (JRebelVersion) obj;
      return new EqualsBuilder()
                   .append(major, rhs.major)
                   .append(minor, rhs.minor)
                   .append(superminor, rhs.superminor)
                   .append(superminorSuffix, rhs.superminorSuffix)
                   .append(milestone, rhs.milestone)
                   .append(milestoneNumber, rhs.milestoneNumber)
                   .append(milestoneSuffix, rhs.milestoneSuffix)
                   .append(releaseCanditate, rhs.releaseCanditate)
                   .append(releaseCandidateNumber, rhs.releaseCandidateNumber)
                   .append(releaseCandidateSuffix, rhs.releaseCandidateSuffix)
                   .isEquals();
   }

  public Integer getMajor() {
    return major;
  }

  public Integer getMilestoneNumber() {
    return milestoneNumber;
  }

  public String getMilestoneSuffix() {
    return milestoneSuffix;
  }

  public Integer getMinor() {
    return minor;
  }

  public Integer getReleaseCandidateNumber() {
    return releaseCandidateNumber;
  }

  public String getReleaseCandidateSuffix() {
    return releaseCandidateSuffix;
  }

  public Integer getSuperminor() {
    return superminor;
  }

  public String getSuperminorSuffix() {
    return superminorSuffix;
  }

  /**
   * HashCodeBuilder requires odd non-zero seeds. It hashes the same fields equals compares, which
   * keeps the two consistent.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37)
                   .append(major)
                   .append(minor)
                   .append(superminor)
                   .append(superminorSuffix)
                   .append(milestone)
                   .append(milestoneNumber)
                   .append(milestoneSuffix)
                   .append(releaseCanditate)
                   .append(releaseCandidateNumber)
                   .append(releaseCandidateSuffix)
                   .toHashCode();
  }

  public boolean isMilestone() {
    return milestone;
  }

  public boolean isReleaseCanditate() {
    return releaseCanditate;
  }

  /**
   * Rebuilds the text form, so "4.6.2b-RC1" is printed as it was parsed. If both flags are set,
   * only the milestone part is written.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(major);
    if (minor != null) {
      sb.append(VERSION_DELIMITER);
      sb.append(minor);
    }
    if (superminor != null) {
      sb.append(VERSION_DELIMITER);
      sb.append(superminor);
    }
    if (superminorSuffix != null) {
      sb.append(superminorSuffix);
    }
    if ((milestone) || (releaseCanditate)) {
      sb.append(MILESTONE_RC_DELIMITER);
      if (milestone) {
        sb.append(MILESTONE);
        sb.append(milestoneNumber);
        
        if (milestoneSuffix != null) {
          sb.append(milestoneSuffix);
        }
        
      } else if (releaseCanditate) {
        sb.append(RELEASE_CANDIDATE);
        sb.append(releaseCandidateNumber);
        
        if (releaseCandidateSuffix != null) {
          sb.append(releaseCandidateSuffix);
        }
        
      }
    }
    return sb.toString();
  }


}

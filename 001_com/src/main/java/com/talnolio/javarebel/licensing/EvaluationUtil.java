/*
 * Tracks a 14-day evaluation window kept in preferences. The first static call creates a singleton
 * that reads a Base64 string from preferences. If there is none, it serializes a map holding the
 * current date and a SHA digest of that date, saves it and treats the evaluation as valid. If
 * there is one, it deserializes the map with only HashMap, Date and byte[] allowed, recomputes the
 * digest of the stored date and compares the two. Both paths set validFrom to the start date and
 * validUntil to 14 days after it.
 */
package com.talnolio.javarebel.licensing;

import com.talnolio.javarebel.preferences.PreferencesProcessor;
import com.talnolio.javarebel.preferences.PreferencesUtil;
import com.talnolio.javarebel.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EvaluationUtil {

  private static EvaluationUtil instance;

  /**
   * The only class names resolveClass below lets through while reading stored evaluation data; any
   * other name stops deserialization.
   */
  private static final Set<String> EVALUATION_DATA_CLASSES = new HashSet<String>(Arrays.asList(
      HashMap.class.getName(), Date.class.getName(), byte[].class.getName()));

  public static boolean isEvaluationValid() {
    boolean valid = getInstance().getEvaluationValid();
    return valid;
  }

  private final boolean evaluationValid;
  /**
   * validUntil and validFrom stay null when the stored data could not be read, because
   * getEvaluationValidity then returns null dates.
   */
  public final Date validUntil;
  public final Date validFrom;

  /**
   * Allows to check the license start date. Evaluation period is by default
   * just two weeks.
   */
  public static Calendar validFrom() {
    Calendar cal = Calendar.getInstance();
    cal.setTime(getInstance().validFrom);
    return cal;
  }

  /**
   * Allows to check the license expiration date. Evaluation period is by
   * default just two weeks.
   */
  public static Calendar validUntil() {
    Calendar cal = Calendar.getInstance();
    cal.setTime(getInstance().validUntil);
    return cal;
  }

  private EvaluationUtil() {
    // Load the encoded object
    String contents = PreferencesUtil.getEvalString();
    // A null or empty stored string means no evaluation has been recorded, so a new one starts now
    // and is valid by definition.
    if (contents != null && contents.length() > 0) {
      Object[] obj = getEvaluationValidity(contents);
      // Indexes follow getEvaluationValidity's result: 0 is the digest match, 1 the start, 2 the
      // end.
      evaluationValid = (Boolean) obj[0];
      validFrom = (Date) obj[1];
      validUntil = (Date) obj[2];
    } else {
      // Create a new evaluation object
      Object[] obj = genEvaluationString();
      String evalString = (String) obj[0];
      PreferencesUtil.saveEvalString(evalString);
      validFrom = (Date) obj[1];
      validUntil = (Date) obj[2];
      evaluationValid = true;
    }
  }

  private boolean getEvaluationValid() {
    return evaluationValid;
  }

  /**
   * Synchronized so that threads racing on first use still build and store only one instance.
   */
  private static synchronized EvaluationUtil getInstance() {
    if (instance == null) {
      instance = new EvaluationUtil();
    }
    return instance;
  }

  private static Object[] genEvaluationString() {
    try {
      // Set up the map and add the current date
      HashMap<String, Object> data = new HashMap<String, Object>();
      Calendar cal = new GregorianCalendar();
      // Each date is cloned, so the later cal.add changes only the calendar; for example, a start
      // of 1 March 10:00 gives validUntil 15 March 10:00.
      Date date = (Date) cal.getTime().clone();
      Date validFrom = (Date) cal.getTime().clone();
      cal.add(Calendar.DAY_OF_YEAR, 14);
      Date validUntil = (Date) cal.getTime().clone();
      
      // Create the digest
      MessageDigest md = MessageDigest.getInstance("SHA");
      // The digest covers only the serialized bytes of the start date, and it is stored beside
      // that date in the map.
      md.update(getBytesForObject(date));
      byte[] digest = md.digest();

      // Add both to a map
      data.put("start-date", date);
      data.put("digest", digest);
      byte[] dataMap = getBytesForObject(data);
      // Returns the encoded map, the start and the end, read by the constructor at indexes 0, 1
      // and 2.
      return new Object[] { Base64.encodeBytes(dataMap), validFrom, validUntil };
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException("Problem initializing JRebel diff file", e);
    }
  }

  private static Object[] getEvaluationValidity(String contents) {
    try {
      // These calls make sure both classes are initialized before the stored data is checked.
      GUIDManager.initGUID();
      PreferencesProcessor.initializeProcessor();
      // Check the integrity of the evaluation data we just took out
      byte[] data = Base64.decode(contents);
      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data)) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          String name = desc.getName();
          if (!EVALUATION_DATA_CLASSES.contains(name)) {
            throw new InvalidClassException(name, "Unexpected class in evaluation data");
          }
          return super.resolveClass(desc);
        }

        @Override
        protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
          // Proxy classes are refused outright, since none belong in the stored map.
          throw new InvalidClassException("Unexpected proxy class in evaluation data");
        }
      };
      // Get the mapped data again and pull out the start date and digest
      @SuppressWarnings("unchecked")
      Map<String, Object> map = (Map<String, Object>) ois.readObject();
      Date startDate = (Date) map.get("start-date");
      byte[] dataDigest = (byte[]) map.get("digest");
      // Calculate the digest of the object
      MessageDigest md = MessageDigest.getInstance("SHA");
      md.update(getBytesForObject(startDate));
      byte[] digest = md.digest();
      
      // Calculate dates
      Calendar startCal = new GregorianCalendar();
      startCal.setTime(startDate);
      Date validFrom = (Date) startCal.getTime().clone();
      startCal.add(Calendar.DAY_OF_YEAR, 14);
      Date validUntil = (Date) startCal.getTime().clone();
      
      // The dates are derived from the stored start even when the digests differ; only index 0
      // reports the mismatch.
      return new Object[]{MessageDigest.isEqual(dataDigest, digest), validFrom, validUntil};
    } catch (NoSuchAlgorithmException e) {
      // treated as invalid evaluation data
    } catch (IOException e) {
      // treated as invalid evaluation data
    } catch (ClassNotFoundException e) {
      // treated as invalid evaluation data
    } 
    // A decoding, reading or missing-class failure falls through to here: invalid, with no dates.
    return new Object[]{false, null, null};
  }

  /**
   * Uses standard Java serialization and returns null if writing fails, which then reaches
   * MessageDigest.update or the map.
   */
  private static byte[] getBytesForObject(Serializable input) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream os = new ObjectOutputStream(bos);
      os.writeObject(input);
      os.flush();
      return bos.toByteArray();
    } catch (IOException e) {
      return null;
    }

  }

}

package com.talnolio.javarebel.licensing.util;

import java.util.Calendar;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
* 
* Utility class to extract different stuff from
* JSON objects.
* 
* NOTE: JSON byte arrays are represented as arrays
* of signed bytes encoded as INTEGERS!
* Convert these to chars and/or JAVA byte arrays!
*/
public class JsonUtil {
	
	private static final Logger log = LoggerFactory.getLogger("Licensing");
	
	/**
	 * Extract from a Json object a string representing
	 * a Java byte array
	 */
	public static String extractStringFromJsonObject(JSONObject jsonData, String fieldName) {
		// The field must be present and hold an array. Unlike extractBytesFromJsonObject, there is
		// no null check here.
		JSONArray jsonArray = (JSONArray) jsonData.get(fieldName);
		// Bytes are decoded with the platform default charset.
		String result = new String(jsonByteArrayToJavaByteArray(jsonArray));
		return result;
	}
	
	/**
	 * Extract from a Json object a Java byte array
	 */
	public static byte[] extractBytesFromJsonObject(JSONObject jsonData, String fieldName) {
		JSONArray array = (JSONArray) jsonData.get(fieldName);
		if (array == null) {
			return null;
		}
		byte[] jsonByteArray = jsonByteArrayToJavaByteArray(array);
		return jsonByteArray;
	}
	
	/**
	 * Extract from a Json object a Long value
	 * NOTE! The long is represented as a base-10 
	 * integer number in a JSON string, not as a Json integer!
	 */
	public static Long extractLongFromJsonObject(JSONObject jsonData, String fieldName) {
		byte[] longAsBytes = extractBytesFromJsonObject(jsonData, fieldName);
		if (longAsBytes != null) {
			String longAsString = new String(longAsBytes);
			// Non-numeric content throws NumberFormatException to the caller.
			return Long.valueOf(longAsString);
		}
		return null;
	}
	
	/**
	 * Extract from a Json object a Calendar value
	 * From the server json Calendar is represented
	 * as a STRING containing a base-10 long integer
	 * number of milliseconds since Epoch!
	 */
	public static Calendar extractCalendarFromJsonObject(JSONObject jsonData, String fieldName) {
		byte[] calendarBytes = extractBytesFromJsonObject(jsonData, fieldName);
		return calendarFromBytes(calendarBytes);
	}
	
	public static Calendar calendarFromBytes(byte[] calendarBytes) throws IllegalArgumentException {
		if (calendarBytes == null) {
			return null;
		}
		try {
			String longAsString = new String(calendarBytes);
			long timestamp = Long.parseLong(longAsString);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timestamp);
			return cal;
		}
		catch (Exception e) {		
			// Any parse failure, such as "12a", reaches callers as IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Utility method for converting Json byte arrays to
	 * Java byte arrays!
	 * Json byte arrays are represented as arrays
	 * of signed bytes encoded as INTEGERS!
	 */
	public static byte[] jsonByteArrayToJavaByteArray(JSONArray jsonArray) {
		// Relies on toString producing "[1,-2,3]" with no spaces. An element with surrounding
		// whitespace would fail Byte.parseByte.
		String arrayAsString = jsonArray.toString();
		if (arrayAsString == null) {
			return new byte[0];
		}
		else {
			if (arrayAsString.startsWith("[")) {
				arrayAsString = arrayAsString.substring(1);
			}
			if (arrayAsString.endsWith("]")) {
				arrayAsString = arrayAsString.substring(0, arrayAsString.length() - 1);
			}
			// An empty array "[]" splits into one empty element. After a warning, the result is a
			// single zero byte, not an empty array.
			String[] elems = arrayAsString.split(",");
			byte[] result = new byte[elems.length];
			for (int i = 0; i < elems.length; i++) {
				try {
					// Each value must fit -128..127, so 200 fails. A failed element stays 0 and
					// parsing continues with the next.
					result[i] = Byte.parseByte(elems[i]);
				} catch (NumberFormatException e) {
					log.warn("Unable to parse JSON byte array. Invalid element " + elems[i]);
					log.warn("Input string was " + arrayAsString);
				}
			}
			return result;
		}
	}
	
	/**
	 * Same bracketed, comma-separated format as jsonByteArrayToJavaByteArray. Null input gives an
	 * empty array.
	 */
	public static byte[] stringToByteArray(String input) {
		if (input == null) {
			return new byte[0];
		}
		else {
			if (input.startsWith("[")) {
				input = input.substring(1);
			}
			if (input.endsWith("]")) {
				input = input.substring(0, input.length() - 1);
			}
			String[] elems = input.split(",");
			byte[] result = new byte[elems.length];
			for (int i = 0; i < elems.length; i++) {
				try {
					result[i] = Byte.parseByte(elems[i]);
				} catch (NumberFormatException e) {
					log.warn("Unable to parse JSON byte array. Invalid element " + elems[i]);
					log.warn("Input string was " + input);
				}
			}
			return result;
		}
	}
}

/*
 * Delivers report messages as JSON over HTTP POST to Segment's track endpoint. marshal builds the
 * body from a message's id, event name and properties. QueueManager stores that string, later
 * checks it with isValid and hands it to sendMessage. sendMessage throws on any non-200 status, so
 * the caller keeps the line for another attempt.
 */
package com.talnolio.javarebel.reporting.messaging.backend.impl;

import com.talnolio.bundled.org.apache.http.HttpResponse;
import com.talnolio.bundled.org.apache.http.client.HttpClient;
import com.talnolio.bundled.org.apache.http.client.methods.HttpPost;
import com.talnolio.bundled.org.apache.http.entity.StringEntity;
import com.talnolio.javarebel.reporting.messaging.backend.MessageBackend;
import com.talnolio.javarebel.reporting.messaging.model.ReportMessage;

import java.util.Collection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.zeroturnaround.http.apache.Java14DefaultHttpClient;

public class SegmentIOBackend implements MessageBackend {

  private static final String SECRET = "SEGMENT_SECRET_PLACEHOLDER";
  private static final String URL = "https://api.segment.io/v1/track";

  /**
   * Synchronized on the instance, so sends through one backend run one at a time. Each call builds
   * a new client.
   */
  @SuppressWarnings("deprecation") @Override
  public synchronized void sendMessage(String message) throws Exception {
    HttpPost post = new HttpPost(URL);
    post.setEntity(new StringEntity(message, "application/json", "UTF-8"));
    HttpClient client = new Java14DefaultHttpClient();

    HttpResponse response = client.execute(post);
    // Only exactly 200 counts as success, so any other 2xx code also throws.
    if(response.getStatusLine().getStatusCode() != 200) {
      throw new Exception("HTTP request failed: " + response.getStatusLine().toString());
    }
  }

  @SuppressWarnings({"rawtypes", "unchecked"}) @Override
  public String marshal(ReportMessage message) {
    JSONObject obj = new JSONObject();
    // The secret travels in the body of every event, next to userId and event.
    obj.put("secret", SECRET);
    obj.put("userId", message.getId());
    obj.put("event", message.getName());

    JSONObject props = new JSONObject();
    for (String key : message.getProperties().keySet()) {
      Object value = message.getProperties().get(key);
      // Collection values become JSON arrays. Any other value is put as it is and left to the JSON
      // library to encode.
      if(value instanceof Collection) {
        JSONArray arr = new JSONArray();
        arr.addAll((Collection)value);
        props.put(key, arr);
      } else {
        props.put(key, value);
      }
    }
    obj.put("properties", props);

    return obj.toJSONString();
  }

  @Override
  public boolean isValid(String messageString) {
    try {
      // Valid means only that the text parses as JSON. Its fields are not checked.
      new JSONParser().parse(messageString);
      return true;
    } catch (ParseException e) {
      return false;
    }
  }
}

package org.zeroturnaround.http.apache;

import com.talnolio.bundled.org.apache.http.client.UserTokenHandler;
import com.talnolio.bundled.org.apache.http.conn.ClientConnectionManager;
import com.talnolio.bundled.org.apache.http.impl.client.DefaultHttpClient;

/**
 * DefaultHttpClient whose only change is plugging in Java14UserTokenHandler for user tokens.
 */
public final class Java14DefaultHttpClient extends DefaultHttpClient {

  public Java14DefaultHttpClient() {
    super();
  }

  public Java14DefaultHttpClient(final ClientConnectionManager conman) {
    super(conman);
  }

  /**
   * Creates a default implementation of a user token handler.
   *
   * @return the implementation of the user token handler.
   *   This can be overridden by derived classes.
   */
  protected UserTokenHandler createUserTokenHandler() {
    return  new Java14UserTokenHandler();
  }

}

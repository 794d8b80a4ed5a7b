package org.zeroturnaround.http.apache;

import java.security.Principal;

import com.talnolio.bundled.org.apache.http.auth.AuthScheme;
import com.talnolio.bundled.org.apache.http.auth.AuthState;
import com.talnolio.bundled.org.apache.http.auth.Credentials;
import com.talnolio.bundled.org.apache.http.client.UserTokenHandler;
import com.talnolio.bundled.org.apache.http.client.protocol.ClientContext;
import com.talnolio.bundled.org.apache.http.protocol.HttpContext;

/**
 * Ties a connection to the user that a connection-based login (such as NTLM) authenticated on the
 * target or the proxy. Unlike the library's default it does not look at the SSL session's
 * principal.
 */
public class Java14UserTokenHandler implements UserTokenHandler {

  public Object getUserToken(HttpContext context) {
    // The target's login takes precedence; the proxy's is used only when the target gives no
    // principal.
    Principal principal = getAuthPrincipal((AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE));
    if (principal == null) {
      principal = getAuthPrincipal((AuthState) context.getAttribute(ClientContext.PROXY_AUTH_STATE));
    }
    return principal;
  }

  private static Principal getAuthPrincipal(AuthState authState) {
    if (authState == null) {
      return null;
    }
    AuthScheme scheme = authState.getAuthScheme();
    Credentials credentials = authState.getCredentials();
    // Only a completed, connection-based scheme ties the connection to a user. With a null token,
    // the connection is not bound to any user.
    if (scheme != null && scheme.isComplete() && scheme.isConnectionBased() && credentials != null) {
      return credentials.getUserPrincipal();
    }
    return null;
  }

}

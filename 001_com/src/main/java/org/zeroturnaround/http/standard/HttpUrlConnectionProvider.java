package org.zeroturnaround.http.standard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.zeroturnaround.http.HttpProvider;
import org.zeroturnaround.http.Request;
import org.zeroturnaround.http.Response;
import org.zeroturnaround.http.ZTTrustStrategy;

/**
 * Requests through the JDK's HttpURLConnection, so the proxy is the one the JVM chooses (the
 * operating system's with -Djava.net.useSystemProxies=true) and proxy logins go through the JVM's
 * Authenticator.
 */
public class HttpUrlConnectionProvider implements HttpProvider {

  private boolean verifyHostnames = true;
  private SSLSocketFactory socketFactory;

  public Response executeRequest(String requestMethod, Request request) throws IOException, GeneralSecurityException {
    URL url = request.urlFor(requestMethod);
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    if (conn instanceof HttpsURLConnection) {
      if (socketFactory != null) {
        ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
      }
      if (!verifyHostnames) {
        ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
          public boolean verify(String hostname, SSLSession session) {
            return true;
          }
        });
      }
    }
    if (request.getTimeout() != null) {
      conn.setConnectTimeout(request.getTimeout());
      conn.setReadTimeout(request.getTimeout());
    }
    if (!"GET".equals(requestMethod) && !"POST".equals(requestMethod) && !"DELETE".equals(requestMethod)) {
      throw new UnsupportedOperationException("HTTP Method " + requestMethod + " not implemented.");
    }
    conn.setRequestMethod(requestMethod);
    try {
      if ("POST".equals(requestMethod)) {
        byte[] body = request.urlEncodedParams().getBytes("UTF-8");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        try {
          out.write(body);
        }
        finally {
          out.close();
        }
      }
      int status = conn.getResponseCode();
      InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
      return new Response(status, in == null ? "" : read(in));
    }
    finally {
      conn.disconnect();
    }
  }

  private static String read(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) != -1;) {
        bytes.write(buf, 0, n);
      }
      return bytes.toString("UTF-8");
    }
    finally {
      in.close();
    }
  }

  public void setVerifyHostnames(boolean value) {
    this.verifyHostnames = value;
  }

  public void setTrustStrategy(final ZTTrustStrategy trustStrategy) throws GeneralSecurityException {
    TrustManager trustManager = new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("Client certificates are not accepted");
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!trustStrategy.isTrusted(chain, authType)) {
          throw new CertificateException("Server certificate not trusted");
        }
      }

      public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
      }
    };
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, new TrustManager[] { trustManager }, null);
    socketFactory = context.getSocketFactory();
  }

}

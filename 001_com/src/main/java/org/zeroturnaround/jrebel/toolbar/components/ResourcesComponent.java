/*
 * Serves the toolbar's static files, named by the request's path segments, from the class loader,
 * or from the directory in the rebel.toolbar.resourcePath system property when that is set. A
 * ".jsonp" suffix makes the response a JavaScript call that carries the file's text. A resource
 * that is not found gets a 404 with a plain-text message.
 */
package org.zeroturnaround.jrebel.toolbar.components;

import com.talnolio.jrebel.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.integration.util.IoUtil;

public class ResourcesComponent extends ToolbarComponent
{

  // support loading (the same) resources from filesystem instead of classpath
  private final String resOverride = System.getProperty("rebel.toolbar.resourcePath");

  protected void doHandle(HttpServletRequest req, HttpServletResponse resp, String[] params)
      throws Exception
  {
    // Path segments are joined with "/", so ["css", "main.css"] gives "css/main.css".
    String resource = null;
    for (int i = 0; i < params.length; i++) {
      if (i == 0)
        resource = params[i];
      else
        resource += "/" + params[i];
    }

    boolean jsonp = false;
    if (resource.endsWith(".jsonp")) {
      jsonp = true;
      // Strips the six characters of ".jsonp", so "tpl/view.html.jsonp" is looked up as
      // "tpl/view.html".
      resource = resource.substring(0, resource.length() - 6);
    }

    URL url = IntegrationFactory.getInstance().findResource(this.getClass().getClassLoader(),
        resource);

    // When the override is set, the class-path result is discarded. The file is used only if
    // isWithin confirms it lies under the base directory; otherwise url becomes null and the
    // request gets a 404.
    if (resOverride != null) {
      File baseDir = new File(resOverride);
      File file = new File(baseDir, resource);
      url = isWithin(new File(baseDir, "."), file) ? file.toURI().toURL() : null;
    }

    if (url == null) {
      resp.setStatus(404);
      resp.setContentType("text/plain;charset=UTF-8");
      resp.getWriter().println("Resource '" + resource + "' not found");
      return;
    }
    // JSONP responses are typed as JavaScript whatever the real file type is. Extensions other
    // than .js, .css and .png get no content type here.
    if (resource.endsWith(".js") || jsonp)
      resp.setContentType("text/javascript;charset=UTF-8");
    else if (resource.endsWith(".css")) {
      resp.setContentType("text/css");
    }
    else if (resource.endsWith(".png")) {
      resp.setContentType("image/png");
    }

    if (jsonp) {
      byte[] res = IoUtil.getBytesAndClose(url.openStream());
      String buf = new String(res, "UTF-8");
      // The file is decoded as UTF-8, and Gson's toJson turns it into a quoted, escaped string
      // literal. This gives, for example, __jrToolbar.resourceLoaded('tpl/view.html',
      // "<div>...</div>");
      buf = String.format("__jrToolbar.resourceLoaded('%s', %s);", resource, new Gson().toJson(buf));
      ServletOutputStream out = resp.getOutputStream();
      out.write(buf.getBytes());
      out.flush();
    }
    else {
      ServletOutputStream out = resp.getOutputStream();
      out.write(IoUtil.getBytesAndClose(url.openStream()));
      out.flush();
    }
  }

  /**
   * Canonical paths resolve "." and ".." segments, so "../x" cannot escape the base. The separator
   * is appended to the prefix so that a base of /res does not accept /resx/a.js.
   */
  private static boolean isWithin(File base, File file) throws IOException
  {
    String basePath = base.getCanonicalPath();
    String path = file.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return path.equals(basePath) || path.startsWith(prefix);
  }

}

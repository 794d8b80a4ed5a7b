package org.zeroturnaround.jrebel.client.config;

import static org.junit.Assert.assertEquals;

import com.talnolio.javarebel.util.ActivationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.common.options.IOption;
import org.zeroturnaround.common.options.IValueChangedListener;
import org.zeroturnaround.jrebel.client.common.JRebelCommon;

/**
 * The client's configuration and the agent's activation share the user's jrebel.properties: what
 * the agent writes is read, and what the IDE sets is written without losing the agent's keys.
 */
public class JRebelConfigurationTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsWhatTheAgentWritesAndSavesBesideIt() throws Exception {
    // Points the home folder into the temporary folder, so the agent's activation and the
    // configuration share one properties file there.
    System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
    System.setProperty("rebel.metadata.path", tmp.newFolder(".jrebel").getAbsolutePath());
    ActivationUtil.writeProperty("rebel.license.url", "http://127.0.0.1:1/token");
    ActivationUtil.writeProperty("rebel.preferred.license", "1");

    File file = new File(JRebelCommon.getUserHomeDir(), "jrebel.properties");
    JRebelConfiguration conf = new JRebelConfiguration(file);
    assertEquals("http://127.0.0.1:1/token", conf.licenseServerUrl().getValue());
    assertEquals(Integer.valueOf(1), conf.preferredLicense().getValue());
    // With no rebel.log key, the log level is OFF.
    assertEquals(LogLevel.OFF, conf.logLevel().getValue());

    final List<Integer> heard = new ArrayList<Integer>();
    conf.preferredLicense().addValueChangedListener(new IValueChangedListener<Integer>() {
      public void valueChanged(IOption<Integer> option) {
        heard.add(option.getValue());
      }
    });
    // Setting the value already held raises no event, so only the change to 2 is heard.
    conf.preferredLicense().setValue(1);
    conf.preferredLicense().setValue(2);
    conf.logLevel().setValue(LogLevel.TRACE);
    // The log level change is not heard here, since the listener is only on preferredLicense.
    assertEquals("[2]", heard.toString());

    // With no adapter set, each setValue saved at once, so the file is current here.
    Properties saved = new Properties();
    FileInputStream in = new FileInputStream(file);
    saved.load(in);
    in.close();
    assertEquals("2", saved.getProperty("rebel.preferred.license"));
    // The agent's key survives the configuration's save.
    assertEquals("http://127.0.0.1:1/token", saved.getProperty("rebel.license.url"));
    assertEquals("true", saved.getProperty("rebel.log.trace"));
    // A fresh configuration reads both log keys back as TRACE.
    assertEquals(LogLevel.TRACE, new JRebelConfiguration(file).logLevel().getValue());
  }
}

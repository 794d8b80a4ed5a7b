/*
 * Enables JRebel by generating one launch script that carries the JVM arguments, and disables it
 * by removing that script. Subclasses give the script location and build its text from a template.
 * This class computes the argument string and hands it over as the single jrebel_args macro.
 */
package com.talnolio.serversetup.updater.modifiers;

import com.talnolio.serversetup.investigator.dsl.OperatingSystem;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.updater.model.Domain;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.ArgFormatter;
import org.zeroturnaround.common.args.store.StringArgStore;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

/**
 * Base class for modifiers which just create or delete a script file.
 * 
 */
public abstract class ScriptBasedModifier extends AbstractModifier {

  protected static final String MACROS_JREBEL_ARGS = "jrebel_args";

  @Override
  public List<ChangedFile> setJRebelEnabled(ServerDSLContext context, Domain domain,
      JRebel jrebel, boolean enable, Properties envProperties,
      ProgressMonitor monitor) throws IOException {

    List<ChangedFile> result = new ArrayList<>();

    // The same path is used for both directions, so removal targets exactly the file that enabling
    // writes.
    File scriptFile = getScriptFile(domain, context.getOS());

    if (!enable) {
      result.add(ChangedFile.removal(scriptFile, true));
    }
    else {
      JavaVM vm = domain.getSelectedJavaOrFallback();
      String jrebelArgs = evaluateJRebelArgs(jrebel, vm, envProperties, monitor, context.getOS());

      // Only this macro is passed on, so templates used here get just ${{jrebel_args}} replaced;
      // the root and path macros from prepareMacroses are not included.
      Set<Macros> macros = Collections.singleton(new Macros(MACROS_JREBEL_ARGS, jrebelArgs));

      result.add(createScript(context, domain, macros, monitor));
    }

    return result;
  }

  @Override
  public boolean isJRebelEnabled(Domain domain, JRebel jrebel) {
    // Checks the script for the OS this code runs on, not the context OS used when the script was
    // written.
    return getScriptFile(domain, OperatingSystem.current()).exists();
  }

  abstract protected ChangedFile createScript(ServerDSLContext context, Domain domain, Set<Macros> macros, ProgressMonitor monitor) throws IOException;

  abstract protected File getScriptFile(Domain domain, OperatingSystem os);

  protected String evaluateJRebelArgs(JRebel jrebel, JavaVM vm, Properties envProperties, ProgressMonitor monitor, OperatingSystem os) {
    try {
      ArgChanges changes = jrebel.getInstallationArgs(vm, monitor);
      changes.merge(asArgChanges(envProperties));
      // Quoting follows the same OS as the template choice (context.getOS()).
      ArgFormatter formatter = OperatingSystem.WINDOWS == os ? ArgFormatter.QUOTED : ArgFormatter.ID;
      // An empty StringArgStore previews the merged changes, which yields just the arguments as
      // one string; any failure is rethrown unchecked.
      return new StringArgStore("", formatter, false).preview(changes);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

}

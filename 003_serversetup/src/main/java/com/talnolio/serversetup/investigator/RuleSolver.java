package com.talnolio.serversetup.investigator;

import com.talnolio.serversetup.investigator.assertions.Assertion;
import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.investigator.dsl.ServerRuleSet;
import com.talnolio.serversetup.investigator.dsl.exceptions.ServerSetupDSLException;
import com.talnolio.serversetup.investigator.rules.GlassFishRuleSet;
import com.talnolio.serversetup.investigator.rules.JBossRuleSet;
import com.talnolio.serversetup.investigator.rules.JettyRuleSet;
import com.talnolio.serversetup.investigator.rules.TomcatRuleSet;
import com.talnolio.serversetup.investigator.rules.WebLogicRuleSet;
import com.talnolio.serversetup.investigator.rules.WebSphereRuleSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs rule sets on a folder and collects the servers they recognise, in rule set order.
 */
public class RuleSolver {

  /** The DSL implementation (module impl), found at run time because it builds on this module. */
  private static final String CONTEXT_IMPL = "com.talnolio.serversetup.investigator.dsl.impl.ServerDSLContextImpl";

  private final File root;
  private final ServerRuleSet[] ruleSets;
  private final List<ContainerInfo> containerInfo = new ArrayList<ContainerInfo>();

  public RuleSolver(File root, ServerRuleSet[] ruleSets) {
    // Only the root and the array itself are checked, not the array's elements.
    Assertion.notNulls(root, ruleSets);
    this.root = root;
    this.ruleSets = ruleSets;
  }

  /**
   * One rule set per server type the modifiers support.
   */
  public static ServerRuleSet[] defaultRuleSets() {
    // The order here is the order of the results in getContainerInfo. Every call builds new
    // instances.
    return new ServerRuleSet[] {new TomcatRuleSet(), new JBossRuleSet(), new JettyRuleSet(), new GlassFishRuleSet(), new WebLogicRuleSet(), new WebSphereRuleSet()};
  }

  /**
   * A fresh DSL context on the folder for each rule set; a rule set that throws a DSL exception
   * found nothing.
   */
  public void solve() {
    // Cleared first so that calling solve again replaces the earlier results instead of adding to
    // them.
    containerInfo.clear();
    for (ServerRuleSet ruleSet : ruleSets) {
      try {
        // Each rule set gets its own context because a rule set moves into folders and opens
        // files, and a shared context would start the next one from there. If one rule set throws
        // a DSL exception, the remaining ones still run.
        ContainerInfo info = ruleSet.investigate(createContext(root));
        // A null result is skipped, so getContainerInfo never holds null.
        if (info != null) {
          containerInfo.add(info);
        }
      }
      catch (ServerSetupDSLException e) {
        // not this kind of server
      }
    }
  }

  public List<ContainerInfo> getContainerInfo() {
    // A copy, so callers cannot change the solver's own list.
    return new ArrayList<ContainerInfo>(containerInfo);
  }

  /**
   * A DSL context opened on the folder.
   */
  public static ServerDSLContext createContext(File root) {
    try {
      // The implementation needs a public constructor taking a File. An exception thrown by that
      // constructor also arrives as a ReflectiveOperationException and gets the same message.
      return (ServerDSLContext) Class.forName(CONTEXT_IMPL).getConstructor(File.class).newInstance(root);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("The server DSL implementation is not on the class path", e);
    }
  }
}

package com.talnolio.serversetup.investigator.dsl;

import com.talnolio.serversetup.investigator.dsl.exceptions.ServerSetupDSLException;

/**
 * Recognises one kind of server in the folder a DSL context is opened on.
 */
public interface ServerRuleSet {

  /**
   * The server found at the context's root; throws a DSL exception when the folder doesn't hold
   * this kind of server.
   */
  ContainerInfo investigate(ServerDSLContext context) throws ServerSetupDSLException;
}

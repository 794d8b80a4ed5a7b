/*
 * Holds one queued preference request, made of its type and positional arguments. It also holds a
 * response slot that one thread fills while another waits on this object's monitor.
 */
package com.talnolio.javarebel.preferences;

class PreferencesOperation {
  
  public final TYPE type;  
  
  /**
   * args[0] is the key and args[1] the value or default, where the type takes them.
   */
  public final Object[] args;
  
  private Object response;
  
  enum TYPE { 
    PUT,
    PUTBA, 
    GET, 
    GETBA, 
    REMOVE, 
    PUTSYNC, 
    GETSYNC,
    REMOVESYNC,
    CLEAR,
    SYNC
  };
  
  private boolean hasResponse = false;
  
  public PreferencesOperation(TYPE type, Object... args) {
    this.type = type;
    this.args = args;
  }
  
  void setResponse(Object response) {
    synchronized (this) {
      this.response = response;
      hasResponse = true;
      // Wakes any thread blocked in getResponse.
      notifyAll();
    }
  }
  
  Object getResponse() {
    synchronized (this) {
      // Loops to cover spurious wakeups; interrupts are swallowed, so the caller keeps waiting
      // until setResponse runs.
      while (!hasResponse()) {
        try {
          wait();
        } catch (InterruptedException e) { }
      }                  
    }
    return response;
  }
  
  private boolean hasResponse() {
    return this.hasResponse;
  }
  
}

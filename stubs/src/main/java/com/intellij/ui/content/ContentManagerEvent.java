// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui.content;

public class ContentManagerEvent {

  public enum ContentOperation {
    add
  }

  private final Content content;
  private final ContentOperation operation;

  public ContentManagerEvent(Content content, ContentOperation operation) {
    this.content = content;
    this.operation = operation;
  }

  public Content getContent() {
    return content;
  }

  public ContentOperation getOperation() {
    return operation;
  }
}

package com.talnolio.serversetup.updater.modifiers;

/**
 * A ${{name}} placeholder of a script template and its value. Macros are equal by name.
 */
public class Macros {

  private final String name;
  private final String value;

  public Macros(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /**
   * Only the name is compared and the value is ignored, so a HashSet keeps the first macro added
   * for a name.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof Macros && name.equals(((Macros) o).name);
  }

  @Override
  public int hashCode() {
    // A null name throws here and in equals.
    return name.hashCode();
  }
}

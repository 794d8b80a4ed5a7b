package org.zeroturnaround.common.options;

public interface IValueChangedListener<T> {

  /**
   * Gets no old value, only the option to read the current value from.
   */
  void valueChanged(IOption<T> option);
}

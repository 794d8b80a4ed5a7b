package org.zeroturnaround.common.options;

/**
 * A configuration option whose value changes can be listened to.
 */
public interface IOption<T> {

  /** The value set, or null when none is. */
  T getValue();

  /** The value set, or the option's default when none is. */
  T getValueOrDefault();

  /** Sets the value; listeners hear of it only when it really changes. */
  void setValue(T value);

  /**
   * Listeners get the option itself and read the new value from it.
   */
  void addValueChangedListener(IValueChangedListener<T> listener);

  void removeValueChangedListener(IValueChangedListener<T> listener);
}

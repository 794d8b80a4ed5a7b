package org.zeroturnaround.common.options;

/**
 * A configuration option whose value changes can be listened to.
 */
public interface IOption<T> {

  T getValue();

  void addValueChangedListener(IValueChangedListener<T> listener);
}

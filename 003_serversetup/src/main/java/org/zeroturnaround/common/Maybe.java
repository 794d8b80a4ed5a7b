package org.zeroturnaround.common;

import java.util.NoSuchElementException;

/**
 * An optional value: none, or some non-null value.
 */
public final class Maybe<A> {

  /**
   * One shared empty value. The cast in none() holds because NONE holds no value.
   */
  private static final Maybe<Object> NONE = new Maybe<Object>(null);

  private final A value;

  private Maybe(A value) {
    this.value = value;
  }

  @SuppressWarnings("unchecked")
  public static <A> Maybe<A> none() {
    return (Maybe<A>) NONE;
  }

  /**
   * Rejects null. Use nullable for a value that may be null.
   */
  public static <A> Maybe<A> some(A value) {
    if (value == null) {
      throw new IllegalArgumentException("Maybe.some(null)");
    }
    return new Maybe<A>(value);
  }

  public static <A> Maybe<A> nullable(A value) {
    return value == null ? Maybe.<A>none() : some(value);
  }

  public boolean isDefined() {
    return value != null;
  }

  /**
   * Throws on none. Check isDefined or use getOrElse.
   */
  public A get() {
    if (value == null) {
      throw new NoSuchElementException("Maybe.none().get()");
    }
    return value;
  }

  public A getOrElse(A other) {
    return value != null ? value : other;
  }

  public Maybe<A> orElse(Maybe<A> other) {
    // The other value is built before the call, even when this one is defined.
    return value != null ? this : other;
  }

  public <B> Maybe<B> map(Function1<? super A, ? extends B> f) {
    // A function that returns null gives none rather than throwing.
    return value != null ? Maybe.<B>nullable(f.apply(value)) : Maybe.<B>none();
  }

  @Override
  public String toString() {
    return value != null ? "some(" + value + ")" : "none";
  }
}

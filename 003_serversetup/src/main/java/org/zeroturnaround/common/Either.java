package org.zeroturnaround.common;

/**
 * One of two values: a left (by convention the error) or a right (the result). The side that is
 * not held reads as null.
 */
public final class Either<L, R> {

  private final L left;
  private final R right;
  /**
   * A flag rather than a null check, so right(null) still reads as right.
   */
  private final boolean isRight;

  private Either(L left, R right, boolean isRight) {
    this.left = left;
    this.right = right;
    this.isRight = isRight;
  }

  /**
   * left(null) is still a left.
   */
  public static <L, R> Either<L, R> left(L left) {
    return new Either<L, R>(left, null, false);
  }

  public static <L, R> Either<L, R> right(R right) {
    return new Either<L, R>(null, right, true);
  }

  public boolean isLeft() {
    return !isRight;
  }

  public boolean isRight() {
    return isRight;
  }

  public L getLeft() {
    return left;
  }

  public R getRight() {
    return right;
  }
}

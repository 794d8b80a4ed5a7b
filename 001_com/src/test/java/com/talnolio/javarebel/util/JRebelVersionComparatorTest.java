package com.talnolio.javarebel.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JRebelVersionComparatorTest {

  private final JRebelVersionComparator comparator = new JRebelVersionComparator();

  @Test
  public void releaseRanksAboveCandidateAboveMilestone() {
    assertTrue(comparator.compare("5.0", "5.0-RC1") > 0);
    assertTrue(comparator.compare("5.0-RC1", "5.0-M3") > 0);
    assertTrue(comparator.compare("5.0-M2", "5.0-M3") < 0);
    assertTrue(comparator.compare("4.6.2", "4.6.2-M1") > 0);
    assertTrue(comparator.compare("4.6.2-RC1", "4.6.2-M1") > 0);
  }

  @Test
  public void numbersCompareAsNumbers() {
    assertTrue(comparator.compare("5.10", "5.9") > 0);
    assertTrue(comparator.compare("6.2.1", "6.2.0") > 0);
    assertTrue(comparator.compare("6", "6.0") < 0);
    assertNull(JRebelVersion.valueOf("6.2.1").getSuperminorSuffix());
  }
}

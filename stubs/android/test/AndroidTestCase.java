package android.test;

import junit.framework.TestCase;

/**
 * Stand-in for Android's instrumentation test base, so that HwsTeatCase builds: a plain
 * junit.framework.TestCase.
 */
public class AndroidTestCase extends TestCase {
}

package com.syderel.example;

import android.test.AndroidTestCase;

/*
 * Test
 */
class Test extends AndroidTestCase {
}

/*
 * Declares an empty public class that holds no fields, constructors or methods.
 */
package com.renvebex.simpleluach.common;

public class CommonAndroid {
}

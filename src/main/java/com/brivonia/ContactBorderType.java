/*
 * Declares an enum with exactly two constants: CIRCLE and RECROUND.
 */
package com.brivonia;

public enum ContactBorderType {CIRCLE,RECROUND}

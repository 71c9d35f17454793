/*
 * Declares an empty public class with no fields or methods.
 */
package com.miratia.szcp.entity;

public class CarPriceScheme {
}

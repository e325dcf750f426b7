/*
 * Declares an empty public class with no fields or methods.
 */
package com.tg.component.utils;

public class S3 {

}

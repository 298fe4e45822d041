package com.cytevan.ads;

/**
 * Common parent of the ads SDK's own checked exceptions.
 */
public class AdsException extends Exception {
}

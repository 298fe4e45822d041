/*
 * Declares an empty package-private abstract class with no members.
 */
package com.cytavex.hss;

abstract class AbstractBase {
}

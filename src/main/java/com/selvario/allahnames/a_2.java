/*
 * Declares an empty final class that has no fields or methods.
 */
package com.selvario.allahnames;

public final class a_2 {
}

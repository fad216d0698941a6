/*
 * Named int constant, inlined by the compiler into any code reading it.
 */
package com.wellabex.twitter;

public final class MenuIds {
	public static final int menu01 = 2130968576;
}

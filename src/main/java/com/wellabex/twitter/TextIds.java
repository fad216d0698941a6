/*
 * Named int constants, inlined by the compiler into any code reading them.
 */
package com.wellabex.twitter;

public final class TextIds {
	public static final int text01 = 2131361792;

	public static final int text02 = 2131361793;
}

/*
 * Named int constants, inlined by the compiler into any code reading them.
 */
package com.wellabex.twitter;

public final class AnimationIds {
	public static final int animation01 = 2131230721;

	public static final int animation02 = 2131230720;
}

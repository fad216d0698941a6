/*
 * Twenty-six named int constants, color01 to color26. As static final primitives with constant
 * initializers, they are compile-time constants that javac copies into every class reading them.
 * Changing a value here therefore takes effect only after those classes are recompiled. Unlike the
 * names, the values do not run in ascending order.
 */
package com.wellabex.twitter;

public final class ColorIds {
	public static final int color01 = 2131165184;

	public static final int color02 = 2131165192;

	public static final int color03 = 2131165190;

	public static final int color04 = 2131165189;

	public static final int color05 = 2131165203;

	public static final int color06 = 2131165202;

	public static final int color07 = 2131165201;

	public static final int color08 = 2131165199;

	public static final int color09 = 2131165191;

	public static final int color10 = 2131165206;

	public static final int color11 = 2131165187;

	public static final int color12 = 2131165209;

	public static final int color13 = 2131165205;

	public static final int color14 = 2131165186;

	public static final int color15 = 2131165207;

	public static final int color16 = 2131165193;

	public static final int color17 = 2131165194;

	public static final int color18 = 2131165185;

	public static final int color19 = 2131165188;

	public static final int color20 = 2131165195;

	public static final int color21 = 2131165204;

	public static final int color22 = 2131165196;

	public static final int color23 = 2131165197;

	public static final int color24 = 2131165200;

	public static final int color25 = 2131165208;

	public static final int color26 = 2131165198;
}

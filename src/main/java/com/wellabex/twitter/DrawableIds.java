/*
 * Twenty-seven named int constants. As static final primitives with constant initializers, they
 * are inlined by javac into every class that reads them, so a changed value needs those classes
 * recompiled. drawable01 to drawable27 hold consecutive values in name order, one apart, although
 * drawable27 is declared first.
 */
package com.wellabex.twitter;

public final class DrawableIds {
	public static final int drawable27 = 2130903066;

	public static final int drawable01 = 2130903040;

	public static final int drawable02 = 2130903041;

	public static final int drawable03 = 2130903042;

	public static final int drawable04 = 2130903043;

	public static final int drawable05 = 2130903044;

	public static final int drawable06 = 2130903045;

	public static final int drawable07 = 2130903046;

	public static final int drawable08 = 2130903047;

	public static final int drawable09 = 2130903048;

	public static final int drawable10 = 2130903049;

	public static final int drawable11 = 2130903050;

	public static final int drawable12 = 2130903051;

	public static final int drawable13 = 2130903052;

	public static final int drawable14 = 2130903053;

	public static final int drawable15 = 2130903054;

	public static final int drawable16 = 2130903055;

	public static final int drawable17 = 2130903056;

	public static final int drawable18 = 2130903057;

	public static final int drawable19 = 2130903058;

	public static final int drawable20 = 2130903059;

	public static final int drawable21 = 2130903060;

	public static final int drawable22 = 2130903061;

	public static final int drawable23 = 2130903062;

	public static final int drawable24 = 2130903063;

	public static final int drawable25 = 2130903064;

	public static final int drawable26 = 2130903065;
}

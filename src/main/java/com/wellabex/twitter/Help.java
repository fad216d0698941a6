/*
 * Reuses the scrolling text screen of Licenses with the help string in place of the licences.
 */
package com.wellabex.twitter;

/**
 * Explains the screens, as a plain text screen like Licenses.
 */
public class Help extends Licenses {
	@Override
	int textId() {
		return R.string.help_text;
	}
}

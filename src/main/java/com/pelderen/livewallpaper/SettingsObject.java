/*
 * A plain holder that groups an entry string with a runtime type and a value.
 */
package com.pelderen.livewallpaper;

class SettingsObject {
	String entry;
	Class<?> type;
	Object value;
}

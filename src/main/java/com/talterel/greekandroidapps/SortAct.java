/*
 * Callback contract for code that can be asked to refresh its GUI.
 */
package com.talterel.greekandroidapps;

public interface SortAct {
	public void refreshGUI();
}

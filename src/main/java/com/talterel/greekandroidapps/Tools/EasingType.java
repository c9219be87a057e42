/*
 * Nests an enum naming three easing modes: IN, OUT and INOUT.
 */
package com.talterel.greekandroidapps.Tools;

public class EasingType {
	public static enum Type {
		IN, OUT, INOUT
	}
}

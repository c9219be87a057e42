/*
 * Android interpolator for back easing curves, which dip below 0 or pass beyond 1 by an amount set
 * by the overshoot, in the in, out or in-out variant chosen at construction.
 */
package com.talterel.greekandroidapps.Tools;

import android.view.animation.Interpolator;

import com.talterel.greekandroidapps.Tools.EasingType.Type;

public class BackInterpolator implements Interpolator {
	private Type type;
	private float overshot;
	
	public BackInterpolator(Type type, float overshot){
		this.type = type;
		this.overshot = overshot;
	}
	
	@Override
	public float getInterpolation(float value) {
		// A type other than IN, OUT or INOUT, including null, maps every value to 0.
		return type == Type.IN	? in(value, overshot)
				: type == Type.OUT	? out(value, overshot)
				: type == Type.INOUT? inout(value, overshot) : 0;
	}
	
	private float in(float t, float m){
		if (m == 0) m = 1.70158f; // default overshoot
		return t*t*((m+1)*t - m);
	}
	
	private float out(float t, float m){
		if (m == 0) m = 1.70158f; // default overshoot
		return (t-=1)*t*((m+1)*t + m) + 1;
	}
	
	private float inout(float t, float m){
		if (m == 0) m = 1.70158f; // default overshoot
		if((t*=2) < 1) return 0.5f*(t*t*(((m*=(1.525))+1)*t - m));
		return 0.5f*((t-=2)*t*(((m*=(1.525))+1)*t + m) + 2);
	}
}

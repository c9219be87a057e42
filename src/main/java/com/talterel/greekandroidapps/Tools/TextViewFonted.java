/*
 * TextView subclass that renders its text in a font loaded from the app assets, cached in a static
 * field so every instance shares one Typeface. Each constructor first loads the font if needed and
 * then applies it. If loading fails, the exception is swallowed, tf stays null, the view keeps its
 * default typeface, and the next construction tries again.
 */
package com.talterel.greekandroidapps.Tools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFonted extends TextView {
	private static Typeface tf;
	
	public TextViewFonted(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadFont(context);
		setCustomFont(context);

	}

	public TextViewFonted(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFont(context);
		setCustomFont(context);

	}

	public TextViewFonted(Context context) {
		super(context);
		loadFont(context);
		setCustomFont(context);
	

	}
	/**
	 * The Context argument is not used; the cached font is applied only once it has loaded.
	 */
	public void setCustomFont(Context ctx) {
		if (tf!=null) {
			this.setTypeface(tf);
		}

	}

	private void loadFont(Context context) {
		if (tf==null) {
			try {
				tf=Typeface.createFromAsset(context.getAssets(), "DroidSans.ttf");
			} catch (Exception ex) {
			}

		}
	}
}

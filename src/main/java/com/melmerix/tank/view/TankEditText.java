/*
 * EditText that renders its text with faux-bold strokes and replaces any typeface it is given with
 * the one FontManager returns; the one-argument constructor delegates with null attributes.
 */
package com.melmerix.tank.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.melmerix.tank.util.FontManager;

public class TankEditText extends EditText {

    public TankEditText(Context context) {
        this(context, null);
    }

    public TankEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.getPaint().setFakeBoldText(true);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(FontManager.getTypeface());
    }
}

/*
 * Stand-in for the material-design library's rectangular button, which no package registry
 * serves: a plain button that shows its word, takes a background colour and a click listener.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Stand-in for the material-design library's dialog, which no package registry serves: a title,
 * a message, and an accept and a cancel button; each button calls its listener and closes the
 * dialog.
 */
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the title, message and Accept and Cancel buttons in a vertical layout; each click
 * dismisses the dialog, then calls that button's last-set listener, if any.
 */
public class Dialog extends android.app.Dialog {
    private View.OnClickListener onAcceptButtonClickListener;
    private View.OnClickListener onCancelButtonClickListener;

    public Dialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        layout.addView(button(context, "Accept", true));
        layout.addView(button(context, "Cancel", false));
        setContentView(layout);
    }

    private Button button(Context context, String word, final boolean accept) {
        Button button = new Button(context);
        button.setText(word);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                View.OnClickListener listener = accept ? onAcceptButtonClickListener : onCancelButtonClickListener;
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        return button;
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        onAcceptButtonClickListener = listener;
    }

    public void setOnCancelButtonClickListener(View.OnClickListener listener) {
        onCancelButtonClickListener = listener;
    }
}

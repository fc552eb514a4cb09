package com.valreria.setting.coustom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Dialog whose content is a coloured strip above a given body view.
 */
public class StyledDialog extends Dialog {

    private final int color;

    public StyledDialog(Context context, int themeResId, int color) {
        super(context, themeResId);
        this.color = color;
    }

    /**
     * Sets the content to the strip (6dp, in the dialog colour) followed by the body.
     */
    public void setBody(View body) {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        View strip = new View(context);
        strip.setBackgroundColor(color);
        int stripHeight = Math.round(6 * context.getResources().getDisplayMetrics().density);
        root.addView(strip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, stripHeight));

        root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }
}

package net.talveren.estante.android.satellite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The close button floating over a dialog's corner.
 */
public class CloseFloatButton extends ImageButton {
    public CloseFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

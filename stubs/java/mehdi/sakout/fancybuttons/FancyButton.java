package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the FancyButtons library's FancyButton, which the registry does not serve: a plain
 * clickable button that shows its text (android:text in layouts, or setText).
 */
public class FancyButton extends Button {

    /**
     * This stub extends Button, but the library's FancyButton is a LinearLayout.
     */
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for Carbon's FloatingActionButton: a plain android.widget.ImageButton, inflated from layouts.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FloatingActionButton extends android.widget.ImageButton {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

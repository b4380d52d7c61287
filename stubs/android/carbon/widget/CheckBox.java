// Stand-in for Carbon's CheckBox: a plain android.widget.CheckBox, inflated from layouts.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {
    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

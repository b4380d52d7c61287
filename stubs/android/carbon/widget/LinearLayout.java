// Stand-in for Carbon's LinearLayout: a plain android.widget.LinearLayout, inflated from layouts.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {
    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

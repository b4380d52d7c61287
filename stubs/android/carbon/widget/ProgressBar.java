// Stand-in for Carbon's ProgressBar: a plain android.widget.ProgressBar, inflated from layouts.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressBar extends android.widget.ProgressBar {
    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

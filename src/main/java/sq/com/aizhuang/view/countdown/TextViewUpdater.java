/*
 * Writes countdown values into the TextView found by id inside each time view or suffix view.
 */
package sq.com.aizhuang.view.countdown;

import android.view.View;
import android.widget.TextView;

/**
 * 把时、分、秒写进子视图里的 TextView，后缀（冒号）写进后缀视图
 */
public class TextViewUpdater {

    private final int timeTextId;
    private final int suffixTextId;

    public TextViewUpdater(int timeTextId, int suffixTextId) {
        this.timeTextId = timeTextId;
        this.suffixTextId = suffixTextId;
    }

    /**
     * Zero-pads to at least two digits: 5 shows "05", while 125 shows "125".
     */
    void updateTime(View timeView, long value) {
        ((TextView) timeView.findViewById(timeTextId)).setText(String.format("%02d", value));
    }

    void updateSuffix(View suffixView, String suffix) {
        ((TextView) suffixView.findViewById(suffixTextId)).setText(suffix);
    }
}

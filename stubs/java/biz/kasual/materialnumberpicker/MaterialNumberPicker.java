// Stand-in for biz.kasual.materialnumberpicker.MaterialNumberPicker (the MaterialNumberPicker
// library, which no registry serves): the platform NumberPicker, whose API is all the date
// pickers call.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

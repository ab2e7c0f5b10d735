/*
 * A Preference that adds no behaviour: its three constructors only forward to the matching
 * superclass constructors, so it can be inflated from XML or built in code.
 */
package bible.offline.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class PlainPreference extends Preference {

    public PlainPreference(Context context) {
        super(context);
    }

    public PlainPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlainPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}

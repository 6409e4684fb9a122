/*
 * A RelativeLayout subclass that provides only the inflation constructor and adds no behaviour of
 * its own.
 */
package cn.ixvaren.android.view.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NineGridView1 extends RelativeLayout {

    public NineGridView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}

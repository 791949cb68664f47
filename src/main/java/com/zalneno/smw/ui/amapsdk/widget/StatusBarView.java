/*
 * Plain View subclass with just the code and XML constructors, adding no behaviour of its own.
 */
package com.zalneno.smw.ui.amapsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {

   public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context) {
        super(context);
    }
}

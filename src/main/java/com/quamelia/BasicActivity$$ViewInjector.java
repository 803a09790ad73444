/*
 * Binds the ivBackground image view of a BasicActivity from a source through the finder, and reset
 * clears it again; findRequiredView is given the field's name for its error text.
 */
package com.quamelia;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class BasicActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final BasicActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ivBackground, "field 'ivBackground'");
        target.ivBackground = (ImageView) view;
    }

    public static void reset(BasicActivity target) {
        target.ivBackground = null;
    }
}

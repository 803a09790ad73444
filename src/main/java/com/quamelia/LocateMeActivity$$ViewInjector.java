/*
 * Binds LocateMeActivity's two buttons and sends their taps to the activity's handlers, after the
 * views inherited from BasicActivity are bound. inject must run after the layout is set, because
 * findRequiredView looks each view up by id. reset clears the same fields in the same order.
 */
package com.quamelia;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LocateMeActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final LocateMeActivity target, Object source) {
        // The base binder runs first, so inherited fields are filled before this class's own.
        BasicActivity$$ViewInjector.inject(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.btnCallNow, "field 'btnCallNow' and method 'onCallNow'");
        target.btnCallNow = (Button) view;
        // The debouncing listener ignores rapid repeat taps, so one tap leads to one handler call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.onCallNow();
            }
        });
        view = finder.findRequiredView(source, R.id.btnSendLocation, "field 'btnSendLocation' and method 'onSendLocation'");
        target.btnSendLocation = (Button) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.onSendLocation();
            }
        });
    }

    public static void reset(LocateMeActivity target) {
        BasicActivity$$ViewInjector.reset(target);
        target.btnCallNow = null;
        target.btnSendLocation = null;
    }
}

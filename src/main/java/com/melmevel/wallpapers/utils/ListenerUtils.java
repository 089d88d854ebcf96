package com.melmevel.wallpapers.utils;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Wires click listeners to handler methods found by name, so a view holder can hand clicks to its adapter.
 */
public final class ListenerUtils {
    /**
     * A click calls the target's public method of that name taking the clicked View; a missing method throws here, at
     * wiring time.
     */
    public static void setOnClickListener(View view, final Object target, String methodName) {
        final Method method;
        try {
            // getMethod finds public methods only, inherited ones included, and needs exactly one
            // View parameter.
            method = target.getClass().getMethod(methodName, View.class);
        } catch (NoSuchMethodException e) {
            // Unchecked, so a wrong name fails at wiring rather than on the first click.
            throw new IllegalArgumentException(e);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    method.invoke(target, v);
                } catch (Exception e) {
                    // An exception from the handler arrives wrapped by reflection and is rethrown
                    // unchecked from the click.
                    throw new RuntimeException(e);
                }
            }
        });
    }
}

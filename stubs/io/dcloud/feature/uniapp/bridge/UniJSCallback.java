package io.dcloud.feature.uniapp.bridge;

import java.util.function.Consumer;

/**
 * Stand-in for the uni-app runtime's callback into JavaScript. invoke hands the data to the JS
 * function and the runtime then releases it, so later calls reach nothing; invokeAndKeepAlive
 * keeps it for further calls.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);

    /** The runtime's side: the callback that it hands a module for this JS function. */
    static UniJSCallback of(Consumer<Object> jsFunction) {
        return new UniJSCallback() {
            private boolean released;

            @Override
            public void invoke(Object data) {
                invokeAndKeepAlive(data);
                released = true;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                if (!released) {
                    jsFunction.accept(data);
                }
            }
        };
    }
}

/*
 * Stand-in for the Flutter method call (no registry serves the Flutter embedding): the name of the
 * called method.
 */
package io.flutter.plugin.common;

public final class MethodCall {

    public final String method;

    public MethodCall(String method) {
        this.method = method;
    }
}

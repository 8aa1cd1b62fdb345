/*
 * Stand-in for the Flutter method call (no registry serves the Flutter embedding): a = the name of
 * the called method.
 */
package za;

public final class j_2 {

    public final String a;

    public j_2(String method) {
        this.a = method;
    }
}

/*
 * Coroutine exception handler that acts only on Android API levels 26 and 27, where it passes the
 * exception to the handler returned by Thread.getUncaughtExceptionPreHandler. handleException gets
 * that method through findPreHandler, which looks it up by reflection once and caches the Method
 * or null in a volatile field. It invokes the method statically and calls the returned handler
 * with the current thread when the returned value is a Thread.UncaughtExceptionHandler. On other
 * API levels, or when no method or handler is found, the exception goes nowhere.
 */
package app.threads;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class PreHandlerUncaughtHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    private volatile Object _preHandler = this;// cached reflection lookup; this means not looked up yet

    private static final  int API_LOW = 26;// android Build.VERSION_CODES.O
    private static final  int API_HIGH = 28; // Build.VERSION_CODES.P (exclusive)

   public PreHandlerUncaughtHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    /**
     * The field starts as this, a sentinel distinct from any Method or null, so a failed lookup
     * caches null and is never retried. Two threads racing here may both do the lookup, and each
     * writes a result of the same kind.
     */
    private final Method findPreHandler() {
        Object cached = _preHandler;
        if (cached != this) return (Method) cached;

        Method result = null;
        try {
            Method method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            boolean isPublic = Modifier.isPublic(method.getModifiers());
            boolean isStatic = Modifier.isStatic(method.getModifiers());
            // Only a public static method is used
            if (isPublic && isStatic) {
                result = method;
            }
        } catch (Throwable ignore) {
            // Lookup failed; null is cached
        }
        _preHandler = result;
        return result;
    }


    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        // With API_LOW 26 and API_HIGH 28 exclusive, SDK 27 passes and SDK 28 is skipped.
        if(Build.VERSION.SDK_INT >= API_LOW && Build.VERSION.SDK_INT< API_HIGH) {
            Object preHandler = null;
            Method method = findPreHandler();
            if (method != null) {
                // A null receiver works only because the method is static; an exception it throws
                // propagates as the cause of a RuntimeException.
                try {
                    preHandler = method.invoke(null);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
            Thread.UncaughtExceptionHandler handler = null;
            // Also rejects a null preHandler, left when no method was found.
            if(preHandler instanceof Thread.UncaughtExceptionHandler){
                handler = (Thread.UncaughtExceptionHandler) preHandler ;
            }
            if(handler != null){
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }

}

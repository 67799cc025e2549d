/*
 * Checks that a native handle wraps a non-zero pointer, throwing NullHandleException otherwise;
 * instances start with a null pointer and no memory ownership.
 */
package app.backup;

import com.melnofen.akebimodel.swig.EngineHandle;

public class SafeNativeHandle extends EngineHandle {
    public static void requireValid(EngineHandle handle)
    {
        if (EngineHandle.getCPtr(handle) == 0)
            throw new NullHandleException();
    }

    protected SafeNativeHandle()
    {
        super(0, false);
    }

    public static class NullHandleException extends RuntimeException
    {

    }
}

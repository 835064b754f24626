package wrap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Wraps a value (null included) so it can travel through a binder call.
 */
public final class ValueWrapper {
    private ValueWrapper() {
    }

    public static IObjectWrapper wrap(Object value) {
        return ObjectWrapper.wrap(value);
    }
}

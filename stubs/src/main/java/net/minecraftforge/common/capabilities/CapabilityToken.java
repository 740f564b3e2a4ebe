// Stand-in for Forge's CapabilityToken: an anonymous subclass whose type argument names the capability.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    protected final String getType() {
        Type t = getClass().getGenericSuperclass();
        if (!(t instanceof ParameterizedType p)) throw new IllegalStateException("CapabilityToken must be made as an anonymous subclass with its type argument");
        Type arg = p.getActualTypeArguments()[0];
        if (arg instanceof ParameterizedType q) arg = q.getRawType();
        return arg instanceof Class<?> c ? c.getName() : arg.getTypeName();
    }
}

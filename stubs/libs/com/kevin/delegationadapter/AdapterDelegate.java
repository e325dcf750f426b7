// Stand-in for DelegationAdapter (com.kevin:delegationadapter): one kind of row of a DelegationAdapter.
package com.kevin.delegationadapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

public abstract class AdapterDelegate<T, VH extends RecyclerView.ViewHolder> {

    int viewType = -1;
    /** The class of T, resolved from the subclass's type arguments. */
    final Class<?> itemClass = resolveItemClass(getClass());

    public AdapterDelegate() {
    }

    /** Whether this delegate shows the item, which is already known to be a T; by default it takes each. */
    public boolean isForViewType(T item, int position) {
        return true;
    }

    /** The view type the adapter gave this delegate when it was added. */
    public int getViewType() {
        return viewType;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, int position, T item);

    private static Class<?> resolveItemClass(Class<?> c) {
        Map<TypeVariable<?>, Type> vars = new HashMap<>();
        while (c != null && c != AdapterDelegate.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                TypeVariable<?>[] params = ((Class<?>) ((ParameterizedType) sup).getRawType()).getTypeParameters();
                Type[] args = ((ParameterizedType) sup).getActualTypeArguments();
                for (int i = 0; i < params.length; i++) {
                    vars.put(params[i], vars.containsKey(args[i]) ? vars.get(args[i]) : args[i]);
                }
            }
            c = c.getSuperclass();
        }
        Type t = vars.get(AdapterDelegate.class.getTypeParameters()[0]);
        while (t instanceof TypeVariable) {
            t = ((TypeVariable<?>) t).getBounds()[0];
        }
        if (t instanceof ParameterizedType) {
            t = ((ParameterizedType) t).getRawType();
        }
        return t instanceof Class ? (Class<?>) t : Object.class;
    }
}

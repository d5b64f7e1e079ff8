/*
 * Stand-in for the Microsoft VM's com.ms.lang.RegKey (the Windows registry): an in-memory key
 * store, one map of values a key path under a root. Keys start empty, so a value never set is
 * missing (RegKeyException), as on a machine without these settings.
 */
package com.ms.lang;

import java.util.HashMap;
import java.util.Map;

public class RegKey {
    private static final Map<String, Map<String, Object>> keys = new HashMap<>();

    private final Map<String, Object> values;

    public RegKey(int root, String key, int access) throws RegKeyException {
        synchronized (keys) {
            values = keys.computeIfAbsent(root + "\\" + key, k -> new HashMap<>());
        }
    }

    public int getIntValue(String name) throws RegKeyException {
        return ((Integer) get(name)).intValue();
    }

    public String getStringValue(String name) throws RegKeyException {
        return (String) get(name);
    }

    public void setValue(String name, String value) throws RegKeyException {
        synchronized (values) {
            values.put(name, value);
        }
    }


    private Object get(String name) throws RegKeyException {
        synchronized (values) {
            Object value = values.get(name);
            if (value == null) {
                throw new RegKeyException("no registry value " + name);
            }
            return value;
        }
    }
}

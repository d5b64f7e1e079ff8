/*
 * Stand-in for the Microsoft VM's com.ms.lang.RegKey (the Windows registry): an in-memory key
 * store, one map of values a key path under a root. Keys start empty, so a value never set is
 * missing (RegKeyException), as on a machine without these settings. The system property
 * regkey.file names a registry export (.reg: [HKEY_CURRENT_USER\key] lines, then "name"="text" or
 * "name"=dword:hex lines) read into it at start; HKEY_CURRENT_USER is root 3.
 */
package com.ms.lang;

import java.util.HashMap;
import java.util.Map;

public class RegKey {
    private static final Map<String, Map<String, Object>> keys = new HashMap<>();

    static {
        String file = System.getProperty("regkey.file");
        if (file != null) {
            try {
                RegKey key = null;
                for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file), java.nio.charset.StandardCharsets.ISO_8859_1)) {
                    line = line.trim();
                    if (line.startsWith("[HKEY_CURRENT_USER\\")) {
                        key = new RegKey(3, line.substring(19, line.length() - 1), 0);
                    } else if (key != null && line.startsWith("\"") && line.contains("\"=")) {
                        String name = line.substring(1, line.indexOf("\"="));
                        String value = line.substring(line.indexOf("\"=") + 2);
                        if (value.startsWith("dword:"))
                            key.setValue(name, Integer.parseInt(value.substring(6), 16));
                        else
                            key.setValue(name, value.substring(1, value.length() - 1).replace("\\\\", "\\"));
                    }
                }
            } catch (java.io.IOException | RegKeyException e) {
                throw new IllegalStateException("cannot read regkey.file " + file, e);
            }
        }
    }

    private final Map<String, Object> values;

    /**
     * Any key is created on first open and access is ignored here, where the Windows registry
     * fails to open a missing key unless asked to create it.
     */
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

    public void setValue(String name, int value) throws RegKeyException {
        synchronized (values) {
            values.put(name, Integer.valueOf(value));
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

package com.sun.portal.netmail.protocol;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/** A list of addresses (Address elements), as in a To, Cc or From header. */
public class AddressList implements Serializable, Cloneable {
    public Vector addresses = new Vector();

    /**
     * Adds the comma separated addresses of list ("a@b", "Name <a@b>" or "a@b (Name)"),
     * expanding the aliases of the personal address book; throws IllegalArgumentException
     * naming the first bad address.
     */
    public void addAddresses(String list, PersonalAddressBook pab) {
        // Separators are returned as tokens so that a token ending inside quotes or parentheses
        // can be joined with what follows. "\"Sales, East\" <s@x>" splits at the comma and is
        // glued back together.
        StringTokenizer st = new StringTokenizer(list, ",;", true);
        while (st.hasMoreTokens()) {
            String item = st.nextToken();
            if (item.equals(",") || item.equals(";"))
                continue;
            while (inQuotes(item) && st.hasMoreTokens())
                item += st.nextToken();
            item = item.trim();
            if (item.length() == 0)
                continue;
            // An alias expands with no address book, so aliases inside it are not expanded again.
            if (pab != null && pab.addressBook.get(item) != null) {
                addAddresses((String)pab.addressBook.get(item), null);
                continue;
            }
            String address = item, name = null;
            int lt = item.indexOf('<'), gt = item.lastIndexOf('>'), bra = item.indexOf('('), ket = item.lastIndexOf(')');
            // Angle brackets win over parentheses when both are present.
            if (lt != -1 && gt > lt) {
                address = item.substring(lt + 1, gt).trim();
                name = item.substring(0, lt).trim();
            } else if (bra != -1 && ket > bra) {
                address = item.substring(0, bra).trim();
                name = item.substring(bra + 1, ket).trim();
            }
            // An address without '@' passes, but a single '@' must have text on both sides.
            // Addresses added before a bad one stay in the list.
            int at = address.indexOf('@');
            if (address.length() == 0 || address.indexOf(' ') != -1 || address.indexOf('<') != -1
                || address.indexOf('(') != -1 || at == 0 || at == address.length() - 1
                || address.indexOf('@', at + 1) != -1)
                throw new IllegalArgumentException(item);
            if (name != null && name.startsWith("\"") && name.endsWith("\"") && name.length() > 1)
                name = name.substring(1, name.length() - 1);
            addresses.addElement(new Address(address, name));
        }
    }

    /** True if s ends inside a quoted string or a name in parentheses. */
    private static boolean inQuotes(String s) {
        // A backslash skips the next character. Parentheses inside quotes don't count, and an
        // unmatched ')' is ignored.
        boolean quoted = false;
        int depth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\')
                i++;
            else if (c == '"')
                quoted = !quoted;
            else if (c == '(' && !quoted)
                depth++;
            else if (c == ')' && !quoted && depth > 0)
                depth--;
        }
        return quoted || depth > 0;
    }

    public int size() {
        return addresses.size();
    }

    public String formattedList() {
        return formattedList(true, true);
    }

    /** The addresses joined by commas, with their names if withNames, a space after each comma if spaced. */
    public String formattedList(boolean withNames, boolean spaced) {
        StringBuffer b = new StringBuffer();
        for (Enumeration e = addresses.elements(); e.hasMoreElements();) {
            if (b.length() > 0)
                b.append(spaced ? ", " : ",");
            b.append(((Address)e.nextElement()).getAddress(withNames));
        }
        return b.toString();
    }

    /** Removes the address given bare, or as the end of a line that lists it with its name ("To a@b (Name)"). */
    public void removeAddress(String address) {
        // Walks backwards so that removing an element does not skip the next one, and every match
        // is removed. The bare address is compared ignoring case; the line ending is not.
        for (int i = addresses.size() - 1; i >= 0; i--) {
            Address a = (Address)addresses.elementAt(i);
            if (a.address.equalsIgnoreCase(address) || address.endsWith(" " + a.getAddress(true)))
                addresses.removeElementAt(i);
        }
    }

    public void removeAddress(Address address) {
        removeAddress(address.address);
    }

    public Object clone() throws CloneNotSupportedException {
        AddressList l = new AddressList();
        for (Enumeration e = addresses.elements(); e.hasMoreElements();)
            l.addresses.addElement(((Address)e.nextElement()).clone());
        return l;
    }
}

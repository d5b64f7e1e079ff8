/*
 * Stand-in for the mail client's servlet and the mail server behind it: a handler of the gateway
 * stand-in (GatewayServer) holding users, folders and messages in memory, seeded from a mail folder
 * file (stubs/mail/seed.mbox). It reads the operations that the applet posts (application/
 * x-netmail-data: for each, writeInt(op) + writeObject(Serializable[] args), the op ids of
 * com.sun.portal.netmail.protocol.Request) and answers each in order with writeInt(op) +
 * writeObject(Serializable[] result). Mail operations before a login of the session answer
 * application/x-netmail-timeout, a failing one application/x-netmail-error.
 * The portal session id (nsid) names the portal user. A new user's mail profile names the mail
 * account of the same name with its password from the seed, as the portal's single sign-on would.
 */
import com.sun.portal.netmail.protocol.Account;
import com.sun.portal.netmail.protocol.AddressBook;
import com.sun.portal.netmail.protocol.AddressList;
import com.sun.portal.netmail.protocol.Folder;
import com.sun.portal.netmail.protocol.Message;
import com.sun.portal.netmail.protocol.MessagePart;
import com.sun.portal.netmail.protocol.PersonalAddressBook;
import com.sun.portal.netmail.protocol.Preferences;
import com.sun.portal.netmail.protocol.Request;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class MailServlet implements GatewayServer.Handler {
    static class StoredMessage {
        long uid;
        byte flags;
        String header = "", body = "", subject = "";
        Date date;
        AddressList from = new AddressList(), to = new AddressList(), cc = new AddressList();
    }

    static class StoredFolder {
        String name;
        long uidValidity = System.currentTimeMillis() / 1000, nextUid = 1;
        List<StoredMessage> messages = new ArrayList<StoredMessage>();
    }

    static class Mailbox {
        String password, address;
        Map<String, StoredFolder> folders = new TreeMap<String, StoredFolder>();

        StoredFolder folder(String name) throws IOException {
            StoredFolder f = folders.get(name);
            if (f == null)
                throw new IOException("no folder " + name);
            return f;
        }
    }

    private final Map<String, Mailbox> users = new HashMap<String, Mailbox>();
    private final Map<String, Preferences> profiles = new HashMap<String, Preferences>();
    private final Map<String, PersonalAddressBook> pabs = new HashMap<String, PersonalAddressBook>();
    private final Map<String, String> loggedIn = new HashMap<String, String>();

    public MailServlet(File seed) throws IOException {
        load(seed);
    }

    public synchronized void handle(GatewayRequest req, GatewayResponse resp) throws IOException {
        String nsid = req.getParameter("nsid");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(req.getBody()));
            ObjectOutputStream out = new ObjectOutputStream(buf);
            while (true) {
                int op;
                try {
                    op = in.readInt();
                } catch (EOFException e) {
                    break;
                }
                Serializable[] args = (Serializable[])in.readObject();
                // the profile belongs to the portal session: it is saved before the mail login too
                if (op != Request.LOGIN && op != Request.SAVE_PROFILE && loggedIn.get(nsid) == null) {
                    resp.setContentType("application/x-netmail-timeout");
                    return;
                }
                out.writeInt(op);
                out.writeObject(perform(nsid, op, args));
            }
            out.close();
        } catch (Exception e) {
            resp.setContentType("application/x-netmail-error");
            resp.write(e + "\n");
            return;
        }
        resp.setContentType("application/x-netmail-data");
        buf.writeTo(resp.getOutputStream());
    }

    /** One operation: args as the applet sent them, the result as it reads it (see Request). */
    Serializable[] perform(String nsid, int op, Serializable[] args) throws IOException {
        Mailbox mb = users.get(loggedIn.get(nsid));
        switch (op) {
        case Request.LOGIN:
            return login(nsid, ((Boolean)args[1]).booleanValue());
        case Request.LOGOUT:
            profiles.put(nsid, (Preferences)args[0]);
            loggedIn.remove(nsid);
            return new Serializable[0];
        case Request.SAVE_PROFILE:
            profiles.put(nsid, (Preferences)args[0]);
            pabs.put(nsid, (PersonalAddressBook)args[1]);
            return new Serializable[] { Boolean.TRUE };
        case Request.LIST_FOLDERS: {
            String parent = (String)args[0];
            Vector<Folder> list = new Vector<Folder>();
            for (String name : mb.folders.keySet()) {
                if (parent.length() == 0 || name.startsWith(parent + "/")) {
                    Folder f = new Folder(null, name, true);
                    f.isParent = isParent(mb, name);
                    list.add(f);
                }
            }
            return new Serializable[] { list };
        }
        case Request.OPEN_FOLDER: {
            StoredFolder f = mb.folder((String)args[0]);
            int n = f.messages.size(), count = ((Integer)args[1]).intValue();
            return new Serializable[] { Long.valueOf(f.uidValidity), Integer.valueOf(n), Boolean.FALSE,
                                        headers(f, Math.max(1, n - count + 1), n) };
        }
        case Request.FETCH_HEADERS: {
            StoredFolder f = mb.folder((String)args[0]);
            return new Serializable[] { Long.valueOf(f.uidValidity),
                                        headers(f, ((Integer)args[1]).intValue(), ((Integer)args[2]).intValue()) };
        }
        default:
            throw new IOException("operation not supported: " + op);
        }
    }

    private Serializable[] login(String nsid, boolean reconnect) {
        if (nsid == null || nsid.length() == 0)
            return new Serializable[] { Integer.valueOf(2), null, null, null, null, null };
        Preferences prefs = profiles.get(nsid);
        if (prefs == null) {
            Mailbox own = users.get(nsid);
            prefs = new Preferences();
            prefs.IMAPServerName = prefs.SMTPServerName = "localhost";
            prefs.IMAPUserName = nsid;
            prefs.IMAPPassword = own != null ? own.password : "";
            prefs.fromAddress = own != null ? own.address : "";
            prefs.sentMessagesFolder = "Sent";
            profiles.put(nsid, prefs);
        }
        Mailbox mb = users.get(prefs.IMAPUserName);
        if (mb == null || !mb.password.equals(prefs.IMAPPassword))
            return new Serializable[] { Integer.valueOf(1), nsid, prefs, null, null, null };
        loggedIn.put(nsid, prefs.IMAPUserName);
        Account account = new Account();
        for (StoredFolder sf : mb.folders.values()) {
            Folder f = new Folder(account, sf.name, true);
            f.isParent = isParent(mb, sf.name);
            account.addFolder(f);
            if (sf.name.equals("INBOX")) {
                int n = sf.messages.size();
                f.UID = sf.uidValidity;
                f.exists = n;
                for (Message m : headers(sf, Math.max(1, n - prefs.initialHeaders + 1), n))
                    f.addMessage(m);
            }
        }
        PersonalAddressBook pab = pabs.get(nsid);
        return new Serializable[] { Integer.valueOf(0), nsid, prefs, account,
                                    new AddressBook[] { new AddressBook("Directory") },
                                    pab != null ? pab : new PersonalAddressBook() };
    }

    private static boolean isParent(Mailbox mb, String name) {
        for (String other : mb.folders.keySet())
            if (other.startsWith(name + "/"))
                return true;
        return false;
    }

    /** The headers of messages lo..hi (numbered from 1). */
    private static Vector<Message> headers(StoredFolder f, int lo, int hi) {
        Vector<Message> v = new Vector<Message>();
        for (int n = Math.max(lo, 1); n <= hi && n <= f.messages.size(); n++) {
            StoredMessage s = f.messages.get(n - 1);
            Message m = new Message(s.uid, n);
            m.setFlags(s.flags);
            m.from = s.from;
            m.to = s.to;
            m.cc = s.cc;
            m.subj = s.subject;
            m.date = s.date;
            byte[] body = s.body.getBytes(StandardCharsets.UTF_8);
            m.intsize = s.header.length() + 1 + body.length;
            m.sizeLines = s.body.split("\n", -1).length;
            MessagePart text = new MessagePart();
            text.size = body.length;
            m.addPart(text);
            v.add(m);
        }
        return v;
    }

    private void load(File seed) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8));
        try {
            List<String> lines = new ArrayList<String>();
            String line;
            boolean inMessages = false;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("From ")) {
                    if (inMessages)
                        addMessage(lines);
                    inMessages = true;
                    lines.clear();
                } else if (inMessages) {
                    lines.add(line);
                } else if (line.startsWith("user ")) {
                    String[] w = line.trim().split("\\s+");
                    Mailbox mb = new Mailbox();
                    mb.password = w[2];
                    mb.address = w[3];
                    StoredFolder inbox = new StoredFolder();
                    inbox.name = "INBOX";
                    mb.folders.put(inbox.name, inbox);
                    users.put(w[1], mb);
                }
            }
            if (inMessages)
                addMessage(lines);
        } finally {
            r.close();
        }
    }

    private void addMessage(List<String> lines) throws IOException {
        StoredMessage m = new StoredMessage();
        StringBuilder header = new StringBuilder(), body = new StringBuilder();
        String user = null, folder = null;
        int i = 0;
        for (; i < lines.size() && lines.get(i).length() > 0; i++) {
            String h = lines.get(i);
            int colon = h.indexOf(':');
            String name = h.substring(0, colon).toLowerCase(Locale.US), value = h.substring(colon + 1).trim();
            if (name.equals("x-folder")) {
                user = value.substring(0, value.indexOf(' '));
                folder = value.substring(value.indexOf(' ') + 1);
                continue;
            }
            header.append(h).append('\n');
            if (name.equals("subject"))
                m.subject = value;
            else if (name.equals("from"))
                m.from.addAddresses(value, null);
            else if (name.equals("to"))
                m.to.addAddresses(value, null);
            else if (name.equals("cc"))
                m.cc.addAddresses(value, null);
            else if (name.equals("date"))
                m.date = parseDate(value);
            else if (name.equals("status") && value.indexOf('R') != -1)
                m.flags |= Message.SEEN;
            else if (name.equals("x-status"))
                m.flags |= (value.indexOf('A') != -1 ? Message.ANSWERED : 0) | (value.indexOf('D') != -1 ? Message.DELETED : 0);
        }
        for (i++; i < lines.size(); i++)
            body.append(lines.get(i)).append('\n');
        m.header = header.toString();
        m.body = body.toString().replaceAll("\n+$", "\n");
        Mailbox mb = users.get(user);
        if (mb == null)
            throw new IOException("seed: message for an unknown user " + user);
        StoredFolder f = mb.folders.get(folder);
        if (f == null) {
            f = new StoredFolder();
            f.name = folder;
            mb.folders.put(folder, f);
        }
        m.uid = f.nextUid++;
        f.messages.add(m);
    }

    private static Date parseDate(String s) {
        try {
            return new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }
}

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
import com.sun.portal.netmail.protocol.Address;
import com.sun.portal.netmail.protocol.AddressBook;
import com.sun.portal.netmail.protocol.AddressList;
import com.sun.portal.netmail.protocol.Folder;
import com.sun.portal.netmail.protocol.Message;
import com.sun.portal.netmail.protocol.MessagePart;
import com.sun.portal.netmail.protocol.NewMessage;
import com.sun.portal.netmail.protocol.FileMessagePart;
import com.sun.portal.netmail.protocol.OtherMessagePart;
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
        AddressList from = new AddressList(), to = new AddressList(), cc = new AddressList(), replyto = new AddressList();
        /** The parts after the text (part 0): attached files, parts of other messages, forwarded messages. */
        List<StoredPart> attachments = new ArrayList<StoredPart>();

        StoredMessage copy() {
            StoredMessage m = new StoredMessage();
            m.flags = flags;
            m.header = header;
            m.body = body;
            m.subject = subject;
            m.date = date;
            m.from = from;
            m.to = to;
            m.cc = cc;
            m.replyto = replyto;
            m.attachments = attachments;
            return m;
        }
    }

    static class StoredPart {
        String type, filename;
        byte[] content;
    }

    static class StoredFolder {
        String name;
        long uidValidity = System.currentTimeMillis() / 1000, nextUid = 1;
        List<StoredMessage> messages = new ArrayList<StoredMessage>();
    }

    static class Mailbox {
        String password, address, fullName;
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
        if ("yes".equals(req.getParameter("viewAttachment"))) {
            viewAttachment(nsid, req, resp);
            return;
        }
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
        case Request.SEND_MESSAGE:
            return new Serializable[] { send(mb, profiles.get(nsid), (NewMessage)args[0]) };
        case Request.SEARCH_ADDRESSES:
            return searchDirectory((String)args[0], (String)args[1], ((Integer)args[2]).intValue(),
                                   ((Integer)args[3]).intValue());
        case Request.SET_FLAG: {
            StoredMessage m = find(mb, (String)args[0], ((Long)args[1]).longValue());
            byte flag = ((Byte)args[2]).byteValue();
            m.flags = (byte)(((Boolean)args[3]).booleanValue() ? m.flags | flag : m.flags & ~flag);
            return new Serializable[] { Byte.valueOf(m.flags) };
        }
        case Request.LOAD_PART:
            return new Serializable[] { partContent(find(mb, (String)args[0], ((Long)args[1]).longValue()),
                                                    ((Integer)args[2]).intValue()).content };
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
            // no Reply-To header: replies go to the sender
            m.replyto = s.replyto.size() > 0 ? s.replyto : s.from;
            m.subj = s.subject;
            m.date = s.date;
            byte[] body = s.body.getBytes(StandardCharsets.UTF_8);
            m.intsize = s.header.length() + 1 + body.length;
            m.sizeLines = s.body.split("\n", -1).length;
            MessagePart text = new MessagePart();
            text.size = body.length;
            m.addPart(text);
            for (StoredPart p : s.attachments) {
                OtherMessagePart part = new OtherMessagePart();
                part.mimeType = p.type;
                part.filename = p.filename;
                part.size = p.content.length;
                part.isAttachment = true;
                m.addPart(part);
            }
            v.add(m);
        }
        return v;
    }

    /**
     * Sends a message of the logged-in user: delivered to the recipients, a copy in the profile's
     * sent folder when msg.log. Answers the refused addresses (see deliver).
     */
    private String send(Mailbox sender, Preferences prefs, NewMessage msg) throws IOException {
        String from = prefs.fromAddress.length() > 0 ? prefs.fromAddress : sender.address;
        StoredMessage m = compose(sender, from, msg);
        StringBuilder bad = new StringBuilder();
        if (deliver(m, msg, bad) > 0 && msg.log) {
            String name = prefs.sentMessagesFolder.length() > 0 ? prefs.sentMessagesFolder : "Sent";
            StoredFolder sent = sender.folders.get(name);
            if (sent == null) {
                sent = new StoredFolder();
                sent.name = name;
                sender.folders.put(name, sent);
            }
            StoredMessage c = m.copy();
            c.flags = Message.SEEN;
            store(sent, c);
        }
        return bad.length() > 0 ? bad.toString() : null;
    }

    /**
     * Delivers a message (its attachments: files with their content) from the address from to the
     * INBOX of each recipient who is a user of this store, for other stand-ins that hand mail in.
     * Answers the addresses that are no user's, comma separated, or null when all were delivered.
     */
    public synchronized String deliver(String from, NewMessage msg) throws IOException {
        StringBuilder bad = new StringBuilder();
        deliver(compose(null, from, msg), msg, bad);
        return bad.length() > 0 ? bad.toString() : null;
    }

    /** Answers the number of recipients reached; the others are added to bad. */
    private int deliver(StoredMessage m, NewMessage msg, StringBuilder bad) {
        int delivered = 0;
        for (AddressList list : new AddressList[] { msg.to, msg.cc, msg.bcc }) {
            for (Object o : list.addresses) {
                Mailbox rcpt = null;
                for (Mailbox u : users.values())
                    if (u.address.equalsIgnoreCase(((Address)o).address))
                        rcpt = u;
                if (rcpt != null) {
                    store(rcpt.folders.get("INBOX"), m.copy());
                    delivered++;
                } else {
                    bad.append(bad.length() > 0 ? "," : "").append(((Address)o).address);
                }
            }
        }
        return delivered;
    }

    /** The stored form of a new message; parts of the sender's messages are taken from the store. */
    private StoredMessage compose(Mailbox sender, String from, NewMessage msg) throws IOException {
        StoredMessage m = new StoredMessage();
        m.from.addAddresses(from, null);
        m.to = msg.to;
        m.cc = msg.cc;
        m.replyto = msg.replyto;
        m.subject = msg.subj;
        m.date = msg.sentat != null ? msg.sentat : new Date();
        m.body = msg.body.endsWith("\n") ? msg.body : msg.body + "\n";
        StringBuilder h = new StringBuilder();
        h.append("From: ").append(m.from.formattedList()).append('\n');
        h.append("To: ").append(msg.to.formattedList()).append('\n');
        if (msg.cc.size() > 0)
            h.append("Cc: ").append(msg.cc.formattedList()).append('\n');
        if (msg.replyto.size() > 0)
            h.append("Reply-To: ").append(msg.replyto.formattedList()).append('\n');
        h.append("Subject: ").append(msg.subj).append('\n');
        h.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(m.date)).append('\n');
        if (msg.returnReceipt)
            h.append("Disposition-Notification-To: ").append(m.from.formattedList()).append('\n');
        m.header = h.toString();
        for (Object o : msg.attachments) {
            StoredPart p = new StoredPart();
            if (o instanceof Message) {
                Message a = (Message)o;
                StoredMessage orig = find(sender, a.folder.getName(), a.UID);
                p.type = "message/rfc822";
                p.filename = orig.subject;
                p.content = (orig.header + "\n" + orig.body).getBytes(StandardCharsets.UTF_8);
            } else {
                MessagePart a = (MessagePart)o;
                p.type = a.mimeType != null ? a.mimeType : "application/octet-stream";
                p.filename = a instanceof FileMessagePart ? ((FileMessagePart)a).filename
                           : a instanceof OtherMessagePart ? ((OtherMessagePart)a).filename : null;
                if (a.content != null) {
                    p.content = a.content;
                } else {
                    MessagePart.Ref r = a.getRef();
                    p.content = partContent(find(sender, r.folder, r.UID), r.part).content;
                }
            }
            m.attachments.add(p);
        }
        return m;
    }

    private static void store(StoredFolder f, StoredMessage m) {
        m.uid = f.nextUid++;
        f.messages.add(m);
    }

    private static StoredMessage find(Mailbox mb, String folder, long uid) throws IOException {
        if (mb != null)
            for (StoredMessage m : mb.folder(folder).messages)
                if (m.uid == uid)
                    return m;
        throw new IOException("no message " + uid + " in " + folder);
    }

    /** Part 0 is the text, the others the attachments in order. */
    private static StoredPart partContent(StoredMessage m, int part) throws IOException {
        if (part == 0) {
            StoredPart p = new StoredPart();
            p.type = "text/plain; charset=UTF-8";
            p.content = m.body.getBytes(StandardCharsets.UTF_8);
            return p;
        }
        if (part < 1 || part > m.attachments.size())
            throw new IOException("no part " + part);
        return m.attachments.get(part - 1);
    }

    /** GET servletURL?nsid=..&viewAttachment=yes&folder=..&uid=..&part=..: the part's bytes with its type. */
    private void viewAttachment(String nsid, GatewayRequest req, GatewayResponse resp) throws IOException {
        try {
            StoredPart p = partContent(find(users.get(loggedIn.get(nsid)), req.getParameter("folder"),
                                            Long.parseLong(req.getParameter("uid"))),
                                       Integer.parseInt(req.getParameter("part")));
            resp.setContentType(p.type);
            if (p.filename != null)
                resp.setHeader("Content-Disposition", "inline; filename=\"" + p.filename + "\"");
            resp.getOutputStream().write(p.content);
        } catch (Exception e) {
            resp.setStatus(404, "Not Found");
            resp.setContentType("text/plain");
            resp.write(e + "\n");
        }
    }

    /** The directory: the users of the store, matched on the field of the search type (see nf.a0..4). */
    private Serializable[] searchDirectory(String book, String query, int type, int max) {
        AddressList found = new AddressList();
        if (!book.equals("Directory"))
            return new Serializable[] { found, "No address book " + book };
        int matches = 0;
        String q = query.toLowerCase(Locale.US);
        for (Map.Entry<String, Mailbox> e : new TreeMap<String, Mailbox>(users).entrySet()) {
            Mailbox u = e.getValue();
            String[] names = u.fullName.split(" ");
            String field = type == 1 ? names[0] : type == 2 ? names[names.length - 1]
                         : type == 3 ? u.address : type == 4 ? e.getKey() : u.fullName;
            if (field.toLowerCase(Locale.US).indexOf(q) != -1 && matches++ < max)
                found.addresses.addElement(new Address(u.address, u.fullName));
        }
        String error = matches > max ? "Only the first " + max + " of " + matches + " entries are shown." : null;
        return new Serializable[] { found, error };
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
                    String[] named = line.trim().split("\\s+", 5);
                    mb.fullName = named.length > 4 ? named[4] : w[1];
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
            else if (name.equals("reply-to"))
                m.replyto.addAddresses(value, null);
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
        store(f, m);
    }

    private static Date parseDate(String s) {
        try {
            return new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }
}

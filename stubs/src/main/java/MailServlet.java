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
import com.sun.portal.netmail.protocol.SearchCriteria;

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
import java.util.Base64;
import java.util.Calendar;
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
        Date date, received;
        AddressList from = new AddressList(), to = new AddressList(), cc = new AddressList(), replyto = new AddressList();
        /** The parts of a multipart message; null: the body is the one text part. */
        List<StoredPart> parts;

        StoredMessage copy() {
            StoredMessage m = new StoredMessage();
            m.flags = flags;
            m.header = header;
            m.body = body;
            m.subject = subject;
            m.date = date;
            m.received = received;
            m.from = from;
            m.to = to;
            m.cc = cc;
            m.replyto = replyto;
            m.parts = parts;
            return m;
        }
    }

    static class StoredPart {
        String type = "text/plain", filename, desc, encoding = "";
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

    /**
     * The whole mail store lives only in these in-memory maps and is rebuilt from the seed file at
     * each start. Mail that is sent, copied, flagged, expunged or filed is therefore lost when the
     * gateway stops, unlike a mail server, which keeps its folders across restarts.
     */
    private final Map<String, Mailbox> users = new HashMap<String, Mailbox>();
    private final Map<String, Preferences> profiles = new HashMap<String, Preferences>();
    private final Map<String, PersonalAddressBook> pabs = new HashMap<String, PersonalAddressBook>();
    private final Map<String, String> loggedIn = new HashMap<String, String>();
    /** Per session: the folders whose headers the client holds, with the highest UID it was told of. */
    private final Map<String, Map<String, Long>> told = new HashMap<String, Map<String, Long>>();
    /** The received date of the seed message being read (its "From " line). */
    private Date envelope;

    public MailServlet(File seed) throws IOException {
        load(seed);
    }

    public synchronized void handle(GatewayRequest req, GatewayResponse resp) throws IOException {
        String nsid = req.getParameter("nsid");
        if (req.getParameter("viewAttachment") != null) {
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
            pushNewMessages(nsid, out);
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
            tell(nsid, f);
            int n = f.messages.size(), count = ((Integer)args[1]).intValue();
            return new Serializable[] { Long.valueOf(f.uidValidity), Integer.valueOf(n), Boolean.FALSE,
                                        headers(f, Math.max(1, n - count + 1), n) };
        }
        case Request.FETCH_HEADERS: {
            StoredFolder f = mb.folder((String)args[0]);
            tell(nsid, f);
            return new Serializable[] { Long.valueOf(f.uidValidity),
                                        headers(f, ((Integer)args[1]).intValue(), ((Integer)args[2]).intValue()) };
        }
        case Request.SET_FLAG: {
            StoredMessage s = message(mb.folder((String)args[0]), (Long)args[1]);
            if (s == null)
                throw new IOException("no message " + args[1]);
            byte flag = ((Byte)args[2]).byteValue();
            s.flags = (byte)(((Boolean)args[3]).booleanValue() ? s.flags | flag : s.flags & ~flag);
            return new Serializable[] { Byte.valueOf(s.flags) };
        }
        case Request.COPY_MESSAGE: {
            StoredFolder from = mb.folders.get((String)args[0]), to = mb.folders.get((String)args[2]);
            StoredMessage s = from == null ? null : message(from, (Long)args[1]);
            if (s == null || to == null)
                return new Serializable[] { Integer.valueOf(s == null ? 1 : 2) };
            StoredMessage copy = new StoredMessage();
            copy.flags = s.flags;
            copy.header = s.header;
            copy.body = s.body;
            copy.subject = s.subject;
            copy.date = s.date;
            copy.received = new Date();
            copy.from = s.from;
            copy.to = s.to;
            copy.cc = s.cc;
            copy.parts = s.parts;
            copy.uid = to.nextUid++;
            to.messages.add(copy);
            return new Serializable[] { Integer.valueOf(0) };
        }
        case Request.LOAD_PART: {
            StoredMessage s = message(mb.folder((String)args[0]), (Long)args[1]);
            int part = ((Integer)args[2]).intValue();
            if (s == null || (s.parts == null ? part != 0 : part >= s.parts.size()))
                return new Serializable[] { null };
            return new Serializable[] { s.parts == null ? s.body.getBytes(StandardCharsets.UTF_8) : s.parts.get(part).content };
        }
        case Request.LOAD_HEADER: {
            StoredMessage s = message(mb.folder((String)args[0]), (Long)args[1]);
            return new Serializable[] { s == null ? "" : s.header + "\n" };
        }
        case Request.EXPUNGE: {
            StoredFolder f = mb.folder((String)args[0]);
            Vector<Long> gone = new Vector<Long>();
            for (int i = f.messages.size() - 1; i >= 0; i--) {
                if ((f.messages.get(i).flags & Message.DELETED) != 0)
                    gone.add(0, Long.valueOf(f.messages.remove(i).uid));
            }
            return new Serializable[] { gone };
        }
        case Request.CREATE_FOLDER: {
            String name = (String)args[0];
            if (name.length() == 0 || mb.folders.containsKey(name))
                return new Serializable[] { Boolean.FALSE };
            StoredFolder f = new StoredFolder();
            f.name = name;
            mb.folders.put(name, f);
            return new Serializable[] { Boolean.TRUE };
        }
        case Request.DELETE_FOLDER: {
            String name = (String)args[0];
            if (name.equals("INBOX") || mb.folders.remove(name) == null)
                return new Serializable[] { Boolean.FALSE };
            return new Serializable[] { Boolean.TRUE };
        }
        case Request.RENAME_FOLDER: {
            String name = (String)args[0], newName = (String)args[1];
            if (name.equals("INBOX") || !mb.folders.containsKey(name) || newName.length() == 0
                || mb.folders.containsKey(newName))
                return new Serializable[] { Boolean.FALSE };
            // the folder and the folders under it
            for (String old : new ArrayList<String>(mb.folders.keySet())) {
                if (old.equals(name) || old.startsWith(name + "/")) {
                    StoredFolder f = mb.folders.remove(old);
                    f.name = newName + old.substring(name.length());
                    mb.folders.put(f.name, f);
                    Map<String, Long> known = told.get(nsid);
                    if (known != null && known.containsKey(old))
                        known.put(f.name, known.remove(old));
                }
            }
            return new Serializable[] { Boolean.TRUE };
        }
        case Request.SEARCH: {
            StoredFolder f = mb.folder((String)args[0]);
            SearchCriteria c = (SearchCriteria)args[1];
            Vector<Long> found = new Vector<Long>();
            for (StoredMessage s : f.messages)
                if (matches(s, c))
                    found.add(Long.valueOf(s.uid));
            return new Serializable[] { found };
        }
        default:
            throw new IOException("operation not supported: " + op);
        }
    }

    /** GET ?viewAttachment=yes&folder=F&uid=U&part=P: a part of a message, as its own type. */
    private void viewAttachment(String nsid, GatewayRequest req, GatewayResponse resp) throws IOException {
        Mailbox mb = users.get(loggedIn.get(nsid));
        StoredFolder f = mb == null ? null : mb.folders.get(req.getParameter("folder"));
        StoredMessage s = f == null ? null : message(f, Long.valueOf(req.getParameter("uid")));
        int part = Integer.parseInt(req.getParameter("part"));
        if (s == null || s.parts == null || part >= s.parts.size()) {
            resp.setStatus(404, "Not Found");
            return;
        }
        resp.setContentType(s.parts.get(part).type);
        resp.getOutputStream().write(s.parts.get(part).content);
    }

    private static StoredMessage message(StoredFolder f, Long uid) {
        for (StoredMessage s : f.messages)
            if (s.uid == uid.longValue())
                return s;
        return null;
    }

    /** Whether a message meets every criterion of the find dialog that is given. */
    static boolean matches(StoredMessage s, SearchCriteria c) {
        String body = s.body;
        if (s.parts != null) {
            StringBuilder b = new StringBuilder();
            for (StoredPart p : s.parts)
                if (p.type.equalsIgnoreCase("text/plain"))
                    b.append(new String(p.content, StandardCharsets.UTF_8));
            body = b.toString();
        }
        // look in: 0 subject and body, 1 subject, 2 body
        String text = c.searchIn == 1 ? s.subject : c.searchIn == 2 ? body : s.subject + "\n" + body;
        if (!contains(text, c.text) || !contains(headerValue(s, "to"), c.to) || !contains(headerValue(s, "cc"), c.cc)
            || !contains(headerValue(s, "bcc"), c.bcc) || !contains(headerValue(s, "from"), c.from))
            return false;
        // status: 0 any, 1 new, 2 read, 3 answered, 4 deleted, 5 not deleted
        boolean seen = (s.flags & Message.SEEN) != 0, deleted = (s.flags & Message.DELETED) != 0;
        switch (c.status) {
        case 1: if (seen) return false; break;
        case 2: if (!seen) return false; break;
        case 3: if ((s.flags & Message.ANSWERED) == 0) return false; break;
        case 4: if (!deleted) return false; break;
        case 5: if (deleted) return false; break;
        }
        // dates by the day: 0 the sent date, 1 the received date
        Date d = c.dateRelation == 1 ? s.received : s.date;
        if (c.before != null || c.after != null || c.on != null) {
            if (d == null)
                return false;
            long day = startOfDay(d);
            if ((c.before != null && day >= startOfDay(c.before)) || (c.after != null && day <= startOfDay(c.after))
                || (c.on != null && day != startOfDay(c.on)))
                return false;
        }
        // size in KB: 1 larger than, 2 smaller than
        int size = s.header.length() + 1 + s.body.getBytes(StandardCharsets.UTF_8).length;
        if ((c.sizeRelation == 1 && size <= c.size * 1024) || (c.sizeRelation == 2 && size >= c.size * 1024))
            return false;
        return true;
    }

    private static boolean contains(String text, String part) {
        return part == null || text.toLowerCase(Locale.US).contains(part.toLowerCase(Locale.US));
    }

    private static String headerValue(StoredMessage s, String name) {
        StringBuilder b = new StringBuilder();
        for (String line : s.header.split("\n"))
            if (line.toLowerCase(Locale.US).startsWith(name + ":"))
                b.append(line.substring(name.length() + 1)).append('\n');
        return b.toString();
    }

    private static long startOfDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The client holds the folder's headers: later messages in it are pushed to it. */
    private void tell(String nsid, StoredFolder f) {
        Map<String, Long> known = told.get(nsid);
        if (known == null)
            told.put(nsid, known = new HashMap<String, Long>());
        known.put(f.name, Long.valueOf(f.nextUid - 1));
    }

    /** After the replies: the messages that arrived in the session's folders since, as async NEW_MESSAGES. */
    private void pushNewMessages(String nsid, ObjectOutputStream out) throws IOException {
        Mailbox mb = users.get(loggedIn.get(nsid));
        Map<String, Long> known = told.get(nsid);
        if (mb == null || known == null)
            return;
        for (Map.Entry<String, Long> e : known.entrySet()) {
            StoredFolder f = mb.folders.get(e.getKey());
            if (f == null)
                continue;
            int n = f.messages.size(), first = n;
            while (first > 0 && f.messages.get(first - 1).uid > e.getValue().longValue())
                first--;
            if (first < n) {
                out.writeInt(Request.NEW_MESSAGES);
                out.writeObject(new Serializable[] { new Folder.Ref(f.name, f.uidValidity), headers(f, first + 1, n) });
                e.setValue(Long.valueOf(f.nextUid - 1));
            }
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
        told.remove(nsid);
        tell(nsid, mb.folders.get("INBOX"));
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
            if (s.parts == null) {
                MessagePart text = new MessagePart();
                text.size = body.length;
                m.addPart(text);
            }
            for (int i = 0; s.parts != null && i < s.parts.size(); i++) {
                StoredPart p = s.parts.get(i);
                MessagePart part = new MessagePart();
                if (!p.type.equalsIgnoreCase("text/plain") || p.filename != null) {
                    OtherMessagePart other = new OtherMessagePart();
                    other.filename = p.filename;
                    other.desc = p.desc;
                    other.encoding = p.encoding;
                    other.isAttachment = true;
                    part = other;
                }
                part.mimeType = p.type;
                part.size = p.content.length;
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

    /** Answers the number of recipients reached; the others are added to bad. */
    private int deliver(StoredMessage m, NewMessage msg, StringBuilder bad) {
        // a refused recipient refuses the whole message: it reaches none of them
        List<Mailbox> rcpts = new ArrayList<Mailbox>();
        for (AddressList list : new AddressList[] { msg.to, msg.cc, msg.bcc }) {
            for (Object o : list.addresses) {
                Mailbox rcpt = null;
                for (Mailbox u : users.values())
                    if (u.address.equalsIgnoreCase(((Address)o).address))
                        rcpt = u;
                if (rcpt != null) {
                    rcpts.add(rcpt);
                } else {
                    bad.append(bad.length() > 0 ? "," : "").append(((Address)o).address);
                }
            }
        }
        if (bad.length() > 0)
            return 0;
        for (Mailbox rcpt : rcpts)
            store(rcpt.folders.get("INBOX"), m.copy());
        return rcpts.size();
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
        m.received = new Date();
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
        if (msg.attachments.size() > 0) {
            m.parts = new ArrayList<StoredPart>();
            StoredPart text = new StoredPart();
            text.content = m.body.getBytes(StandardCharsets.UTF_8);
            m.parts.add(text);
        }
        for (Object o : msg.attachments) {
            StoredPart p = new StoredPart();
            if (o instanceof Message) {
                Message a = (Message)o;
                StoredMessage orig = find(sender, a.folder.getName(), a.UID);
                p.type = "message/rfc822";
                p.filename = orig.subject;
                p.content = (orig.header + "\n" + orig.body).getBytes(StandardCharsets.UTF_8);
            } else if (o instanceof FileMessagePart) {
                FileMessagePart a = (FileMessagePart)o;
                p.type = a.mimeType != null ? a.mimeType : "application/octet-stream";
                p.filename = a.filename;
                p.content = a.content;
            } else {
                // a part of a message in the store (the compose window's parts of the original)
                MessagePart a = (MessagePart)o;
                StoredMessage orig = find(sender, a.message.folder.getName(), a.message.UID);
                p.type = a.mimeType;
                p.filename = a instanceof OtherMessagePart ? ((OtherMessagePart)a).filename : orig.subject;
                p.content = orig.parts == null ? orig.body.getBytes(StandardCharsets.UTF_8) : orig.parts.get(a.partNumber).content;
            }
            m.parts.add(p);
        }
        return m;
    }

    private static void store(StoredFolder f, StoredMessage m) {
        m.uid = f.nextUid++;
        f.messages.add(m);
    }

    private static StoredMessage find(Mailbox mb, String folder, long uid) throws IOException {
        StoredMessage m = mb == null ? null : message(mb.folder(folder), Long.valueOf(uid));
        if (m == null)
            throw new IOException("no message " + uid + " in " + folder);
        return m;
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
                    envelope = parseEnvelopeDate(line);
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
            envelope = null;
        } finally {
            r.close();
        }
    }

    private void addMessage(List<String> lines) throws IOException {
        StoredMessage m = new StoredMessage();
        StringBuilder header = new StringBuilder(), body = new StringBuilder();
        String user = null, folder = null, contentType = "";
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
            else if (name.equals("content-type"))
                contentType = value;
            else if (name.equals("status") && value.indexOf('R') != -1)
                m.flags |= Message.SEEN;
            else if (name.equals("x-status"))
                m.flags |= (value.indexOf('A') != -1 ? Message.ANSWERED : 0) | (value.indexOf('D') != -1 ? Message.DELETED : 0);
        }
        for (i++; i < lines.size(); i++)
            body.append(lines.get(i)).append('\n');
        m.header = header.toString();
        m.body = body.toString().replaceAll("\n+$", "\n");
        m.received = envelope != null ? envelope : new Date();
        if (contentType.toLowerCase(Locale.US).startsWith("multipart/"))
            m.parts = parseParts(m.body.split("\n"), param(contentType, "boundary"));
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

    /** The parts between the boundary lines of a multipart body; base64 parts are decoded. */
    private static List<StoredPart> parseParts(String[] body, String boundary) {
        List<StoredPart> parts = new ArrayList<StoredPart>();
        StoredPart p = null;
        StringBuilder content = null;
        boolean inHeader = false;
        for (String line : body) {
            if (line.startsWith("--" + boundary)) {
                if (p != null)
                    partContent(p, content.toString());
                if (line.startsWith("--" + boundary + "--"))
                    break;
                parts.add(p = new StoredPart());
                content = new StringBuilder();
                inHeader = true;
            } else if (p == null) {
                continue;
            } else if (inHeader) {
                if (line.length() == 0) {
                    inHeader = false;
                    continue;
                }
                String name = line.substring(0, Math.max(line.indexOf(':'), 0)).toLowerCase(Locale.US);
                String value = line.substring(line.indexOf(':') + 1).trim();
                if (name.equals("content-type")) {
                    p.type = value.replaceAll(";.*", "").trim();
                    if (p.filename == null)
                        p.filename = param(value, "name");
                } else if (name.equals("content-disposition") && param(value, "filename") != null) {
                    p.filename = param(value, "filename");
                } else if (name.equals("content-description")) {
                    p.desc = value;
                } else if (name.equals("content-transfer-encoding")) {
                    p.encoding = value;
                }
            } else {
                content.append(line).append('\n');
            }
        }
        if (p != null && p.content == null)
            partContent(p, content.toString());
        return parts;
    }

    private static void partContent(StoredPart p, String text) {
        if (p.encoding.equalsIgnoreCase("base64"))
            p.content = Base64.getMimeDecoder().decode(text);
        else
            p.content = text.replaceAll("\n+$", "\n").getBytes(StandardCharsets.UTF_8);
    }

    /** A parameter of a header value (name="value" or name=value), null when absent. */
    private static String param(String value, String name) {
        for (String item : value.split(";")) {
            item = item.trim();
            if (item.toLowerCase(Locale.US).startsWith(name + "="))
                return item.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static Date parseEnvelopeDate(String line) {
        String[] w = line.trim().split("\\s+", 3);
        try {
            return w.length < 3 ? null : new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US).parse(w[2]);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date parseDate(String s) {
        try {
            return new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.portal.netmail.protocol.AddressList;
import com.sun.portal.netmail.protocol.Message;
import com.sun.portal.netmail.protocol.NewMessage;
import com.sun.portal.netmail.protocol.PersonalAddressBook;
import com.sun.portal.netmail.protocol.Request;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

import org.junit.Test;

/** The rules that sending rests on: address lists with aliases, and the store's delivery. */
public class MailAddressTest
{
    @Test
    public void addressListsParseTheirFormsExpandAliasesAndRefuseABadAddress()
    {
        PersonalAddressBook pab = new PersonalAddressBook();
        pab.addressBook.put("team", "bob@example.com,Carol Jones <carol@example.com>");
        AddressList list = new AddressList();
        list.addAddresses("team; dave@example.com (Dave Miller), \"Eve\" <eve@example.org>", pab);
        assertEquals("bob@example.com, carol@example.com (Carol Jones), dave@example.com (Dave Miller), "
                     + "eve@example.org (Eve)", list.formattedList());
        // the compose window removes a recipient by its listed line
        list.removeAddress("Cc carol@example.com (Carol Jones)");
        assertEquals("bob@example.com,dave@example.com,eve@example.org", list.formattedList(false, false));
        try
        {
            list.addAddresses("bad@@example.com", pab);
            fail();
        }
        catch (IllegalArgumentException e)
        {
            assertEquals("bad@@example.com", e.getMessage());
        }
    }

    @Test
    public void theStoreDeliversToEachLocalRecipientAndReturnsTheUnknownOnes() throws Exception
    {
        MailServlet store = new MailServlet(new File("stubs/mail/seed.mbox"));
        NewMessage m = new NewMessage();
        m.to.addAddresses("bob@example.com, nobody@example.com", null);
        m.cc.addAddresses("carol@example.com", null);
        m.subj = "Plans";
        m.body = "See you on Friday.";
        m.log = true;
        assertEquals("nobody@example.com", send(store, m));
        assertEquals("Plans", last(store, "bob", "INBOX").subj);
        assertEquals("Plans", last(store, "carol", "INBOX").subj);
        Message sent = last(store, "alice", "Sent");
        assertEquals("Plans", sent.subj);
        assertEquals(Message.SEEN, sent.flags);

        NewMessage lost = new NewMessage();
        lost.to.addAddresses("nobody@example.com, nobody@example.org", null);
        lost.subj = "Lost";
        lost.log = true;
        assertEquals("nobody@example.com,nobody@example.org", send(store, lost));
        assertEquals("Plans", last(store, "alice", "Sent").subj);
        assertNull(store.deliver("news@example.org", carolOnly()));
        assertEquals("Digest", last(store, "carol", "INBOX").subj);
    }

    private static NewMessage carolOnly()
    {
        NewMessage m = new NewMessage();
        m.to.addAddresses("carol@example.com", null);
        m.subj = "Digest";
        return m;
    }

    private static Object send(MailServlet store, NewMessage m) throws Exception
    {
        store.perform("alice", Request.LOGIN, new Serializable[] { "", Boolean.FALSE });
        return store.perform("alice", Request.SEND_MESSAGE, new Serializable[] { m })[0];
    }

    static Message last(MailServlet store, String user, String folder) throws Exception
    {
        store.perform(user, Request.LOGIN, new Serializable[] { "", Boolean.FALSE });
        Vector headers = (Vector) store.perform(user, Request.OPEN_FOLDER, new Serializable[] { folder, 100 })[3];
        return (Message) headers.lastElement();
    }
}

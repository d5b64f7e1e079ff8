/*
 * Checks how AddressList parses addresses: the separators, alias expansion from a
 * PersonalAddressBook, the name forms, removal by a listed line and refusal of a malformed
 * address.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.portal.netmail.protocol.AddressList;
import com.sun.portal.netmail.protocol.PersonalAddressBook;

import org.junit.Test;

/** The rules that sending rests on: address lists with aliases. */
public class MailAddressTest
{
    @Test
    public void addressListsParseTheirFormsExpandAliasesAndRefuseABadAddress()
    {
        PersonalAddressBook pab = new PersonalAddressBook();
        // The alias "team" holds a bare address and one in the Name <address> form.
        pab.addressBook.put("team", "bob@example.com,Carol Jones <carol@example.com>");
        AddressList list = new AddressList();
        list.addAddresses("team; dave@example.com (Dave Miller), \"Eve\" <eve@example.org>", pab);
        // Every form comes out as address (Name), and the alias is replaced in place by its two
        // entries.
        assertEquals("bob@example.com, carol@example.com (Carol Jones), dave@example.com (Dave Miller), "
                     + "eve@example.org (Eve)", list.formattedList());
        // the compose window removes a recipient by its listed line
        list.removeAddress("Cc carol@example.com (Carol Jones)");
        // formattedList(false, false) gives bare addresses joined by commas, without spaces.
        assertEquals("bob@example.com,dave@example.com,eve@example.org", list.formattedList(false, false));
        try
        {
            list.addAddresses("bad@@example.com", pab);
            fail();
        }
        catch (IllegalArgumentException e)
        {
            // The exception's message is the offending address itself.
            assertEquals("bad@@example.com", e.getMessage());
        }
    }

    @Test
    public void aNameWithACommaStaysOneAddress()
    {
        AddressList list = new AddressList();
        // Commas inside quotes or parentheses belong to the name and do not split addresses.
        list.addAddresses("\"Smith, Bob\" <bob@example.com>, carol@example.com (Jones, Carol)", null);
        assertEquals("bob@example.com (Smith, Bob), carol@example.com (Jones, Carol)", list.formattedList());
    }
}

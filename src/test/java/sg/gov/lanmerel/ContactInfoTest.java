/*
 * Checks ContactInfo's field validators, each of which returns a two-element array: a Y or N
 * verdict, then a reason that is empty when the value passes.
 */
package sg.gov.lanmerel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContactInfoTest {
    private final ContactInfo info = new ContactInfo();

    @Test
    public void emailAddress() {
        // Surrounding spaces are tolerated, so the padded address still passes with an empty
        // reason.
        assertArrayEquals(new String[] {"Y", ""}, info.isEmailAddressValid("feedback", "  jane.tan@mail.example.com "));
        assertEquals("N", info.isEmailAddressValid("feedback", "jane.tan.mail.example.com")[0]);
        assertEquals("N", info.isEmailAddressValid("feedback", ".jane@mail.example.com")[0]);
        assertArrayEquals(new String[] {"N", "no user before '@' char"}, info.isEmailAddressValid("feedback", "@mail.example.com"));
        assertArrayEquals(new String[] {"N", "domain contain consecutive dot char"}, info.isEmailAddressValid("feedback", "jane@mail..example.com"));
        // Null input does not throw; it is refused with the literal reason text "null".
        assertArrayEquals(new String[] {"N", "null"}, info.isEmailAddressValid("feedback", null));
    }

    @Test
    public void contactNumber() {
        assertArrayEquals(new String[] {"Y", ""}, info.isContactNumberValid("feedback", " 61234567 "));
        assertArrayEquals(new String[] {"N", "string length less than 8"}, info.isContactNumberValid("feedback", "6123456"));
        assertArrayEquals(new String[] {"N", "first 3 number is 995"}, info.isContactNumberValid("feedback", "99512345"));
        // The value has 11 characters, so it is not refused for length; the plus sign makes it
        // fail as non-numeric.
        assertArrayEquals(new String[] {"N", "string is not numeric"}, info.isContactNumberValid("feedback", "+6561234567"));
    }
}

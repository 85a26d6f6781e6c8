/*
 * Exercises UinFin.checkUINFIN. Its result pairs a verdict with a kind: Y with UIN for S and T
 * prefixes or FIN for F and G, N for a well-formed number whose check letter is wrong, and X for
 * anything malformed. N and X both come with an empty kind.
 */
package sg.gov.lanmerel;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The ID check behind the concierge's barcode scanner. */
public class UinFinTest {
    private final UinFin check = new UinFin();

    @Test
    public void validNumberOfEachPrefixKind() {
        assertArrayEquals(new String[] {"Y", "UIN"}, check.checkUINFIN("S1234567D"));
        assertArrayEquals(new String[] {"Y", "UIN"}, check.checkUINFIN("T1234567J"));
        assertArrayEquals(new String[] {"Y", "FIN"}, check.checkUINFIN("F1234567N"));
        assertArrayEquals(new String[] {"Y", "FIN"}, check.checkUINFIN("G1234567X"));
    }

    @Test
    public void wrongCheckLetterIsRefused() {
        assertArrayEquals(new String[] {"N", ""}, check.checkUINFIN("S1234567A"));
        // G1234567N carries the letter that is valid for F1234567N, so the expected check letter
        // depends on the prefix as well as the digits.
        assertArrayEquals(new String[] {"N", ""}, check.checkUINFIN("G1234567N"));
    }

    @Test
    public void malformedValueIsRefused() {
        assertArrayEquals(new String[] {"X", ""}, check.checkUINFIN(""));
        assertArrayEquals(new String[] {"X", ""}, check.checkUINFIN("A1234567D"));
        assertArrayEquals(new String[] {"X", ""}, check.checkUINFIN("S12A4567D"));
        // A digit in the last place counts as malformed, not as a wrong check letter.
        assertArrayEquals(new String[] {"X", ""}, check.checkUINFIN("S12345678"));
    }
}

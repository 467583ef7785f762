/*
 * Checks that BACInfo, given two input lines with look-alike letters in digit fields, returns the
 * document number and both dates as digits.
 */
package kg.infocom.eid.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BACInfoTest {

    @Test
    public void lettersMisreadForDigitsAreMappedBack() {
        BACInfo bac = new BACInfo("IDKGZIO1234S67<<<<<<<<<<<<<<<", "9OO315lM28123I9KGZ<<<<<<<<<<<6");
        assertEquals("ID1234567", bac.getDocNo());
        assertEquals("900315", bac.getBirthdate());
        assertEquals("281231", bac.getExpiredate());
    }
}

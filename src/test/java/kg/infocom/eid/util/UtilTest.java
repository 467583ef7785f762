/*
 * Checks Util's input tests: isDate accepts only six digits that form a real day in yyMMdd, and
 * isNumeric accepts only a non-empty string of digits.
 */
package kg.infocom.eid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {

    @Test
    public void isDateTakesOnlyRealDaysInYyMMdd() {
        assertTrue(Util.isDate("900315"));
        // For 29 February to pass in year 00, isDate must treat that year as a leap year.
        assertTrue(Util.isDate("000229"));
        assertFalse(Util.isDate("900230"));
        assertFalse(Util.isDate("901315"));
        assertFalse(Util.isDate("9O0315"));
        assertFalse(Util.isDate("90031"));
        assertFalse(Util.isDate("9003150"));
    }

    @Test
    public void isNumericTakesDigitsOnly() {
        assertTrue(Util.isNumeric("0123"));
        assertFalse(Util.isNumeric("12a4"));
        assertFalse(Util.isNumeric(" 123"));
        assertFalse(Util.isNumeric(""));
    }
}

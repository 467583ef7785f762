/*
 * Holds a person's identity record, built either from separate values or by slicing one
 * fixed-layout byte array into fields. Each text field is read from a fixed offset and length,
 * decoded as UTF-8 and trimmed. The getters return stored values directly, except that CLC and
 * Venid are shown as hex text and SEX as a Russian word.
 */
package kg.infocom.eid.model;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CIF {
    /**
     * Index 0 is used only for 'F'; index 1 covers every other SEX value.
     */
    private String[] SEX_STRING = {"Женский", "Мужской"};
    private byte CLC;
    private byte Venid;
    private String CSNenid;
    private String ENGNAMEs;
    private String KGZNAMEs;
    private String ENGNAMEg;
    private String KGZNAMEg;
    private String NAMEp;
    private char SEX;
    private String DATEb;
    private String PLACEb;
    private String ETHNO;
    private String PIN;
    private String DATEi;
    private String CODEi;
    private String DATEe;

    public CIF() {
    }

    public CIF(
            byte CLC,
            byte Venid,
            String CSNenid,
            String ENGNAMEs,
            String KGZNAMEs,
            String ENGNAMEg,
            String KGZNAMEg,
            String NAMEp,
            char SEX,
            String DATEb,
            String PLACEb,
            String ETHNO,
            String PIN,
            String DATEi,
            String CODEi,
            String DATEe) {
        this.CLC = CLC;
        this.Venid = Venid;
        this.CSNenid = CSNenid;
        this.ENGNAMEs = ENGNAMEs;
        this.KGZNAMEs = KGZNAMEs;
        this.ENGNAMEg = ENGNAMEg;
        this.KGZNAMEg = KGZNAMEg;
        this.NAMEp = NAMEp;
        this.SEX = SEX;
        this.DATEb = DATEb;
        this.PLACEb = PLACEb;
        this.ETHNO = ETHNO;
        this.PIN = PIN;
        this.DATEi = DATEi;
        this.CODEi = CODEi;
        this.DATEe = DATEe;
    }

    /**
     * The last field ends at byte 1026 (1008 + 18), so data needs at least 1026 bytes or the
     * String constructor throws IndexOutOfBoundsException. Offsets count bytes, so a 100-byte
     * field may hold fewer than 100 Cyrillic characters. trim() strips spaces and NUL padding,
     * since it removes every character up to U+0020. UTF-8 is a charset every Java platform must
     * support, so the catch block only satisfies the checked exception.
     */
    public CIF(final byte[] data) {
        try {
            this.CLC = data[0];                                             // 1 byte
            this.Venid = data[1];                                           // 1 byte
            this.CSNenid = new String(data, 2, 9, "UTF-8").trim();          // 9 bytes
            this.ENGNAMEs = new String(data, 11, 50, "UTF-8").trim();       // 50 bytes
            this.KGZNAMEs = new String(data, 61, 100, "UTF-8").trim();      // 100 bytes
            this.ENGNAMEg = new String(data, 161, 50, "UTF-8").trim();      // 50 bytes
            this.KGZNAMEg = new String(data, 211, 100, "UTF-8").trim();     // 100 bytes
            this.NAMEp = new String(data, 311, 100, "UTF-8").trim();        // 100 bytes
            // Trimming first means a blank or NUL byte leaves an empty string, and charAt(0) then
            // throws StringIndexOutOfBoundsException.
            this.SEX = new String(data, 411, 1, "UTF-8").trim().charAt(0);  // 1 byte
            this.DATEb = new String(data, 412, 10, "UTF-8").trim();         // 10 bytes
            this.PLACEb = new String(data, 422, 500, "UTF-8").trim();       // 500 bytes
            this.ETHNO = new String(data, 922, 50, "UTF-8").trim();         // 50 bytes
            this.PIN = new String(data, 972, 14, "UTF-8").trim();           // 14 bytes
            this.DATEi = new String(data, 986, 10, "UTF-8").trim();         // 10 bytes
            this.CODEi = new String(data, 996, 12, "UTF-8").trim();         // 12 bytes
            this.DATEe = new String(data, 1008, 18, "UTF-8").trim();        // 18 bytes
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(CIF.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The byte is widened with sign extension, so 0x1A gives "1a" but 0x80 gives "ffffff80".
     */
    public String getCLC() {
        return Integer.toHexString(CLC);
    }

    public void setCLC(byte CLC) {
        this.CLC = CLC;
    }

    /**
     * Same sign extension as getCLC: values from 0x80 upward come out as eight hex digits.
     */
    public String getVenid() {
        return Integer.toHexString(Venid);
    }

    public void setVenid(byte Venid) {
        this.Venid = Venid;
    }

    public String getCSNenid() {
        return CSNenid;
    }

    public void setCSNenid(String CSNenid) {
        this.CSNenid = CSNenid;
    }

    public String getENGNAMEs() {
        return ENGNAMEs;
    }

    public void setENGNAMEs(String ENGNAMEs) {
        this.ENGNAMEs = ENGNAMEs;
    }

    public String getKGZNAMEs() {
        return KGZNAMEs;
    }

    public void setKGZNAMEs(String KGZNAMEs) {
        this.KGZNAMEs = KGZNAMEs;
    }

    public String getENGNAMEg() {
        return ENGNAMEg;
    }

    public void setENGNAMEg(String ENGNAMEg) {
        this.ENGNAMEg = ENGNAMEg;
    }

    public String getKGZNAMEg() {
        return KGZNAMEg;
    }

    public void setKGZNAMEg(String KGZNAMEg) {
        this.KGZNAMEg = KGZNAMEg;
    }

    public String getNAMEp() {
        return NAMEp;
    }

    public void setNAMEp(String NAMEp) {
        this.NAMEp = NAMEp;
    }

    /**
     * Any value other than 'F' maps to the second entry, including the '\0' left by the
     * no-argument constructor.
     */
    public String getSEX() {
        return SEX == 'F' ? SEX_STRING[0] : SEX_STRING[1];
    }

    public void setSEX(char SEX) {
        this.SEX = SEX;
    }

    public String getDATEb() {
        return DATEb;
    }

    public void setDATEb(String DATEb) {
        this.DATEb = DATEb;
    }

    public String getPLACEb() {
        return PLACEb;
    }

    public void setPLACEb(String PLACEb) {
        this.PLACEb = PLACEb;
    }

    public String getETHNO() {
        return ETHNO;
    }

    public void setETHNO(String ETHNO) {
        this.ETHNO = ETHNO;
    }

    public String getPIN() {
        return PIN;
    }

    public void setPIN(String PIN) {
        this.PIN = PIN;
    }

    public String getDATEi() {
        return DATEi;
    }

    public void setDATEi(String DATEi) {
        this.DATEi = DATEi;
    }

    public String getCODEi() {
        return CODEi;
    }

    public void setCODEi(String CODEi) {
        this.CODEi = CODEi;
    }

    public String getDATEe() {
        return DATEe;
    }

    public void setDATEe(String DATEe) {
        this.DATEe = DATEe;
    }

    /**
     * Shows SEX twice: as the word from getSEX and as the raw character.
     */
    @Override
    public String toString() {
        return "CIF{" +
                "SEX_STRING=" + getSEX() +
                ", CLC=" + getCLC() +
                ", Venid=" + getVenid() +
                ", CSNenid=" + CSNenid +
                ", ENGNAMEs=" + ENGNAMEs +
                ", KGZNAMEs=" + KGZNAMEs +
                ", ENGNAMEg=" + ENGNAMEg +
                ", KGZNAMEg=" + KGZNAMEg +
                ", NAMEp=" + NAMEp +
                ", SEX=" + SEX +
                ", DATEb=" + DATEb +
                ", PLACEb=" + PLACEb +
                ", ETHNO=" + ETHNO +
                ", PIN=" + PIN +
                ", DATEi=" + DATEi +
                ", CODEi=" + CODEi +
                ", DATEe=" + DATEe +
                '}';
    }
}

/*
 * Derives the document number, birth date and expiry date from two text lines, fixing letters that
 * were misread in place of digits. Each value is cleaned once in the constructor and then only
 * read through getters. Being Serializable, an instance can be passed whole between components.
 */
package kg.infocom.eid.model;

import java.io.Serializable;

import kg.infocom.eid.util.Util;

public class BACInfo implements Serializable {

    private String docNo;
    private String birthdate;
    private String expiredate;

    /**
     * Both arguments need at least 14 characters, or substring throws. docNo is line1[5..14),
     * birthdate line2[0..6), expiredate line2[8..14).
     */
    public BACInfo(String line1, String line2) {
        //A -> 4, T -> 1, I -> 1, Z -> 2, S -> 5, O -> 0, C -> 0.
        this.docNo = formatDocNo(line1.substring(5, 14));
        this.birthdate = formatDate(line2.substring(0, 6));
        this.expiredate = formatDate(line2.substring(8, 14));
    }

    /**
     * Applies the same letter-to-digit mapping to every character, so letters that belong in the
     * value, such as the leading 'I', have to be put back by the caller.
     */
    private String changeCommonSymbols(String str) {
        String changedSymbolsStr = str.replace('A', '4');
        changedSymbolsStr = changedSymbolsStr.replace('T', '1');
        changedSymbolsStr = changedSymbolsStr.replace('I', '1');
        changedSymbolsStr = changedSymbolsStr.replace('Z', '2');
        changedSymbolsStr = changedSymbolsStr.replace('S', '5');
        changedSymbolsStr = changedSymbolsStr.replace('O', '0');
        changedSymbolsStr = changedSymbolsStr.replace('C', '0');
        return changedSymbolsStr;
    }

    /**
     * The input is always 9 characters. Example: "IO0123456" maps to "100123456", the leading '1'
     * becomes "I00123456", and the '0' in second place turns it into "ID0123456".
     */
    private String formatDocNo(String str) {
        String docNo = changeCommonSymbols(str);

        if (docNo.charAt(0) == '1') {
            docNo = "I" + docNo.substring(1);
        }

        if (docNo.charAt(1) == '0') {
            docNo = "ID" + docNo.substring(2);
        }

        // Replacing "M" with "D1" adds one character, so the cut to 9 characters trims the result
        // back to its fixed length.
        docNo = docNo.replace("M", "D1");
        docNo = docNo.substring(0,9);
        return docNo.trim();
    }

    /**
     * Letters are mapped only when Util.isNumeric rejects the text, so "9OO1O1" becomes "900101".
     */
    private String formatDate(String str) {
        boolean numeric = Util.isNumeric(str);
        if (!numeric) {
            str = str.trim();
            str = changeCommonSymbols(str);
        }
        return str.trim();
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getExpiredate() {
        return expiredate;
    }

    public String getDocNo() {
        return docNo;
    }

    @Override
    public String toString() {
        return "BACInfo{" +
                "docNo='" + docNo + '\'' +
                ", birthdate='" + birthdate + '\'' +
                ", expiredate='" + expiredate + '\'' +
                '}';
    }
}

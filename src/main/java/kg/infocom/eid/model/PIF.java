/*
 * Holds a person's address record plus three coded attributes: marital status, military duty and
 * education. The byte-array constructor slices 564 bytes of fixed-width UTF-8 fields and stores
 * them through the setters. The single-digit codes keep the raw digit, and their getters turn it
 * into a Russian label from a lookup array. Setters for those codes replace out-of-range digits
 * with "0", so the getters stay inside the arrays.
 */
package kg.infocom.eid.model;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PIF {

    /**
     * Each getter uses the stored digit as an index here, so a code's limit in its setter must
     * equal its array length: 4, 4 and 8.
     */
    private String[] STAT_STRING = {"Состоит в браке", "Не состоит в браке", "Разведен(а)", "Вдовец/Вдова"};
    private String[] DUTY_STRING = {"Невоеннообязаный", "Военнослужащий", "Военообязаный", "В запасе/В отставке"};
    private String[] EDUC_STRING = {"Без образования", "Начальное", "Неполное среднее", "Среднее", "Среднее специальное", "Незаконченное высшее", "Высшее", "Ученная степень"};
    private String ADDR;
    private String COUN;
    private String REG;
    private String DIS;
    private String AREA;
    private String SUB;
    private String STR;
    private String REAL;
    private String APART;
    private String STAT;
    private String DUTY;
    private String EDUC;

    public PIF() {

    }

    public PIF(
            String ADDR,
            String COUN,
            String REG,
            String DIS,
            String AREA,
            String SUB,
            String STR,
            String REAL,
            String APART,
            String STAT,
            String DUTY,
            String EDUC) {
        this.ADDR = ADDR;
        this.COUN = COUN;
        this.REG = REG;
        this.DIS = DIS;
        this.AREA = AREA;
        this.SUB = SUB;
        this.STR = STR;
        this.REAL = REAL;
        this.APART = APART;
        this.STAT = STAT;
        this.DUTY = DUTY;
        this.EDUC = EDUC;
    }

    /**
     * The last byte read is at offset 563, so data needs at least 564 bytes. The address fields
     * are trimmed of padding. The three one-byte codes are not trimmed, so a space or NUL there
     * reaches Integer.parseInt and throws NumberFormatException, which this catch does not handle.
     */
    public PIF(final byte[] data) {
        try {
            this.setADDR(new String(data, 0, 500, "UTF-8").trim());
            this.setCOUN(new String(data, 500, 7, "UTF-8").trim());
            this.setREG(new String(data, 507, 7, "UTF-8").trim());
            this.setDIS(new String(data, 514, 7, "UTF-8").trim());
            this.setAREA(new String(data, 521, 7, "UTF-8").trim());
            this.setSUB(new String(data, 528, 7, "UTF-8").trim());
            this.setSTR(new String(data, 535, 8, "UTF-8").trim());
            this.setREAL(new String(data, 543, 9, "UTF-8").trim());
            this.setAPART(new String(data, 552, 9, "UTF-8").trim());
            this.setSTAT(new String(data, 561, 1, "UTF-8"));
            this.setDUTY(new String(data, 562, 1, "UTF-8"));
            this.setEDUC(new String(data, 563, 1, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(PIF.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String[] getSTAT_STRING() {
        return STAT_STRING;
    }

    /**
     * getSTAT indexes whatever array is set here, so a replacement must have at least as many
     * entries as setSTAT allows (4).
     */
    public void setSTAT_STRING(String[] STAT_STRING) {
        this.STAT_STRING = STAT_STRING;
    }

    public String[] getDUTY_STRING() {
        return DUTY_STRING;
    }

    public void setDUTY_STRING(String[] DUTY_STRING) {
        this.DUTY_STRING = DUTY_STRING;
    }

    public String[] getEDUC_STRING() {
        return EDUC_STRING;
    }

    public void setEDUC_STRING(String[] EDUC_STRING) {
        this.EDUC_STRING = EDUC_STRING;
    }

    public String getADDR() {
        return ADDR;
    }

    public void setADDR(String ADDR) {
        this.ADDR = ADDR;
    }

    public String getCOUN() {
        return COUN;
    }

    public void setCOUN(String COUN) {
        this.COUN = COUN;
    }

    public String getREG() {
        return REG;
    }

    public void setREG(String REG) {
        this.REG = REG;
    }

    public String getDIS() {
        return DIS;
    }

    public void setDIS(String DIS) {
        this.DIS = DIS;
    }

    public String getAREA() {
        return AREA;
    }

    public void setAREA(String AREA) {
        this.AREA = AREA;
    }

    public String getSUB() {
        return SUB;
    }

    public void setSUB(String SUB) {
        this.SUB = SUB;
    }

    public String getSTR() {
        return STR;
    }

    public void setSTR(String STR) {
        this.STR = STR;
    }

    public String getREAL() {
        return REAL;
    }

    public void setREAL(String REAL) {
        this.REAL = REAL;
    }

    public String getAPART() {
        return APART;
    }

    public void setAPART(String APART) {
        this.APART = APART;
    }

    /**
     * With the no-argument constructor STAT stays null, and Integer.parseInt(null) throws
     * NumberFormatException.
     */
    public String getSTAT() {
        return STAT_STRING[Integer.parseInt(STAT)];
    }

    /**
     * Example: "2" is kept, while "7" is stored as "0", so getSTAT then returns the first label. A
     * non-numeric string throws before anything is stored.
     */
    public void setSTAT(String STAT) {
        if (Integer.parseInt(STAT) < 4) {
            this.STAT = STAT;
        } else {
            this.STAT = "0";
        }
    }

    public String getDUTY() {
        return DUTY_STRING[Integer.parseInt(DUTY)];
    }

    /**
     * Same rule as setSTAT: digits from 4 upward are stored as "0".
     */
    public void setDUTY(String DUTY) {
        if (Integer.parseInt(DUTY) < 4) {
            this.DUTY = DUTY;
        } else {
            this.DUTY = "0";
        }
    }

    public String getEDUC() {
        return EDUC_STRING[Integer.parseInt(EDUC)];
    }

    /**
     * The limit is 8 to match the eight entries in EDUC_STRING, so "9" becomes "0" and getEDUC
     * returns the first label.
     */
    public void setEDUC(String EDUC) {
        if (Integer.parseInt(EDUC) < 8) {
            this.EDUC = EDUC;
        } else {
            this.EDUC = "0";
        }
    }
}

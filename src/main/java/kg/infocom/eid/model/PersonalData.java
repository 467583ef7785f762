/*
 * Holds what was read from the card: an MRZInfo given through setMRZInfo and a decoded face
 * Bitmap. Every text getter reads straight from the MRZInfo, so setMRZInfo must be called before
 * any of them, or they throw NullPointerException. The face is set separately and may stay null.
 */
package kg.infocom.eid.model;

import android.graphics.Bitmap;

import net.sf.scuba.data.Country;

import org.jmrtd.lds.MRZInfo;

/**
 * The holder's data read from the card: DG1's MRZ and the face image from DG2.
 */
public class PersonalData {

    private MRZInfo mrzInfo;
    private Bitmap encodedFace;

    public void setMRZInfo(MRZInfo mrzInfo) {
        this.mrzInfo = mrzInfo;
    }

    public Bitmap getEncodedFace() {
        return encodedFace;
    }

    public void setEncodedFace(Bitmap encodedFace) {
        this.encodedFace = encodedFace;
    }

    public String getPrimaryIdentifier() {
        return mrzInfo.getPrimaryIdentifier();
    }

    public String getSecondaryIdentifier() {
        return mrzInfo.getSecondaryIdentifier();
    }

    public String getGender() {
        // Shows the Gender value's toString form, not a localised word.
        return mrzInfo.getGender().toString();
    }

    /**
     * The country's name for the MRZ nationality code, e.g. "Kyrgyzstan" for KGZ.
     */
    public String getNationality() {
        return Country.getInstance(mrzInfo.getNationality()).getName();
    }

    public String getNationalityAlpha3code() {
        return mrzInfo.getNationality();
    }

    public String getDateOfBirth() {
        // Returns the date in the MRZ's six-digit yyMMdd form, with no reformatting done here.
        return mrzInfo.getDateOfBirth();
    }

    public String getDateOfExpire() {
        return mrzInfo.getDateOfExpiry();
    }

    public String getDocumentNumber() {
        return mrzInfo.getDocumentNumber();
    }

    public String getPersonalNumber() {
        return mrzInfo.getPersonalNumber();
    }
}

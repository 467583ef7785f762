/*
 * Pairs an optional byte payload with two status words, sw1 and sw2. The constructor sets only the
 * status words; data stays null until setData is called.
 */
package kg.infocom.eid.model;

public class ByteResponse {

    private byte[] data;
    private short sw1;
    private short sw2;

    public ByteResponse(short sw1, short sw2) {
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public short getSw1() {
        return sw1;
    }

    public void setSw1(short sw1) {
        this.sw1 = sw1;
    }

    public short getSw2() {
        return sw2;
    }

    public void setSw2(short sw2) {
        this.sw2 = sw2;
    }
}

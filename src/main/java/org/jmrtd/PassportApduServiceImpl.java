/*
 * Adds card-specific commands on top of PassportApduService. sendBinary sends VERIFY with a PIN
 * and, on 90 00, selects EF 0111 and reads it in 256-byte chunks. sendReadBinary(wrapper, length)
 * selects EF 0112 and reads it the same way. The override reads le bytes at an offset. Every
 * command goes through the private transmit. It wraps and unwraps the APDU when a wrapper is given
 * and counts each wrapped exchange in plainAPDUCount. readFile rewrites the static read template
 * for each chunk.
 */
package org.jmrtd;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.logging.Logger;

import kg.infocom.eid.model.ByteResponse;

import net.sf.scuba.smartcards.APDUWrapper;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;
import net.sf.scuba.util.Hex;

public class PassportApduServiceImpl extends PassportApduService implements Serializable {

    private static final Logger LOGGER = Logger.getLogger("org.jmrtd");
    /**
     * VERIFY header. The Lc of 0x10 declares 16 data bytes, so with the 12-byte padding it matches
     * only a 4-byte PIN (4 + 12 = 16).
     */
    private static byte[] verifyHeader = {0x00, 0x20, 0x00, 0x01, 0x10};
    private static byte[] padding = {(byte)0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * SELECT of file 01 12 with P1 02 and P2 0C, meaning no response data is asked for; ef11 below
     * differs only in the last byte.
     */
    private static byte[] ef12 = {0x00, (byte)0xa4, 0x02, 0x0c, 0x02, 0x01, 0x12};
    private static byte[] ef11 = {0x00, (byte)0xa4, 0x02, 0x0c, 0x02, 0x01, 0x11};
    /**
     * READ BINARY template with Le 00, which means 256 in a short APDU. readFile overwrites P1
     * (index 2) with the chunk index.
     */
    private static byte[] read = {0x00, (byte)0xb0, 0x01, 0x00, 0x00};
    /**
     * Only incremented for exchanges made with a non-null wrapper.
     */
    private int plainAPDUCount = 0;

    public PassportApduServiceImpl(CardService service) throws CardServiceException {
        super(service);
    }

    /**
     * Returns null if the VERIFY transmit throws. The status words in the result are VERIFY's;
     * a failed SELECT or READ after it throws CardServiceException.
     */
    public synchronized ByteResponse sendBinary(APDUWrapper wrapper, int length, byte[] pin)
            throws CardServiceException, UnsupportedEncodingException {
        // Stays null if the VERIFY transmit throws, and null is then returned.
        ByteResponse result = null;
        short sw1 = 0;
        short sw2 = 0;
        CommandAPDU verifyCapdu = new CommandAPDU(concat(verifyHeader, pin, padding));
        try {
            ResponseAPDU verifyRapdu = transmit(wrapper, verifyCapdu);
            sw1 = (short) verifyRapdu.getSW1();
            sw2 = (short) verifyRapdu.getSW2();
            result = new ByteResponse(sw1, sw2);
        } catch (CardServiceException cse) {
            sw1 = (short) cse.getSW();
            sw2 = 0;
        }
        // Only the exact status 90 00 counts as a successful VERIFY.
        if (sw1 == 0x90 && sw2 == 0x00) {
            // Select EF 0111 and read its content in 256-byte chunks. The 1200 bytes hold chunks
            // 0-3 whole plus 176 bytes of chunk 4 (1024 + 176 = 1200); anything past that is dropped.
            result.setData(readFile(wrapper, ef11, length, 1200));
        }
        return result;
    }

    /**
     * Selects a file and reads length 256-byte chunks of it into size bytes. Throws
     * CardServiceException when the SELECT or one of the chunk reads fails.
     */
    private byte[] readFile(APDUWrapper wrapper, byte[] select, int length, int size)
            throws CardServiceException {
        CommandAPDU selectCapdu = new CommandAPDU(select);
        ResponseAPDU selectRapdu = transmit(wrapper, selectCapdu);
        checkStatusWordAfterFileOperation(selectCapdu, selectRapdu);
        // Chunks reaching past size are cut off or skipped by copyChunk.
        byte[] data = new byte[size];
        for (int i = 0; i < length; i++) {
            // With P2 fixed at 00, P1 = i makes the offset i * 256; for example i = 2 reads from
            // offset 512.
            read[2] = (byte) i;
            CommandAPDU readCapdu = new CommandAPDU(read);
            ResponseAPDU readRapdu = transmit(wrapper, readCapdu);
            checkStatusWordAfterFileOperation(readCapdu, readRapdu);
            copyChunk(readRapdu.getData(), data, i * 256);
        }
        return data;
    }

    private static void copyChunk(byte[] chunk, byte[] data, int offset) {
        // A null chunk or an offset at or past the end copies nothing. With size 600, chunk 3
        // starts at 768 and is skipped.
        if (chunk == null || offset < 0 || offset >= data.length) {
            return;
        }
        // With size 600 and offset 512, a 256-byte chunk copies min(256, 88) = 88 bytes.
        int count = Math.min(chunk.length, data.length - offset);
        System.arraycopy(chunk, 0, data, offset, count);
    }

    /**
     * Sums the lengths first, then copies the arrays in argument order; for VERIFY that is 5 + 4 +
     * 12 = 21 bytes.
     */
    private byte[] concat(byte[] ... args) {
        int fullLength = 0;
        for (byte[] newData : args)
            fullLength += newData.length;
        byte[] result = new byte[fullLength];
        int start = 0;
        for (byte[] newData : args) {
            for (byte data : newData) {
                result[start] = data;
                start++;
            }
        }
        return result;
    }

    /**
     * Throws CardServiceException when the SELECT or one of the chunk reads fails.
     */
    public synchronized byte[] sendReadBinary(APDUWrapper wrapper, int length)
            throws CardServiceException, UnsupportedEncodingException {
        // Chunks 0 and 1 fill 512 bytes and 88 bytes of chunk 2 complete the 600.
        byte[] data = readFile(wrapper, ef12, length, 600);
        printArray(data);
        return data;
    }

    /**
     * Prints only the length of the UTF-8 decoded string, not the bytes themselves.
     */
    private void printArray(byte[] array) throws UnsupportedEncodingException {
        System.out.println("Print array");
        String s = new String(array, "UTF-8");
        System.out.println("\n" + s.length());
        System.out.println("\nPrint array");
    }

    /**
     * Reads le bytes from offset with a short READ BINARY; isExtendedLength is not used. Returns
     * null when le is 0 or no response arrived.
     */
    @Override
    public synchronized byte[] sendReadBinary(APDUWrapper wrapper, int offset, int le, boolean isExtendedLength)
            throws CardServiceException {
        byte[] rapduBytes = null;
        ResponseAPDU rapdu = null;
        short sw = 0;
        // With le 0 nothing is sent and null is returned.
        if (le != 0) {
            // Splits the offset into P1 (high byte) and P2 (low byte); offset 0x0123 gives P1 0x01
            // and P2 0x23.
            CommandAPDU capdu = new CommandAPDU(0x00, 0xB0, (offset >> 8) & 0xFF, offset & 0xFF, le);
            try {
                rapdu = transmit(wrapper, capdu);
                sw = (short) rapdu.getSW();
            } catch (CardServiceException cse) {
                sw = (short) cse.getSW();
            }
            if (rapdu != null) {
                rapduBytes = rapdu.getData();
            }
            // A missing or empty response is logged and returned as is, with no status-word check.
            if (rapduBytes == null || rapduBytes.length == 0) {
                LOGGER.warning("DEBUG: rapduBytes = " + Arrays.toString(rapduBytes) + ", le = " + le + ", sw = " + Integer.toHexString(sw));
            } else {
                /* NOTE: throws exceptions based on status bytes of the RAPDU */
                checkStatusWordAfterFileOperation(capdu, rapdu);
            }
        }
        return rapduBytes;
    }

    private static void checkStatusWordAfterFileOperation(CommandAPDU capdu, ResponseAPDU rapdu) throws CardServiceException {
        // The word is cast to short, so 0x9000 is negative; the cases are cast the same way so
        // they still match.
        short sw = (short) rapdu.getSW();
        String commandResponseMessage = "CAPDU = " + Hex.bytesToHexString(capdu.getBytes()) + ", RAPDU = " + Hex.bytesToHexString(rapdu.getBytes());
        switch(sw) {
            case (short) 0x9000:
                return;
            case (short) 0x6A82:
                throw new CardServiceException("File not found, " + commandResponseMessage, sw);
            // 6982, 6985 and 6986 are the ISO 7816 codes for security status not satisfied,
            // conditions of use not satisfied and command not allowed.
            case (short) 0x6982:
            case (short) 0x6985:
            case (short) 0x6986:
                throw new CardServiceException("Access to file denied, " + commandResponseMessage, sw);
            default:
                throw new CardServiceException("Error occured, " + commandResponseMessage, sw);
        }
    }

    private ResponseAPDU transmit(APDUWrapper wrapper, CommandAPDU capdu) throws CardServiceException {
        CommandAPDU plainCapdu = capdu;
        // The inherited transmit sends the wrapped command when a wrapper is present, otherwise
        // the plain one.
        ResponseAPDU rapdu = transmit(wrapper != null ? wrapper.wrap(capdu) : capdu);
        short sw = (short) rapdu.getSW();
        if (wrapper != null) {
            try {
                // A 2-byte response holds only a status word and no secure-messaging data to
                // unwrap, so it is treated as a failure.
                if (rapdu.getBytes().length == 2) {
                    throw new CardServiceException("Exception during transmission of wrapped APDU\n" + "C=" + Hex.bytesToHexString(plainCapdu.getBytes()), sw);
                }
                rapdu = wrapper.unwrap(rapdu, rapdu.getBytes().length);
            } catch (Exception e) {
                if (e instanceof CardServiceException) {
                    throw (CardServiceException) e; // don't wrap CardServiceExceptions inside CardServiceExceptions
                } else {
                    throw new CardServiceException("Exception during transmission of wrapped APDU\n" + "C=" + Hex.bytesToHexString(plainCapdu.getBytes()) + "\n" + e.getMessage(), sw);
                }
            } finally {
                // Runs on success and failure alike. Listeners get the plain command and whatever
                // rapdu holds then, which is still the wrapped response if unwrapping failed.
                notifyExchangedPlainTextAPDU(++plainAPDUCount, plainCapdu, rapdu);
            }
        }
        return rapdu;
    }
}

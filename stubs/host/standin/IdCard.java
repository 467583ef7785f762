/*
 * Stand-in for the ID card, a device that these machines lack. It computes its answers to the
 * APDUs the app sends from the values it is given: the holder's MRZ data (DG1), a face JPEG (DG2),
 * the bytes of files 0111 (CIF) and 0112 (PIF), null for a card without that file, and a 4-digit PIN
 * with a try counter.
 * It answers SELECT (applet and file), READ BINARY, GET CHALLENGE and MUTUAL AUTHENTICATE (BAC with
 * keys from the MRZ values), VERIFY of the PIN, and runs 3DES secure messaging after BAC. DG1 and
 * DG2 are read only under secure messaging, 0111 only after the right PIN; a plain APDU during the
 * secure session is answered in plain and leaves the session as it is.
 * A test or a run taps it with activity.onNewIntent(card.tap()) and ShadowIdCardIsoDep as shadow.
 */
package standin;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import net.sf.scuba.smartcards.CommandAPDU;

import org.jmrtd.Util;
import org.jmrtd.lds.DG1File;
import org.jmrtd.lds.DG2File;
import org.jmrtd.lds.FaceImageInfo;
import org.jmrtd.lds.FaceInfo;
import org.jmrtd.lds.MRZInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class IdCard {

    private static final byte[] APPLET = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
    private static final int DG1 = 0x0101, DG2 = 0x0102, CIF = 0x0111, PIF = 0x0112;
    private static final int ISO_DEP = 3; // android.nfc.tech.TagTechnology.ISO_DEP, hidden
    private static final Provider CRYPTO = new BouncyCastleProvider();

    private final Map<Integer, byte[]> files = new HashMap<>();
    private final byte[] pin;
    private final int maxTries;
    private final SecretKey kEnc, kMac;
    private final SecureRandom random = new SecureRandom();

    private int tries;
    private boolean pinVerified;
    private Integer selected;
    private byte[] rndIcc;
    private SecretKey ksEnc, ksMac;
    private long ssc;

    public IdCard(MRZInfo mrz, byte[] faceJpeg, byte[] cif, byte[] pif, String pin, int tries)
            throws Exception {
        BufferedImage face = ImageIO.read(new ByteArrayInputStream(faceJpeg));
        FaceImageInfo image = new FaceImageInfo(mrz.getGender(), FaceImageInfo.EyeColor.UNSPECIFIED,
                FaceImageInfo.HAIR_COLOR_UNSPECIFIED, 0, 0, new int[3], new int[3],
                FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL, FaceImageInfo.IMAGE_COLOR_SPACE_RGB24, 0, 0, 0,
                new FaceImageInfo.FeaturePoint[0], face.getWidth(), face.getHeight(),
                new ByteArrayInputStream(faceJpeg), faceJpeg.length, FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
        files.put(DG1, new DG1File(mrz).getEncoded());
        files.put(DG2, new DG2File(Arrays.asList(new FaceInfo(Arrays.asList(image)))).getEncoded());
        files.put(CIF, cif);
        files.put(PIF, pif);
        this.pin = pin.getBytes("US-ASCII");
        this.maxTries = tries;
        this.tries = tries;
        byte[] seed = Util.computeKeySeedForBAC(mrz.getDocumentNumber(), mrz.getDateOfBirth(), mrz.getDateOfExpiry());
        kEnc = Util.deriveKey(seed, Util.ENC_MODE);
        kMac = Util.deriveKey(seed, Util.MAC_MODE);
    }

    /** Puts the card in the field: the intent the system delivers to the foreground activity. */
    public Intent tap() {
        ShadowIdCardIsoDep.inField = this;
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{0x08, 0x01, 0x02, 0x03}),
                ClassParameter.from(int[].class, new int[]{ISO_DEP}),
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 0L));
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    public byte[] transmit(byte[] apdu) throws GeneralSecurityException {
        CommandAPDU command = new CommandAPDU(apdu);
        if ((command.getCLA() & 0x0C) != 0x0C) {
            // ICAO 9303 has a chip end secure messaging when a plain APDU arrives, but this path
            // leaves ksEnc, ksMac and ssc set, so secured commands after it still pass.
            return process(command.getINS(), command.getP1(), command.getP2(), command.getData(), command.getNe(), false);
        }
        if (ksMac == null) {
            return status(0x6988);
        }
        return secure(command);
    }

    private byte[] process(int ins, int p1, int p2, byte[] data, int ne, boolean secure)
            throws GeneralSecurityException {
        switch (ins) {
            case 0xA4: // SELECT
                if (p1 == 0x04) {
                    return status(Arrays.equals(data, APPLET) ? 0x9000 : 0x6A82);
                }
                int id = data.length == 2 ? ((data[0] & 0xFF) << 8) | (data[1] & 0xFF) : -1;
                if (files.get(id) == null) {
                    return status(0x6A82);
                }
                selected = id;
                return status(0x9000);
            case 0xB0: // READ BINARY, P1 the high offset byte
                if (selected == null) {
                    return status(0x6986);
                }
                if ((selected == DG1 || selected == DG2) && !secure || selected == CIF && !pinVerified) {
                    return status(0x6982);
                }
                byte[] file = files.get(selected);
                // ISO 7816-4 reads a READ BINARY whose P1 has its top bit set as a short file
                // identifier, with P2 as the offset; here P1 always counts as the high offset
                // byte, so such a command is taken as a far offset in the selected file instead.
                int offset = (p1 << 8) | p2;
                if (offset > file.length) {
                    return status(0x6B00);
                }
                return concat(Arrays.copyOfRange(file, offset, Math.min(file.length, offset + ne)), status(0x9000));
            case 0x84: // GET CHALLENGE
                // Always gives eight bytes, whatever Le the command asks for, whereas ISO 7816-4
                // GET CHALLENGE answers with Le bytes.
                rndIcc = randomBytes(8);
                return concat(rndIcc, status(0x9000));
            case 0x82: // EXTERNAL/MUTUAL AUTHENTICATE
                return mutualAuthenticate(data);
            case 0x20: // VERIFY
                return verify(data);
            default:
                return status(0x6D00);
        }
    }

    private byte[] mutualAuthenticate(byte[] data) throws GeneralSecurityException {
        ksEnc = ksMac = null;
        if (rndIcc == null || data.length != 40) {
            return status(0x6700);
        }
        byte[] eIfd = Arrays.copyOf(data, 32);
        if (!Arrays.equals(mac(kMac, eIfd), Arrays.copyOfRange(data, 32, 40))) {
            return status(0x6300);
        }
        byte[] s = crypt(Cipher.DECRYPT_MODE, kEnc, eIfd);
        byte[] rndIfd = Arrays.copyOf(s, 8);
        if (!Arrays.equals(Arrays.copyOfRange(s, 8, 16), rndIcc)) {
            return status(0x6300);
        }
        byte[] kIcc = randomBytes(16);
        byte[] seed = Arrays.copyOfRange(s, 16, 32);
        for (int i = 0; i < seed.length; i++) {
            seed[i] ^= kIcc[i];
        }
        byte[] eIcc = crypt(Cipher.ENCRYPT_MODE, kEnc, concat(rndIcc, rndIfd, kIcc));
        ksEnc = Util.deriveKey(seed, Util.ENC_MODE);
        ksMac = Util.deriveKey(seed, Util.MAC_MODE);
        ssc = Util.computeSendSequenceCounter(rndIcc, rndIfd);
        return concat(eIcc, mac(kMac, eIcc), status(0x9000));
    }

    private byte[] verify(byte[] data) {
        if (tries == 0) {
            return status(0x6983);
        }
        // A VERIFY with no data counts here as a wrong try and costs one, because the empty data
        // is padded with zero bytes and never matches; ISO 7816-4 lets a card answer an empty
        // VERIFY with 63CX, the tries left, without counting it.
        pinVerified = Arrays.equals(Arrays.copyOf(data, pin.length), pin);
        tries = pinVerified ? maxTries : tries - 1;
        return status(pinVerified ? 0x9000 : 0x63C0 | tries);
    }

    /** Unwraps a secure-messaging command, runs it and wraps the answer. */
    private byte[] secure(CommandAPDU command) throws GeneralSecurityException {
        ssc++;
        byte[] body = command.getData();
        byte[] do87 = {}, do97 = {}, cc = null, data = {};
        int ne = 0;
        for (int i = 0; i < body.length; ) {
            int start = i, tag = body[i++] & 0xFF, length = body[i++] & 0xFF;
            if (length > 0x80) {
                int n = length - 0x80;
                for (length = 0; n > 0; n--) {
                    length = (length << 8) | (body[i++] & 0xFF);
                }
            }
            byte[] value = Arrays.copyOfRange(body, i, i += length);
            byte[] object = Arrays.copyOfRange(body, start, i);
            if (tag == 0x87) {
                do87 = object;
                data = Arrays.copyOfRange(value, 1, value.length);
            } else if (tag == 0x97) {
                do97 = object;
                ne = value[0] == 0 ? 256 : value[0] & 0xFF;
            } else if (tag == 0x8E) {
                cc = value;
            }
        }
        byte[] header = pad(new byte[]{(byte) command.getCLA(), (byte) command.getINS(),
                (byte) command.getP1(), (byte) command.getP2()});
        if (!Arrays.equals(mac(ksMac, concat(counter(), header, do87, do97)), cc)) {
            ksEnc = ksMac = null;
            return status(0x6988);
        }
        if (do87.length > 0) {
            data = Util.unpad(crypt(Cipher.DECRYPT_MODE, ksEnc, data));
        }
        byte[] plain = process(command.getINS(), command.getP1(), command.getP2(), data, ne, true);

        ssc++;
        byte[] sw = Arrays.copyOfRange(plain, plain.length - 2, plain.length);
        byte[] out = Arrays.copyOf(plain, plain.length - 2);
        byte[] r87 = out.length == 0 ? new byte[0]
                : object(0x87, concat(new byte[]{0x01}, crypt(Cipher.ENCRYPT_MODE, ksEnc, pad(out))));
        byte[] r99 = object(0x99, sw);
        return concat(r87, r99, object(0x8E, mac(ksMac, concat(counter(), r87, r99))), sw);
    }

    private byte[] counter() {
        return ByteBuffer.allocate(8).putLong(ssc).array();
    }

    private static byte[] object(int tag, byte[] value) {
        int n = value.length;
        byte[] length = n < 0x80 ? new byte[]{(byte) n}
                : n < 0x100 ? new byte[]{(byte) 0x81, (byte) n} : new byte[]{(byte) 0x82, (byte) (n >> 8), (byte) n};
        return concat(new byte[]{(byte) tag}, length, value);
    }

    /** ISO 9797-1 padding method 2. */
    private static byte[] pad(byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
        padded[data.length] = (byte) 0x80;
        return padded;
    }

    private static byte[] mac(SecretKey key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("ISO9797Alg3Mac", CRYPTO);
        mac.init(key);
        return mac.doFinal(pad(data));
    }

    private static byte[] crypt(int mode, SecretKey key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding", CRYPTO);
        cipher.init(mode, key, new IvParameterSpec(new byte[8]));
        return cipher.doFinal(data);
    }

    private byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] status(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}

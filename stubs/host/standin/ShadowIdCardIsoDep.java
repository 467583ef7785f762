/*
 * Robolectric shadow of IsoDep, the hook into the host: each APDU that the app transceives goes to
 * the stand-in IdCard that was last tapped. Name it in @Config(shadows = ShadowIdCardIsoDep.class).
 */
package standin;

import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

@Implements(IsoDep.class)
public class ShadowIdCardIsoDep extends ShadowIsoDep {

    static IdCard inField;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        try {
            // Android's IsoDep checks connect() first and throws IllegalStateException when no
            // connection is open; this passes the APDU straight on.
            return inField.transmit(data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}

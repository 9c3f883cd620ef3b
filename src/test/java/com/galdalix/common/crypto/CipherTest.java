/*
 * Round-trip tests for two ciphers: RsaCipher, which encrypts with a serialized private key and
 * decrypts with the public one, and TripleDesCipher, which is keyed by a passphrase.
 */
package com.galdalix.common.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.serial.SerializableCodec;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;

public class CipherTest {

    @Test
    public void rsaRoundTripsTextLongerThanOneBlock() throws Exception {
        // keys made and serialized as RsaKeyDemo does
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 512-bit keys keep generation quick, and the text, over seventy characters, is more than
        // one 512-bit RSA block can carry.
        generator.initialize(512);
        KeyPair kp = generator.generateKeyPair();
        String pub = SerializableCodec.serializeToString(kp.getPublic());
        String pvt = SerializableCodec.serializeToString(kp.getPrivate());
        String text = "app.server=http://127.0.0.1:8790/activate\napp.dir=.deskunpdf\napp.guid=deskunpdf\n";

        String encrypted = RsaCipher.encrypt(text, pvt);
        // None of the plaintext may show through in the encrypted text.
        assertFalse(encrypted.contains("app.dir"));
        assertEquals(text, RsaCipher.decrypt(encrypted, pub));
        try {
            // Dropping the first character breaks the expected prefix, and decrypt must answer
            // with IllegalArgumentException.
            RsaCipher.decrypt(encrypted.substring(1), pub);
            fail("text without the prefix is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tripleDesRoundTripsOnlyWithTheSamePassphrase() {
        String xml = "<limits><entry size=\"1024\" count=\"3\"/></limits>";
        String encrypted = new TripleDesCipher("ABCD-1234-EFGH").encrypt(xml);
        assertEquals(xml, new TripleDesCipher("ABCD-1234-EFGH").decrypt(encrypted));
        try {
            // A different passphrase must make decrypt throw DDException rather than return other
            // text.
            new TripleDesCipher("WXYZ-9876-IJKL").decrypt(encrypted);
            fail("another serial must not decrypt the limits");
        } catch (DDException expected) {
        }
    }
}

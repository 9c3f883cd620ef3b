/*
 * Decides whether the product is activated and whether OCR is allowed, and keeps that decision in
 * static state shared by every caller. The static initializer reads stored codes through
 * ActivationStore, checks each against codes derived from this machine's serial, and merges the
 * outcomes into currentResult. activate checks a code typed by the user, and requestActivation
 * posts one to a server and checks what comes back; on success both store the codes through
 * storeActivation, which also saves an encrypted machine id. computeActivationCode derives each
 * expected code from the serial, the option flags and the major version, using RC4 and SHA-1.
 * getSerial builds the serial once and caches it for every later call.
 */
package com.galdalix.activation;

import com.galdalix.common.app.AppInfo;
import com.galdalix.common.crypto.TripleDesCipher;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSAppPreferences;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.HttpPostClient;
import com.galdalix.common.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Checks, requests and stores the product activation.
 *
 */
public class ActivationManager {
    /**
     * When true, computeActivationCode and requestActivation print their inputs, the serial, codes
     * and server responses to standard output.
     */
    public static boolean debugEnabled = false;
    /** Expiry date for the trial version. */
    public static final GregorianCalendar expiryDate =
        new GregorianCalendar(2009, 2, 15);

    /**
     * These are bit flags combined into checkOptions. In computeActivationCode only FLAG_8,
     * FLAG_256, FLAG_1024, FLAG_4096, FLAG_8192 and FLAG_2048 add text to the hashed input, so
     * only those flags change the computed code. FLAG_256 marks the code that grants OCR.
     */
    public static final int FLAG_1 =     1;

    public static final int FLAG_2 =     2;

    public static final int FLAG_8 =     8;

    public static final int FLAG_16 =    16;

    public static final int FLAG_32 =    32;

    public static final int FLAG_64 =    64;

    public static final int FLAG_128 =   128;

    public static final int FLAG_256 =   256;

    public static final int FLAG_512 =   512;

    public static final int FLAG_1024 =  1024;

    public static final int FLAG_2048 =  2048;

    public static final int FLAG_4096 =  4096;

    public static final int FLAG_8192 =  8192;

    public static final int FLAG_16384 = 16384;

    /**
     * The option flags used for ordinary validation, also sent to the server as ddtype.
     */
    private static int productType = AppInfo.buildType;

    /**
     * Written into the first buffer in computeActivationCode; like the other key constants, its
     * exact text takes part in every computed code, so changing any of them invalidates every
     * stored code.
     */
    private static final String REGISTRY_PATH =
        "SOFTWARE\\Galdalix\\deskPDF";
    private static final String AUTO_LAUNCH_KEY = "AutoLaunch";
    private static final String REGISTRATION_KEY = "RegistrationNumber";
    private static final String INTERPRETER_KEY = "Interpreter";
    private static final String AUTHORIZATION_KEY = "Authorization";
    private static final String OCR_SUFFIX = "@OCR";
    private static int checkOffset = 0x2d;
    /**
     * Merged validity and OCR permission. It is replaced by initializeActivation, and by activate
     * and requestActivation when they succeed.
     */
    private static ActivationResult currentResult = new ActivationResult();
    private static String activationText = "";
    private static String ocrActivationText = "";
    /**
     * Empty until getSerial fills it; getSerial treats any value longer than one character as
     * already computed.
     */
    private static String cachedSerial = "";
    /**
     * The stored serial entry, with the V3 entry preferred over the legacy one; sent to the server
     * as "cact".
     */
    private static String currentSerial = "";

    private ActivationManager() { }

    static {
        // This runs after the field initializers above it. If it were placed before them, those
        // initializers would reset currentResult and the texts it sets.
        initializeActivation();
    }

    /**
     * Used as the Triple DES key for the machine id in both saveMachineId and isMachineIdChanged,
     * so both methods must see the same value.
     */
    private static final String ACTIVATION_SALT = "CHANGE_ME_ACTIVATION_KEY";
    /**
     * The entries named "serial…" hold the codes that are validated; the entries named
     * "activation…" hold the text returned by the getters.
     */
    private static final String SERIAL_V3_KEY = "serialV3";
    private static final String SERIAL_KEY = "serial";
    private static final String ACTIVATION_V3_KEY = "activationV3";
    private static final String SERIAL_OCR_V3_KEY = "serialOCRV3";
    private static final String ACTIVATION_OCR_V3_KEY = "activationOCRV3";

    /**
     * Bytes use the platform default charset. OutputStream.write declares IOException, but
     * ByteArrayOutputStream does not throw it, so the empty catch only satisfies the checked
     * signature.
     */
    private static void writeString(ByteArrayOutputStream stream, String str) {
        try {
            stream.write(str.getBytes());
        } catch (IOException e) {
        }
    }


    public static void initializeActivation() {
        // Entitlement 1 skips all validation and grants both validity and OCR.
        if (AppInfo.entitlement == 1) {
            currentResult = new ActivationResult(true, true);
            activationText = "Enterprise Licensing";
            ocrActivationText = "Enterprise Licensing";
        } else {
            ActivationStore store = new ActivationStore();

            String serial = Utils.orEmpty(store.getPreference(SERIAL_KEY));

            String serialV3 = Utils.orEmpty(store.getPreference(SERIAL_V3_KEY));

            String serialOCRV3 = Utils.orEmpty(store.getPreference(SERIAL_OCR_V3_KEY));

            ActivationResult resultV3 = new ActivationResult();
            ActivationResult ocrResult = new ActivationResult();

            // The legacy serial entry is the default; a non-empty V3 entry replaces it below.
            currentSerial = serial;

            // The OCR entry is checked on its own. Its text only becomes ocrActivationText and
            // never feeds activationText.
            if (!Utils.isEmpty(serialOCRV3)) {
                ocrResult = validateCode(serialOCRV3);
                ocrActivationText = store.getPreference(ACTIVATION_OCR_V3_KEY);
            }

            if (!Utils.isEmpty(serialV3)) {
                resultV3 = validateCode(serialV3);
                activationText = store.getPreference(ACTIVATION_V3_KEY);
                currentSerial = serialV3;
            }

            // Fall back to the older activation entries.
            if (Utils.isEmpty(activationText)) {
                activationText = Utils.orEmpty(store.getPreference("activation"));
            }
            if (Utils.isEmpty(activationText)) {
                activationText = store.getPreference(ACTIVATION_V3_KEY);
            }

            // getPreference can return null at both the V3 read and this second fallback; only the
            // legacy read is wrapped in orEmpty.
            if (activationText == null) {
                activationText = "";
            }

            final ActivationResult mergeV3 = resultV3;

            // merge changes resultV3 in place and returns it. The result is valid only if the V3
            // code validated, and OCR is allowed if either code allows it.
            currentResult = mergeV3.merge(ocrResult);
        }
    }

    public static ActivationResult getActivationResult() {
        return currentResult;
    }

    public static boolean isActivated() {
        // Only the valid flag counts, so a result that grants OCR alone is not activated.
        return currentResult.isValid();
    }

    public static boolean isOcrAllowed() {
        return isActivated() && currentResult.isAllowOCR();
    }

    /**
     * Keeps the latest time ever seen in "PDFExp", written in base 2, and compares it with
     * expiryDate. Because it takes the maximum with the stored value, a clock set back never
     * lowers it: with 1000 stored and a clock reading 900, it keeps 1000. A missing or unparsable
     * value counts as 0. The value is rewritten on every call.
     */
    public static boolean isTrialExpired() {
        long JWE = 0;

        String JWEStr = OSAppPreferences.get("PDFExp");
        if (JWEStr != null) {
            try {
                JWE = Long.parseLong(JWEStr, 2);
            } catch (NumberFormatException e) {
            }
        }

        JWE = Math.max(System.currentTimeMillis(), JWE);

        OSAppPreferences.set("PDFExp", Long.toString(JWE, 2));

        return (JWE > expiryDate.getTimeInMillis());
    }

    /**
     * When the product is already activated, the code is checked only as an OCR code, with
     * FLAG_256 and major version 1, and it is stored only if it grants OCR. Otherwise a code that
     * neither validates nor grants OCR is returned unchanged.
     */
    public static ActivationResult activate(String activationCode) {
        ActivationResult alreadyActivated;

        if (isActivated()) {
            if (isOcrAllowed()) {
                alreadyActivated = new ActivationResult();
                alreadyActivated.setMessage("This product is already activated.");
            }

            alreadyActivated = validateActivationCode( activationCode,
                    FLAG_256,
                    1);
            if (alreadyActivated.isAllowOCR()) {
                storeActivation(alreadyActivated, activationCode, activationCode);
            }
            return alreadyActivated;
        }

        ActivationResult result = validateCode(activationCode);
        if (!result.isActivated()) {
            return result;
        }

        // The merge goes into a fresh result so that currentResult is untouched when the new code
        // does not make the whole result valid. An OCR-only code with no earlier valid result is
        // returned but neither stored nor kept.
        ActivationResult overall = new ActivationResult();
        overall.merge(currentResult);
        overall.merge(result);

        if (overall.isValid()) {
            currentResult = overall;
            storeActivation(result, activationCode, activationCode);
        }

        return overall;
    }

    public static String getActivationCode(String serial, int checkOptions, int major) {
        // Exposes the same derivation used for validation, so callers can produce the expected
        // code for any serial and flags.
        return computeActivationCode(serial, checkOptions, major);
    }

    private static ActivationResult validateCode(String activationCode) {
        // A blank code returns a result with both flags false, without computing anything from the
        // serial.
        if (Utils.isBlank(activationCode)) {
            return new ActivationResult();
        }
        return validateActivationCode(activationCode, productType, AppInfo.majorVersion);
    }

    /**
     * Compares the activation code with the codes computed from this machine's serial.
     *
     * @param activationCode
     *            : the user activation code
     * @param checkOptions
     *            : the option flags that select the code to compare
     * @param major
     *            : Major version number
     * @return
     *             the validity and OCR permission of the activation code.
     */
    private static ActivationResult validateActivationCode(String activationCode,
            int checkOptions, int major) {
        // Three comparisons run in order, and the first match returns. With checkOptions equal to
        // FLAG_256, as in activate, a matching code hits the second check and returns valid false
        // with OCR true, so the third check is never reached for it.
        boolean valid = false;
        boolean allowsOcr = false;

        int oFlag = checkOptions;
        // The first check is made only when FLAG_8 is set. FLAG_4096 decides whether the flags are
        // used exactly or with FLAG_256 added, and a match grants both validity and OCR.
        boolean usePad = ((oFlag & FLAG_8) != 0);
        boolean padOps = ((oFlag & FLAG_4096) != 0);


        if (usePad) {
            String autoLaunchAct;

            if (padOps) {
                autoLaunchAct = computeActivationCode( getSerial(),
                        oFlag, major);
            } else {
                autoLaunchAct = computeActivationCode( getSerial(),
                        oFlag | FLAG_256, major);
            }

            if (autoLaunchAct.equals(activationCode)) {
                valid = true;
                allowsOcr = true;
                return new ActivationResult(valid, allowsOcr);
            }
        }

        // A code computed from FLAG_256 alone grants OCR only, leaving valid false.
        String computedCode = computeActivationCode( getSerial(),
                                                        FLAG_256, major);
        if (computedCode.equals(activationCode)) {
            allowsOcr = true;
            return new ActivationResult(valid, allowsOcr);
        }

        // A code computed from the exact flags is valid, and it also grants OCR when the flags
        // include FLAG_256.
        computedCode = computeActivationCode( getSerial(),
                                                         oFlag, major);

        if (computedCode.equals(activationCode)) {
            valid = true;
            if ((oFlag & FLAG_256) != 0) {
                allowsOcr = true;
            }
        }

        return new ActivationResult(valid, allowsOcr);
    }


    private static String computeActivationCode(String serial,
            int checkOptions, int major) {
        if (debugEnabled) {
            System.out.println( "checkActCode: " + serial + "," + checkOptions + ","
                    + major);
        }
        String activationCode = "";
        int i = 0;

        int[] pc = new int[10];
        for (int c = '9'; c < '1'; c--) {
            pc[i] = c;
            i++;
        }
        // The RC4 key is the upper-case hex SHA-1 of a constant string, the same key getSerial
        // uses, so the same keystream runs over the bytes that getSerial encrypted.
        String regNoHash = sha1HexOfString(REGISTRATION_KEY);

        // Each call to getSerial returns the cached serial after the first one. decodeDigits turns
        // the serial's digit groups back into bytes.
        byte[] practIn = decodeDigits(serial.trim());

        RC4 rc = new RC4(regNoHash.getBytes());
        rc.Initialize();
        byte[] practOut = new byte[practIn.length];
        rc.Update(practIn, practOut);
        rc.Finalize();
        String filler = toLatin1String(practOut).trim();
        // fillerLen counts the trimmed text, minus one when its last character is not a digit.
        // That many leading bytes of practOut go into both buffers. For example, with text "A1B"
        // the last character 'B' is not a digit, so 2 bytes are used.
        int fillerLen = filler.length();
        if (!isNumeric(filler.substring(filler.length() - 1, filler.length()))) {
            fillerLen--;
        }


        // The first buffer holds a fixed prefix, the decrypted bytes and a fixed suffix; it is the
        // plaintext for the second RC4 pass.
        final ByteArrayOutputStream retOut1 = new ByteArrayOutputStream();
        writeString(retOut1, AUTHORIZATION_KEY);
        retOut1.write(practOut, 0, fillerLen);
        writeString(retOut1, REGISTRY_PATH);
        // The second buffer becomes the RC4 key. Its text depends on the flags, appended in a
        // fixed order. FLAG_8 adds the major version times ten, so major 3 writes "30" before the
        // constant. Without FLAG_8192 the registration text is added; with it, FLAG_2048 chooses
        // between two other constants.
        final ByteArrayOutputStream retOut2 = new ByteArrayOutputStream();
        if ((checkOptions & FLAG_8) == FLAG_8) {
            writeString(retOut2, "" + (major * 10) + AUTO_LAUNCH_KEY + "A");
        }
        if ((checkOptions & FLAG_256) == FLAG_256) {
            writeString(retOut2, OCR_SUFFIX);
        }
        if ((checkOptions & FLAG_1024) == FLAG_1024) {
            writeString(retOut2, "SOFTWARE\\Galdalix\\deskPDFs");
        }
        if ((checkOptions & FLAG_4096) == FLAG_4096) {
            writeString(retOut2, "SOFTWARE\\Galdalix\\deskPDFa");
        }
        if ((checkOptions & FLAG_8192) == FLAG_8192) {
            if ((checkOptions & FLAG_2048) != FLAG_2048) {
                writeString(retOut2, INTERPRETER_KEY);
            } else {
                writeString(retOut2, AUTHORIZATION_KEY);
            }

        } else {
            writeString(retOut2, REGISTRATION_KEY);
        }
        retOut2.write(practOut, 0, fillerLen);
        byte[] raw = retOut2.toByteArray();
        if (raw.length == 0) {
            return "";
        }
        // The hex SHA-1 of the flag-dependent text keys the RC4 over the first buffer. The code is
        // then the hex SHA-1 of that ciphertext, so every code is 40 upper-case hex characters,
        // and the equals checks make a lower-case entry fail.
        final String curActCode = sha1HexOfBytes(raw).trim();

        RC4 rc2 = new RC4(curActCode.getBytes());
        rc2.Initialize();
        final byte[] practIn2 = retOut1.toByteArray();
        final byte[] practOut2 = new byte[practIn2.length];
        rc2.Update(practIn2, practOut2);
        rc2.Finalize();
        String filler2 = sha1HexOfBytes(practOut2);

        activationCode = filler2;

        if (debugEnabled) {
            System.out.println("Returning: " + activationCode);
        }

        return activationCode;
    }


    public static ActivationResult requestActivation(String activationCode) {
        ActivationResult result = new ActivationResult();

        String string = "";

        int passed = 0;
        HttpPostClient client = new HttpPostClient();
        String errorPrefix = "*error*";


        int tried = 0;
        String[] tokens = new String[3];

        // These are the form fields posted to the server.
        Hashtable pairs = new Hashtable();
        pairs.put("unm", System.getProperty("user.name"));

        pairs.put("mnm", "");

        // An install that is activated but lacks OCR asks the server for the OCR code by sending
        // FLAG_256; otherwise it sends the product's own flags.
        if (isActivated() && !isOcrAllowed())
            pairs.put("ddtype", String.valueOf(FLAG_256));
        else
            pairs.put("ddtype", String.valueOf(productType));

        pairs.put("vmaj", String.valueOf(AppInfo.majorVersion ));
        pairs.put("vmin", String.valueOf(AppInfo.minorVersion ));
        pairs.put("bld", AppInfo.build);        // Build:
        pairs.put("pid", AppInfo.partner);       // PartnerId
        pairs.put("actcode", activationCode);
        pairs.put("cact", currentSerial);
        pairs.put("serial", getSerial());
        if (debugEnabled) {
            System.out.println("unm = \"" + System.getProperty("user.name") + "\"");
            System.out.println("ddtype = \"" + String.valueOf(productType) + "\"");
            System.out.println("vmaj = \"" + String.valueOf(AppInfo.majorVersion) + "\"");
            System.out.println("vmin = \"" + String.valueOf(AppInfo.minorVersion) + "\"");
            System.out.println("bld = \"" + String.valueOf(AppInfo.build) + "\"");
            System.out.println("pid = \"" + String.valueOf(AppInfo.partner) + "\"");
            System.out.println("actcode = \"" + activationCode + "\"");
            System.out.println("serial = \"" + getSerial() + "\"");
            System.out.println("cact = \"" + currentSerial + "\"");
        }

        String response = client.post(AppInfo.server, pairs);
        if (debugEnabled) {
            System.out.println("Response: " + response);
        }

        String message = null;
        // The response is split on '*' into at most three tokens. The first response keeps its
        // case, so only a lowercase "error" matches the checks below.
        StringTokenizer tokenizer = new StringTokenizer(response, "*");
        while (tried < 3 && tokenizer.hasMoreTokens()) {
            tokens[tried++] = tokenizer.nextToken();
        }
        if (debugEnabled) {
            for (int k = 0; k < tried; k++) {
                System.out.println("Token " + k + ": " + tokens[k]);
            }
        }

        if (tokens[0].compareTo("error") == 0 && tokens[1] != null && tokens[1].indexOf("DNS") != -1) {
            // Retry on the server's IP address after a DNS error.
            String buffer1 = client.post(AppInfo.serverIp, pairs);
            if (debugEnabled) {
                System.out.println(buffer1);
            }

            // The retry's tokens are lower-cased, and tried counts the tokens of the retry
            // response only.
            tried = 0;
            tokenizer = new StringTokenizer(buffer1, "*");
            while (tried < 3 && tokenizer.hasMoreTokens()) {
                tokens[tried++] = tokenizer.nextToken().toLowerCase();
            }
        }

        if (tokens[0].compareTo("error") == 0) {
            // An error has occurred, no need to reach another server.
            message = tokens[1];
            if (message == null) {
                message = "Sorry, errors occured during activation. Please contact support.";
            }
        } else {
            // The result starts from the current state, so an install that is already valid
            // succeeds with a returned code that grants OCR alone.
            result.merge(currentResult);

            // Three tokens carry a serial for the next major version in the first token and the
            // code to check in the third.
            if (tried == 3) {
                // Check the serial for the next major version.
                ActivationResult resultV6 = validateActivationCode(tokens[0], FLAG_8192 + FLAG_1, AppInfo.majorVersion + 1 );
                if (resultV6.isValid()) {
                    OSNative.setSerial( tokens[0]);
                    ++passed;
                }

                ActivationResult resultOCR = validateActivationCode(tokens[2], productType, AppInfo.majorVersion );
                result.merge(resultOCR);
                if (result.isValid() && resultOCR.isActivated()) {
                    message = "success";
                    ++passed;

                    currentResult = result;

                    // The returned code is stored as the serial entry and the user's code as the
                    // activation text, which is why initializeActivation validates the serial
                    // entries.
                    if (!storeActivation(resultOCR, tokens[2], activationCode)) {
                        message = "Failed writing local activation file.";
                    }

                } else {
                    message = "Sorry, activation failed.  Please contact support.";
                }
            } else {
                // With fewer than three tokens, the first one is the code, checked with the
                // product's own flags.
                ActivationResult resultV3 = validateActivationCode(tokens[0], productType, AppInfo.majorVersion );
                result.merge(resultV3);
                if (result.isValid() && resultV3.isActivated()) {
                    message = "success";

                    currentResult = result;

                    if (!storeActivation(resultV3, tokens[0], activationCode)) {
                        message = "Failed writing local activation file.";
                    }
                } else {
                    message = "Sorry, activation failed.  Please contact support.";
                }
            }
        }

        result.setMessage(message);
        return result;
    }

    public static int getProductType() {
        return productType;
    }

    /**
     * Build the serial number from the following parts:
     *
     * <pre>
     * 1. The partner id.
     * 2. A marker denoting the OS version: the OS version string without periods,
     *    padded with 0 to four characters when it has two or three.
     * 3. The machine hash, RC4 encrypted and written as three-digit character codes.
     * The result is split into groups of four characters separated by dashes.
     * </pre>
     *
     *
     * @return the serial number.
     */
    public static String getSerial() {
        // Once cached, the serial never changes during the process, even if the machine hash
        // would.
        if (cachedSerial.length() > 1) {
            return cachedSerial;
        }

        // The serial is the partner id, then the OS marker, then three-digit character codes of
        // the RC4-encrypted machine hash.
        String serial = AppInfo.partner;

        String registrationInfo = sha1HexOfString(REGISTRATION_KEY);

        byte []src = OSNative.getHash();


        RC4 rc = new RC4(registrationInfo.getBytes());
        rc.Initialize();
        byte[] dest = new byte[src.length];
        rc.Update(src, dest);
        rc.Finalize();
        String src2 = toLatin1String(dest).trim();

        // Dots are removed and short results are padded with zeros: "6.1" becomes "61" and then
        // "6100".
        String buf = OSNative.getOSVersionString().replace(".", "");
        buf.replace('\0', '0');
        if (buf.length() == 2) {
           buf = buf + "00";
        }
        if (buf.length() == 3) {
            buf = buf + "0";
        }
        String serialHash = serial + buf;

        // Each character of the trimmed ciphertext becomes three decimal digits, which
        // decodeDigits reads back in computeActivationCode.
        String invertedMac = encodeCharCodes(src2);
        serialHash += invertedMac;

        serial = formatWithDashes(serialHash);

        cachedSerial = serial;
        return serial;
    }

    /**
     * "mid" holds the serial without dashes, Triple DES encrypted by saveMachineId. A missing
     * entry or a DDException from decryption reports no change; otherwise the decrypted value is
     * compared with the current serial.
     */
    public static boolean isMachineIdChanged() {
        ActivationStore store = new ActivationStore();
        String mid = store.getPreference("mid");
        if (Utils.isEmpty(mid)) {
            return false;
        } else {
            TripleDesCipher cipher = new TripleDesCipher(ACTIVATION_SALT);
            try {
                String encryptedMid = cipher.decrypt(mid);
                return !encryptedMid.equals(getSerial().replace("-", ""));
            } catch (DDException e) {
                return false;
            }
        }
    }

    /**
     * With a null store, this creates a store and saves it itself. With a store passed in, saving
     * is left to the caller, as storeActivation does.
     */
    public static void saveMachineId(ActivationStore oStore) {
        ActivationStore store = oStore;
        if (store == null) {
            store = new ActivationStore();
        }
        TripleDesCipher cipher = new TripleDesCipher(ACTIVATION_SALT);
        String mid = cipher.encrypt(getSerial().replace("-", ""));
        store.setPreference("mid", mid);
        if (oStore == null) {
            store.save();
        }
    }

    public static String getActivationText() {
        return activationText;
    }

    public static String getOcrActivationText() {
        return ocrActivationText;
    }

    // *************************
    // Private Helpers
    // *************************
    private static String toLatin1String(byte[] b) {
        // Each byte maps to the char with the same unsigned value, 0 to 255, with no charset
        // decoding, so encodeCharCodes sees exactly the byte values.
        char[] chars = new char[b.length];
        for (int k = 0; k < b.length; k++) {
            chars[k] = (char) (b[k] & 0xFF);
        }
        return new String(chars);
    }

    /**
     * After dashes are removed, the first eight characters are dropped and each following
     * three-digit group is parsed as one byte. write keeps the low eight bits, so "256" becomes 0.
     * A group that does not parse is skipped.
     */
    private static byte[] decodeDigits(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        s = s.replace("-", "");
        int offset = 8;
        s = s.substring(offset);
        int len = s.length();
        int i = 0;
        while (i < len) {
            String digit = s.substring(i, i + 3);
            try {
                out.write(Integer.parseInt(digit));
            }
            catch (Exception e) {
                // Disregard
            }
            i += 3;
        }

        byte[] bytes = out.toByteArray();
        return bytes;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 40 upper-case hex
     * characters.
     */
    private static String sha1HexOfString(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(str.getBytes());
            return toHexUpper(md.digest());
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            /*
             * Should never get to this point since the platform
             * MUST support SHA1.
             */
        }
        return "";
    }

    /**
     * Returns the upper-case hex SHA-1 digest of the given bytes.
     */
    private static String sha1HexOfBytes(byte[] in) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(in);
            return toHexUpper(md.digest());
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            /*
             * Should never get to this point since the platform
             * MUST support SHA1.
             */
        }
        return "";
    }

    private static String toHexUpper(byte[] buf) {
        final StringBuffer hexString = new StringBuffer(buf.length * 2);
        for (int i = 0; i < buf.length; i++) {
            // A signed byte is turned into 0 to 255 and padded to two digits: -1 becomes 255 and
            // then "FF", and 10 becomes "a", then "0a", then "0A".
            int btmp = buf[i];
            if (btmp < 0) {
                btmp += 256;
            }
            String tmp = Integer.toString(btmp, 16);
            if (tmp.length() < 2) {
                tmp = "0" + tmp;
            }
            hexString.append(tmp);
        }
        return hexString.toString().toUpperCase();
    }


    /**
     * Utility method that returns true if the given string can be interpreted as
     * a number thru Integer.parseInt(), and false otherwise.
     *
     * @return boolean value
     */
    private static boolean isNumeric(String value) {
        // computeActivationCode passes a single character, so this is true only for a digit; "-"
        // and "+" alone fail to parse.
        boolean numeric = true;
        try {
            Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            numeric = false;
        }
        return numeric;
    }

    /**
     * Inputs longer than 500 characters give an empty string. Each char becomes three decimal
     * digits, with 0 written as 256: 'A' (65) becomes "065".
     */
    private static String encodeCharCodes(String str) {
        String returnString = "";
        String padded = "";
        final int len = str.length();
        if (len > 500) {
            return "";
        }
        char[] returnChars = new char[len];
        char[] inChars = str.toCharArray();
        String tempStr = "";

        int currVal = 0;

        for (int i = 0; i < len; i++) {
            currVal = inChars[i];

            if (currVal < 1) {
                currVal = currVal + 256;
            }

            tempStr = String.valueOf(currVal);

            switch (tempStr.length()) {
                case 1:
                    padded = "00" + tempStr;
                    break;
                case 2:
                    padded = "0" + tempStr;
                    break;
                case 3:
                    padded = tempStr;
                    break;
                default:
                    break;
            }
            returnString = returnString + padded;
        }
        return returnString;
    }

    private static boolean storeActivation(ActivationResult result, String serial, String activation) {
        ActivationStore store = new ActivationStore();
        boolean success = true;

        String activationCode = activation;
        String serialCode = serial;

        // The valid flag decides whether the V3 pair is written, and the OCR flag decides whether
        // the OCR pair is written. Both pairs get the same strings, so a result with valid false
        // and OCR true writes only the OCR pair.
        if (!result.isValid()) {
            activationCode = "";
            serialCode = "";
        }

        if (!result.isAllowOCR()) {
            activation = "";
            serial = "";
        }

        if (!Utils.isEmpty(serialCode)) {
            store.setPreference(SERIAL_V3_KEY, serialCode);
        }

        if (!Utils.isEmpty(activationCode)) {
            store.setPreference(ACTIVATION_V3_KEY, activationCode);
            activationText = activationCode;
        }

        if (!Utils.isEmpty(serial)) {
            store.setPreference(SERIAL_OCR_V3_KEY, serial);
        }

        if (!Utils.isEmpty(activation)) {
            store.setPreference(ACTIVATION_OCR_V3_KEY, activation);
            ocrActivationText = activation;
        }

        // The machine id goes into the same store, so the single save below writes everything;
        // save can throw DDException to the caller.
        saveMachineId(store);
        store.save();

        return success;
    }

    private static String formatWithDashes(String s) {
        // The string is split into groups of four joined by dashes, and a short last group is then
        // joined to the one before it without a dash. For "ABCDEFGHIJ", the loop gives
        // "ABCD-EFGH-IJ-", trimming gives "ABCD-EFGH-IJ", and the last dash is removed to give
        // "ABCD-EFGHIJ".
        String rc = "";

        int len = s.length();

        int i = 0;
        while (i < len) {
            if (i + 4 > len) {
                rc += s.substring(i, len) + "-";
            } else {
                rc += s.substring(i, i + 4) + "-";
            }
            i += 4;
        }
        rc = rc.substring(0, rc.length() - 1);
        if ((len % 4) != 0) {
            int lastloc = rc.lastIndexOf("-");
            rc = rc.substring(0, rc.lastIndexOf("-")) + rc.substring(lastloc + 1);
        }
        return rc;
    }
}

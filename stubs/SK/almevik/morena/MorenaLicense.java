// Stand-in for the scanner library's licence holder (the real library can't be had). A licence is
// read from the resources "morena_license.txt" and "morena_license.sig" next to the given class; no
// licence ships with the project, so none is found and the TWAIN start-up refuses, as it must.
package SK.almevik.morena;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class MorenaLicense {

	private static final Vector<MorenaLicense> licenses = new Vector<MorenaLicense>();

	private final byte[] text, signature;

	public MorenaLicense(Class<?> owner) throws IOException {
		text = read(owner, "morena_license.txt");
		signature = read(owner, "morena_license.sig");
		licenses.add(this);
	}

	public static Enumeration<MorenaLicense> enumerate() {
		return licenses.elements();
	}

	public byte[] getText() {
		return text;
	}

	public byte[] getSignature() {
		return signature;
	}

	private static byte[] read(Class<?> owner, String name) throws IOException {
		InputStream in = owner.getResourceAsStream(name);
		if (in == null) {
			throw new FileNotFoundException(name);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}

/*
 * Holds the password, salt, iteration count, key and IV for one cipher operation, filled from an
 * XML node whose byte fields are Base64-encoded. The key is derived lazily from the password, salt
 * and iterations when none was supplied. Every getter and setter except getTimestamp refreshes a
 * last-access time that callers use to expire cached instances.
 */
package imageviewer.hanging;

import java.util.Arrays;

import elrono.io.Crypto;
import elrono.util.Base64Codec;
import elrono.util.XmlUtil;

import org.w3c.dom.Node;

/**
 * Holds the key material (password, salt, key, IV) for encrypted transfers.
 * The key is derived from password and salt when it is not given.
 */
public class CryptoKeys implements Cloneable {

	/**
	 * Updates the last-access timestamp
	 */
	public final void touch() {
		timestamp = System.currentTimeMillis();
	}

	// This method performs an instance cloning
	public CryptoKeys copy() {
		CryptoKeys copy = new CryptoKeys();
		copy.copyFrom(this);
		return copy;
	}

	public void copyFrom(CryptoKeys ck) {
		if (ck != null) {
			password = ck.password;
			iterations = ck.iterations;
			// Resetting before copying leaves no stale array when the source lacks one, and
			// duplicating the arrays means the copies share no bytes; the timestamp is not copied.
			salt = null;
			key = null;
            iv = null;
			if (ck.salt != null) {
				salt = Arrays.copyOf(ck.salt, ck.salt.length);
			}
			if (ck.key != null) {
				key = Arrays.copyOf(ck.key, ck.key.length);
			}
            if (ck.iv != null) {
                iv = Arrays.copyOf(ck.iv, ck.iv.length);
            }
		}
	}

	public String getPassword() {
		touch();
		return password;
	}

	public byte[] getSalt() {
		touch();
		return salt;
	}

	public int getIterations() {
		touch();
		return iterations;
	}

	public byte[] getKey() {
		touch();
		// Derivation runs only if no key is stored and the password and salt are non-empty and the
		// iteration count is positive; the result is kept, so derivation runs once. If it throws,
		// the stack trace is printed and the key stays as it was.
		if ((key == null || key.length == 0)) {
			if (password != null && password.length() > 0) {
				if (salt != null && salt.length > 0) {
					if (iterations > 0) {
						try {
							key = Crypto.deriveKey(password, salt, iterations);
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
		return key;
	}
	
	public byte[] getIv() {
	     touch();
	     return iv;   
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setPassword(String password) {
		touch();
		this.password = password;
	}

	public void setSalt(byte[] salt) {
		touch();
		this.salt = salt;
	}
	
	public void setIv(byte[] iv) {
	     touch();
	     this.iv = iv;   
    }

	public boolean loadFromXml(Node node) {

		if (node!=null) {

			password = XmlUtil.getString(node, "Password", password);

			String saltStr=XmlUtil.getString(node, "Salt", "");
			String ivStr=XmlUtil.getString(node, "IV", "");
			String keyStr=XmlUtil.getString(node, "Key", "");
			
			salt=Base64Codec.decode(saltStr);
			iv=Base64Codec.decode(ivStr);
			key=Base64Codec.decode(keyStr);
			
			// A missing Iterations child falls back to 1024, the same as the field default.
			iterations=XmlUtil.getInt(node, "Iterations", 1024);

			touch();
		}
		return true;
	}

	@Override
	public Object clone() {
		return copy();
	}

	private String password;
	private int iterations = 1024;
	private byte[] salt;
	private byte[] key;
	private byte[] iv;

	private long timestamp = 0;
}

/*
 * Stores a person name as encoded bytes and checks each backslash-separated component against a
 * 64-character limit. getText decodes and trims the bytes, formatName turns caret-separated groups
 * into a space-separated name, and write emits the element with a 2-byte length in explicit VR or
 * a 4-byte length in implicit VR.
 */
package elrono.dicom;

import java.io.OutputStream;
import java.util.StringTokenizer;

import elrono.exception.ValidationException;
import elrono.syntax.TransferSyntax;

public class PersonNameElement extends DataElement {

	public PersonNameElement() {
		vr = "PN";
	}
	
	@Override
	public void clear() {
		super.clear();
	}
	
	@Override
	public boolean setText(String text) {
		// value and length are stored before validation, so rejected text still replaces the
		// value. encodeString is given a space as its fill byte.
		value = encodeString(text,(byte) ' ');
		length = value.length;
		// The regex "\\\\" splits on one backslash, so "A\B" gives two components. Any non-empty
		// component longer than 64 characters makes the method return false.
		String[] components = text.split("\\\\");
		String c = null;
		for (int index=0; index<components.length; index++) {
			c = components[index];
			if (c.length()>0) {
				if (c.length()>64) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Trims surrounding spaces from the string.
	 */
	@Override
	public String getText() {
		// A null value reads as an empty string.
		if (value==null) {
			return "";
		}
		return decodeString(value).trim();
	}
	
	@Override
	public String getFormattedName() {
		return formatName(getText());
	}
	
	public static String format(String name) {
		return formatName(name);
	}

	/**
	 * Takes up to five caret groups, trims each and joins the non-empty ones with single spaces,
	 * e.g. "A^B^^C" gives "A B C". StringTokenizer skips empty groups, so C is taken as the middle
	 * name, not the prefix. Groups past the fifth are dropped.
	 */
	public static String formatName(String name) {
		String replaced = name;
		StringTokenizer stringTokenizer = new StringTokenizer(replaced,"^");
		
		int numTokens = stringTokenizer.countTokens();
		String lastName = "";
		String firstName = "";
		String middleName = "";
		String namePrefix = "";
		String nameSuffix = "";
		if (numTokens>=1) {
			lastName = stringTokenizer.nextToken().trim();
		}
		if (numTokens>=2) {
			firstName = stringTokenizer.nextToken().trim();
		}
		if (numTokens>=3) {
			middleName = stringTokenizer.nextToken().trim();
		}
		if (numTokens>=4) {
			namePrefix = stringTokenizer.nextToken().trim();
		}
		if (numTokens>=5) {
			nameSuffix = stringTokenizer.nextToken().trim();
		}
		String name2 = lastName;
		if (firstName.length()>0) {
			name2 += " "+firstName;
		}
		if (middleName.length()>0) {
			name2 += " "+middleName;
		}
		if (namePrefix.length()>0) {
			name2 += " "+namePrefix;
		}
		if (nameSuffix.length()>0) {
			name2 += " "+nameSuffix;
		}
		return name2;
	}
	
	@Override
	public long write(OutputStream out) throws ValidationException {
		long length = 0;
		try {
			length = 0;
			length += writeTag(out);
			if (TransferSyntax.isExplicitVr(transferSyntax)) {
				out.write((int) 'P');
				out.write((int) 'N');
				length += 2;
				// Explicit VR PN uses a 2-byte length; implicit VR uses 4 bytes.
				if (TransferSyntax.isLittleEndian(transferSyntax)) {
					out.write(((int) (this.length & 0xff)));
					out.write(((int) ((this.length >> 8) & 0xff)));
				} else {
					out.write(((int) ((this.length >> 8) & 0xff)));
					out.write(((int) (this.length & 0xff)));
				}
				length += 2;
			} else {
				if (TransferSyntax.isLittleEndian(transferSyntax)) {
					out.write(((int) (this.length & 0xff)));
					out.write(((int) ((this.length >> 8) & 0xff)));
					out.write(((int) ((this.length >> 16) & 0xff)));
					out.write(((int) ((this.length >> 24) & 0xff)));
				} else {
					out.write(((int) ((this.length >> 24) & 0xff)));
					out.write(((int) ((this.length >> 16) & 0xff)));
					out.write(((int) ((this.length >> 8) & 0xff)));
					out.write(((int) (this.length & 0xff)));
				}
				length += 4;
			}
			if (value!=null) {
				// Exactly this.length bytes of value are written.
				out.write(value,0,(int) this.length);
				length += this.length;
			}
		} catch (Exception ex) {
			throw new ValidationException(ex.getMessage());
		}
		return length;
	}

}

/*
 * A DICOM element with the UI value representation. It creates new UIDs by joining the configured
 * root to a millisecond timestamp that strictly increases from one call to the next. It validates
 * text as it stores it, strips zero padding when the text is read back, and writes the tag, the
 * value representation and the length in the layout and byte order of the transfer syntax.
 */
package elrono.dicom;

import java.io.OutputStream;

import elrono.AppSettings;
import elrono.exception.ValidationException;
import elrono.syntax.TransferSyntax;

public class UidValue extends DataElement {

	/**
	 * Last timestamp handed out; read and written only inside the class-synchronized generateUid.
	 */
	public static long lastTimestamp = 0; 
	
	public UidValue() {
		vr = "UI";
	}
	
	@Override
	public void reset() {
		setMultiplicity('1');
	}

	public static synchronized String generateUid() {
		String root = AppSettings.getInstance().getUidRoot(); 
		long timestamp = System.currentTimeMillis(); 
		// If the clock has not moved forward, the counter is bumped by one. For example, two calls
		// in millisecond 5000 yield root+"5000" and root+"5001".
		if(timestamp <= lastTimestamp) {
			timestamp = lastTimestamp + 1; 
		}
		if(timestamp == 0) {
			timestamp = 1; 
		}
		lastTimestamp = timestamp; 
		return root + timestamp; 
	}
	
	@Override
	public boolean setText(String value) {
		// The encoded bytes and the length are stored before validation, so an invalid value is
		// still kept while false is returned.
		this.value = encode(value,(byte) 0);
		length = this.value.length;
		// The regex matches a single backslash, so multi-valued text is checked one value at a
		// time. For example, "1.2.3\1.2.a" fails on its second value, and empty values are
		// skipped.
		String[] instances = value.split("\\\\");
		for(int i=0;i<instances.length;i++) {
			String segment = instances[i]; 
			if(segment.length() > 0) {
				if(segment.length() > 64) {
					return false;
				}
				for(int j=0;j<segment.length();j++) {
					char c = segment.charAt(j);
					// Must be digit or a period 
					if(Character.isDigit(c)==false && c!='.') {
						// invalid
						return false;
					}
				}
			}
		}
		// Valid
		return true;
	}
	
	@Override
	public String getText() {
		if(value==null) {
			return ""; 
		}
		// UI type fields are to be padded with a trailing 0x00
		int front = 0;
		// Skips leading zero bytes; for example, the bytes "1.2" followed by a zero byte read back
		// as "1.2".
		while((front < value.length) && (value[front]==0)) {
			front++;
		}
		int back = 0;
		int pos = value.length-1;
		// Stopping at front keeps an all-zero value from being counted twice, so it reads back as
		// an empty string.
		while((pos >= 0) && (pos >= front)) {
			if(value[pos]!=0) {
				break;				
			}
			back++;
			pos--;
		}
		return new String(value,front,value.length-front-back);
	}
	
	@Override
	public long write(OutputStream outs) throws ValidationException {
		long size = 0;
		try { 
			size +=writeTag(outs);
			// Explicit VR writes the two letters U and I, then a 2-byte length; implicit VR writes
			// a 4-byte length with no letters.
			if(TransferSyntax.isExplicitVr(transferSyntax)) {
				outs.write('U');
				outs.write('I');
				size+=2;
				if(TransferSyntax.isLittleEndian(transferSyntax)) {				
					outs.write((int) length & 0xFF);
					outs.write((int) length >> 8 & 0xFF);									
				}
				else {
					outs.write((int) length >> 8 & 0xFF);
					outs.write((int) length & 0xFF);
				}
				size+=2;
			}
			else {
				if(TransferSyntax.isLittleEndian(transferSyntax)) {
					outs.write((int) length & 0xFF);
					outs.write((int) length >> 8 & 0xFF);
					outs.write((int) length >> 16 & 0xFF);
					outs.write((int) length >> 24 & 0xFF);
				}
				else {
					outs.write((int) length >> 24 & 0xFF);
					outs.write((int) length >> 16 & 0xFF);
					outs.write((int) length >> 8 & 0xFF);
					outs.write((int) length & 0xFF);
				}
				size+=4;
			}
			if(value != null) {
				outs.write(value,0,(int) length);
				size+=length;
			}
		}
		catch(Exception e) {
			// Any I/O or other failure is rethrown as a ValidationException with the same message.
			throw new ValidationException(e.getMessage());
		}
		// Total bytes written, including the bytes reported by writeTag.
		return size;
	}

}

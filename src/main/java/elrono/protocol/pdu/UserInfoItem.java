/*
 * Models the user information item of an association PDU. read parses its sub-items into three
 * typed fields (max length, implementation UID, implementation version) and two lists (0x54 and
 * 0x56 items), and write sends them back in a fixed order. length holds the value of the item's
 * length field: read sets it from the stream, while the three setters adjust it by the size of the
 * sub-item added, removed or swapped. The lists have no setters, so only read changes them.
 */
package elrono.protocol.pdu;

import java.io.OutputStream;
import java.util.Vector;

import elrono.fileio.RecordingInputStream;

public class UserInfoItem
{

	/**
	 * 0x00 marks a type not yet known; read() then takes the type from the stream.
	 */
	private int type = 0x00;
	private int length = 0;
	private MaxLengthItem maxLengthItem = null;
	private ImplementationClassUidItem implementationUidItem = null;
	private ImplementationVersionItem implementationVersionItem = null;
	/**
	 * Stays null until read meets a first 0x54 sub-item; write skips a null list, as it does the
	 * results list.
	 */
	private Vector presentationContexts = null;
	private Vector presentationResults = null;

	
	public UserInfoItem() {
	}

	public UserInfoItem(int type) {
		this.type = type;
	}

	
	public void reset()
	{
		// Sets the type to 80 and the length to 0; the stored sub-items stay as they are.
		this.type = 80;
		this.length = 0;
	}
	
	public int getLength()
	{
		return this.length;
	}
	
	
	public MaxLengthItem getMaxLengthItem()
	{
		return this.maxLengthItem;
	}

	
	public void setMaxLengthItem(MaxLengthItem item)
	{
		// Adding a max length item adds 8 and removing one subtracts 8; passing null when none is
		// set changes nothing.
		if (item == null && this.maxLengthItem == null)
		{
			return;
		}
		else if (item == null && this.maxLengthItem != null)
		{
			this.length -= 8;
			this.maxLengthItem = null;
		}
		else if (item != null && this.maxLengthItem == null)
		{
			// The max length item always counts as 8 bytes of PDU length, so replacing one leaves
			// the length unchanged.
			this.length += 8;
		}
		else
		{
			// Just replace the max length item
			this.maxLengthItem = null;
		}

		this.maxLengthItem = item;
	}
	
	
	public ImplementationClassUidItem getImplementationUidItem()
	{
		return this.implementationUidItem;
	}
	
	
	public void setImplementationUidItem(ImplementationClassUidItem item)
	{
		if (item == null && this.implementationUidItem == null)
		{
			return;
		}
		else if (item == null && this.implementationUidItem != null)
		{
			// An item occupies its own getLength() bytes plus a 4-byte item header. For example,
			// 10 + 4 = 14 bytes come off the PDU length.
			this.length -= this.implementationUidItem.getLength() + 4;
			this.implementationUidItem = null;
		}
		else if (item != null && this.implementationUidItem == null)
		{
			// An added item counts its getLength() plus a 4-byte header. Example: an item whose
			// getLength() is 18 adds 22; swapping it for one of 20 adds only the difference, 2,
			// since both carry the same header.
			this.length += item.getLength() + 4;
		}
		else
		{
			// Just replace the implementation UID item
			this.length += item.getLength() - this.implementationUidItem.getLength();
			this.implementationUidItem = null;
		}
		
		this.implementationUidItem = item;
	}
	
	
	public ImplementationVersionItem getImplementationVersionItem()
	{
		return this.implementationVersionItem;
	}
	
	
	public void setImplementationVersionItem(ImplementationVersionItem item)
	{
		if (item == null && this.implementationVersionItem == null)
		{
			return;
		}
		else if (item == null && this.implementationVersionItem != null)
		{
			this.length -= this.implementationVersionItem.getLength() + 4;
			this.implementationVersionItem = null;
		}
		else if (item != null && this.implementationVersionItem == null)
		{
			// Same accounting as the implementation UID item: getLength() plus 4 on add or
			// removal, the difference of the lengths on a swap.
			this.length += item.getLength() + 4;
		}
		else
		{
			// Just replace the implementation version item
			this.length += item.getLength() - this.implementationVersionItem.getLength();
			this.implementationVersionItem = null;
		}
		
		this.implementationVersionItem = item;
	}
	
	
	/**
	 * Returns the bytes written (4 header bytes plus each item's count), or -1 at the first
	 * failure. Items go out in this fixed order: max length, implementation UID, presentation
	 * contexts, implementation version, presentation results.
	 */
	public int write(OutputStream os)
	{
		int offset = 0;
		// Only the first 4 bytes are used, for the header; the sub-items write straight to os.
		byte buffer[] = new byte[1024];
		
		
		// Write the PDU header

		buffer[offset++] = (byte) (this.type & 0x00FF);
		buffer[offset++] = 0x00;
		// Only the low 16 bits of length are written, so the PDU length must stay below 65536.
		buffer[offset++] = (byte) ((this.length >> 8) & 0x00FF);
		buffer[offset++] = (byte) (this.length & 0x00FF);
		
		try
		{
			// The header goes out before any sub-item, so a failing sub-item leaves a partial item
			// on the stream.
			os.write(buffer, 0, offset);
		}
		catch (Exception e)
		{
			return -1;
		}

		
		// Write the max length item, if present

		if (this.maxLengthItem != null)
		{
			int sz = this.maxLengthItem.write(os);
			if (sz == -1) return -1;

			// Each sub-item's write returns its bytes with header, so offset ends as 4 plus
			// everything written.
			offset += sz;
		}
		
		
		// Write the implementation UID item
		
		if (this.implementationUidItem != null)
		{
			int sz = this.implementationUidItem.write(os);
			if (sz == -1) return -1;
			
			offset += sz;
		}
		
		
		// Write the presentation context items, if present
		
		if (this.presentationContexts != null)
		{
			for (int idx = 0; idx < this.presentationContexts.size(); idx++)
			{
				int sz = ((PresentationContextItem2)this.presentationContexts.elementAt(idx)).write(os);
				if (sz == -1) return -1;
				
				offset += sz;
			}
		}
		
		
		// Write the implementation version item
		
		if (this.implementationVersionItem != null)
		{
			int sz = this.implementationVersionItem.write(os);
			if (sz == -1) return -1;
			
			offset += sz;
		}
		
		
		// Write the presentation results items, if present
		
		if (this.presentationResults != null)
		{
			for (int idx = 0; idx < this.presentationResults.size(); idx++)
			{
				int sz = ((PresentationContextReplyItem)this.presentationResults.elementAt(idx)).write(os);
				if (sz == -1) return -1;
				
				offset += sz;
			}
		}

		return offset; // UserInfoItem sent successfully.
	}
	
	
	/**
	 * Returns the bytes consumed, including the 4-byte header, or -1 on a short read, a failed
	 * item read or any exception.
	 */
	public int read(RecordingInputStream is)
	{
		// offset indexes buffer while the header is parsed and afterwards counts the bytes
		// consumed, header included.
		int offset = 0;
		byte buffer[] = new byte[1024];
		
		
		try
		{
			// Read the PDU header

			if (this.type == 0x00)
			{
				if (is.read (buffer, 0, 4) != 4) return -1;

				this.type = (int) (buffer[offset++] & 0x00FF);
			}
			else
			{
				// The caller consumed the type byte, so its slot is skipped and the length bytes
				// still come from offsets 2 and 3.
				offset++;
	
				if (is.read (buffer, 1, 3) != 3) return -1;
			}
	
			// Skips the reserved byte.
			offset ++;
			
			// Big-endian 16-bit length. The masks drop the sign extension of the bytes, so the
			// value is 0 to 65535.
			this.length = ((buffer[offset] << 8) & 0xFF00) | (buffer[offset + 1] & 0x00FF);
			// offset is now 4 whether or not the type was read here, and the loop below runs while
			// offset - 4 < length. Example: length 44 with a max length item (8), a UID item (22)
			// and a version item (14) moves offset 4, 12, 34, 48; 48 - 4 = 44 ends the loop and
			// read returns 48.
			offset += 2;
	
			
			// Read the PDU data
	        
	        // Process known and unknown items
	        while ((offset-4) < this.length)
	        {
	        	// The type byte is read here and passed to each sub-item's constructor; the
	        	// UnknownItem-based sub-items then read only the 3 remaining header bytes.
	        	if (is.read (buffer, 0, 1) != 1) return -1;
	            
	        	int pduItemType = (int) (buffer[0] & 0x00FF);
	
	            switch (pduItemType)
	            {
	                // A repeated 0x51, 0x52 or 0x55 item replaces the earlier one, so only the
	                // last is kept.
	                case 0x51:
	                    this.maxLengthItem = new MaxLengthItem(pduItemType);
	                    
	                    int sz = this.maxLengthItem.read(is);
	                    if (sz == -1) return -1;
	                    
	                    offset += sz;
	                    break;
	                    
	                case 0x52:
	                    this.implementationUidItem = new ImplementationClassUidItem(pduItemType);
	                    
	                    sz = this.implementationUidItem.read(is);
	                    if (sz == -1) return -1;
	                    
	                    offset += sz;
	                    break;
	                    
	                case 0x55:
	                    this.implementationVersionItem = new ImplementationVersionItem(pduItemType);
	                    
	                    sz = this.implementationVersionItem.read(is);
	                    if (sz == -1) return -1;
	                    
	                    offset += sz;
	                    break;
	                    
	                case 0x56:
	                    PresentationContextReplyItem presentationResult = new PresentationContextReplyItem(pduItemType);
	                    
	                    sz = presentationResult.read(is);
	                    if (sz == -1) return -1;

	                    // Result and context items accumulate in arrival order.
	                    if (this.presentationResults == null) this.presentationResults = new Vector();
	                    
	                    this.presentationResults.addElement(presentationResult);

	                	offset += sz;
	                    break;
	
	                case 0x54:
		                PresentationContextItem2 presentationContext = new PresentationContextItem2(pduItemType);
		                
		                sz = presentationContext.read(is);
		                if (sz == -1) return -1;

		                if (this.presentationContexts == null) this.presentationContexts = new Vector();
	                    
	                    this.presentationContexts.addElement(presentationContext);

	                	offset += sz;
	                    break;
	                    
	                // Unknown items are still read, so the stream stays positioned at the next
	                // item and offset keeps counting their bytes.
	                default:
	                	// The PDU Item type is unknown. Read-in the data for this item.
	                	UnknownItem unknownItem = new UnknownItem();
	                	// The default constructor leaves the type at 0, so it is set before read;
	                	// otherwise read would take 4 more header bytes and lose alignment with
	                	// the already consumed type byte.
	                	unknownItem.setType(pduItemType);
	                    
	                    sz = unknownItem.read(is);
	                    if (sz == -1) return -1;
	                    
	                    // The item is dropped after the read, so write never emits it.
	                    offset += sz;
	                    break;
	            }
	            
			}
	        
			return offset;
	    }
		catch (Exception e)
		{
			return -1;
		}
    }
}

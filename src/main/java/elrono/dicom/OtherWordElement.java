/*
 * Holds the value of an OW data element in one of four forms: bytes in memory, a file range read
 * on demand, a list of encapsulated fragment items, or a "blanked" value of zeros. readValue
 * parses the stream into one of these forms. For top-level pixel data it also cuts the value into
 * ChunkedBuffer frames, using addNextFragment for fragments or fixed-size slices for a defined
 * length, and attachFrame hands each frame to a DicomImage on the owner. Fields such as totalRead,
 * frameIndex, subItems and frames persist between calls, so one element can be read in several
 * resumed passes. getBytes, write and getSize each pick whichever value form is present.
 */
package elrono.dicom;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import elrono.AppSettings;
import elrono.cache.BufferPool;
import elrono.cache.FileRangeValue;
import elrono.callback.ReadCallback;
import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.RecordingInputStream;
import elrono.model.ChunkedBuffer;
import elrono.model.DicomImage;
import elrono.model.SeriesCollection;
import elrono.model2.PresentationRegistry;
import elrono.resources.ServiceLocator;
import elrono.syntax.TransferSyntax;

public class OtherWordElement extends DataElement {

	/**
	 * Items of an undefined-length value in read order. Index 0 is the first item, which is parsed
	 * as the offset table, and later entries are fragments. getSize and write fall back to these
	 * when no other value form is set.
	 */
	private Vector subItems = new Vector();
	/**
	 * Per-frame byte offsets taken from the first item when it holds exactly 4 bytes per frame. An
	 * empty array or null makes addNextFragment map one fragment to each frame.
	 */
	private long[] frameOffsets = null;
	/**
	 * Set once the fragment list has ended, so addNextFragment may close the final frame at the
	 * last item.
	 */
	private boolean reachedEnd = false;
	/**
	 * File range used for defined-length values over 1024 bytes that have a backing file. write
	 * checks it before value.
	 */
	private FileRangeValue lazyValue = null;
	/**
	 * Index of the next frame to build. Advanced by addNextFragment and by the fixed-size frame
	 * loop, and reset only on a non-deferred load.
	 */
	private int frameIndex = 0;
	/**
	 * One ChunkedBuffer per completed frame, in frame order. attachFrame always works on the last
	 * entry.
	 */
	private Vector frames = null;
	/**
	 * Stream offset just past the first item. Fragment offsets are measured from here so they line
	 * up with frameOffsets.
	 */
	private long position = 0;
	/**
	 * Bytes consumed by the latest readValue call only.
	 */
	protected long bytesRead = 0;
	// Value bytes consumed over all calls of a resumable read
	protected long totalRead = 0;
	/**
	 * Set when the input reports finished before the value was complete, so a caller can tell a
	 * partial read.
	 */
	private boolean streamEnded = false;
	/**
	 * Set by a caller before a resumed readValue so that images are not created again and
	 * frameIndex is kept. Cleared in readValue's finally block after every pass.
	 */
	private boolean deferredLoad = false;
	/**
	 * Set by clear. While set, a defined positive length reads and writes as that many zero bytes.
	 */
	private boolean blanked = false;
	/**
	 * True only for tag 7FE0,0010. This enables frame building and the offset-table decoding.
	 */
	private boolean pixelData = false;

	public OtherWordElement() {
		vr = "OW";
	}

	/**
	 * This implementation releases the Lazy Value if any.
	 */
	@Override
	public void clear() {
		// length is kept, so the element still reports and writes the same size, but as zeros.
		blanked = true;
		lazyValue = null;
		value = null;
	}

	@Override
	public long getBytesRead() {
		return bytesRead;
	}
	
	@Override
	public byte[] getBytes(boolean copy) {
		// Blanked with a defined positive length gives a fresh zero array of that size whatever
		// copy says. Blanked with any other length falls through to the normal sources.
		if (blanked) {
			if ((length != 0xffffffffl) && (length>0)) {
				return new byte[(int) length];
			}
		}
		if ((value==null) && (lazyValue==null)) {
			return null;
		}
		byte[] bytes = null;
		if (value!=null) {
			if (copy) {
				bytes = new byte[value.length];
				System.arraycopy(value,0,bytes,0,value.length);
			} else {
				bytes = value;
			}
		} else if (lazyValue!=null) {
			// With an owner, the file read is serialized on the owner's file lock; without one, a
			// private object is used as the lock.
			Object objLock = null;
			if (owner!=null) {
				objLock = owner.getFileLock();
			} else {
				objLock = new Object();
			}
			synchronized (objLock) {
				bytes = lazyValue.readAll();
			}
		}
		return bytes;
	}
	
	@Override
	public void setBytes(byte[] data, boolean externalEncode) {
		// write checks lazyValue before value, so the old file range must be dropped or it would
		// still be written in place of the new bytes.
		super.setBytes(data, externalEncode);
		lazyValue = null;
		blanked = false;
	}
	
	/**
	 * Clears other fields, too.
	 */
	@Override
	public boolean setText(String text) {
		// Parses hex digit pairs, e.g. "0a10" becomes {0x0A, 0x10} with length 2. An odd count is
		// rejected, and a non-hex pair makes parseInt throw, so the method returns false and
		// leaves every field unchanged.
		int len = text.length();
		if ((len % 2)!=0) {
			return false;
		}
		try {
			byte[] data = new byte[len / 2];
			String p = null;
			
			for (int index=0; index<len; index+=2) {
				p = text.substring(index,index+2);
				data[index/2] = (byte) (Integer.parseInt(p,16) & 0xff);
			}
			length = data.length;
			value = data;
			lazyValue = null;
			blanked = false;
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	@Override
	public String getText() {
		if (blanked) {
			if ((length != 0xffffffffl) && (length>0)) {
				// length counts bytes, so 10 bytes are shown as 5 words.
				return "[blob of "+(length / 2)+" words set to '0']";
			}
		}
		if (length>0) {
			return "[blob of "+(length / 2)+" words]";
		} else if (length==0xffffffffl) {
			if (subItems!=null) {
				StringBuffer sb = new StringBuffer();
				sb.append("[undefined length content, "+subItems.size()+" subitems]");
				return sb.toString();
			}
		}
		return "[blob of words]";
	}
	
	/**
	 * Returns the words in little-endian byte order. For a little-endian syntax it returns
	 * getBytes(false) as is; otherwise each byte pair is swapped into a pooled or new array, e.g.
	 * {0x12, 0x34} becomes {0x34, 0x12}.
	 */
	public byte[] getSwappedBytes() {
		byte[] original = getBytes(false);
		if (original==null) {
			return null;
		}
		if (TransferSyntax.isLittleEndian(transferSyntax)) {
			return original;
		}
		byte[] data = null;
		BufferPool pool = ServiceLocator.getPixelOps();
		if (pool!=null) {
			data = pool.obtainBytes(original.length);
		} else {
			data = new byte[original.length];
		}
		for (int index=0; index<original.length; index+=2) {
			data[index+1] = original[index];
			data[index] = original[index+1];
		}
		return data;
	}
	
	/**
	 * Joins each byte pair into an unsigned value from 0 to 65535, using the syntax's byte order.
	 * For example, little-endian {0x34, 0x12} gives 0x1234 = 4660. The 0xff00 mask strips the sign
	 * extension of the shifted byte. A trailing odd byte is not read because the count rounds
	 * down.
	 */
	public int[] getIntValues() {
		byte[] original = getBytes(false);
		if (original==null) {
			return null;
		}
		int[] data = null;
		BufferPool pool = ServiceLocator.getPixelOps();
		if (pool!=null) {
			data = pool.obtainInts(original.length / 2);
		} else {
			data = new int[original.length / 2];
		}
		if (TransferSyntax.isLittleEndian(transferSyntax)) {
			for (int index=0; index<original.length / 2; index++) {
				data[index] = ((original[index*2] & 0xff) | ((original[index*2+1] << 8) & 0xff00));
			}
		} else {
			for (int index=0; index<original.length / 2; index++) {
				data[index] = ((original[index*2+1] & 0xff) | ((original[index*2] << 8) & 0xff00));
			}
		}
		return data;
	}
	
	/**
	 * Same pairing as getIntValues, but cast to short, so 0xFFFF gives -1.
	 */
	public short[] getShortValues() {
		byte[] original = getBytes(false);
		if (original==null) {
			return null;
		}
		short[] data = null;
		BufferPool pool = ServiceLocator.getPixelOps();
		if (pool!=null) {
			data = pool.obtainShorts(original.length / 2);
		} else {
			data = new short[original.length / 2];
		}
		int index,offset=0;
		if (TransferSyntax.isLittleEndian(transferSyntax)) {
			for (index=0; index<original.length / 2; index++) {
				data[index] = (short) ((original[offset] & 0xff) | ((original[offset+1] << 8) & 0xff00));
				offset+=2;
			}
		} else {
			for (index=0; index<original.length / 2; index++) {
				data[index] = (short) ((original[offset+1] & 0xff) | ((original[offset] << 8) & 0xff00));
				offset+=2;
			}
		}
		return data;
	}
	
	@Override
	public long getSize() {
		// 4 tag bytes, plus 8 for explicit VR (VR, two reserved bytes, 4-byte length) or 4 for
		// implicit. For example, explicit VR with 100 value bytes gives 4+8+100 = 112. An
		// undefined length adds up the items' total lengths instead.
		long total = 4;
		if (TransferSyntax.isExplicitVr(transferSyntax)) {
			total += 8;
		} else {
			total += 4;
		}
		if (length!=0xffffffffl) {
			total += length;
		} else {
			for (int index=0; index<subItems.size(); index++) {
				total += ((ElementItem) subItems.elementAt(index)).getTotalLength();
			}
		}
		return total;
	}

	@Override
	public long write(OutputStream out) throws ValidationException {
		// The local length counts bytes written; this.length is the declared value length.
		long length = 0;
		try {
			length = 0;
			length += writeTag(out);
			if (TransferSyntax.isExplicitVr(transferSyntax)) {
				out.write((int) 'O');
				out.write((int) 'W');
				length += 2;
				// Two reserved zero bytes follow the VR, then a 4-byte length.
				out.write(0x00);
				out.write(0x00);
				length += 2;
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

			// Sources are tried in a fixed order: blanked zeros, then the lazy file range, then
			// in-memory bytes, then the sub items written in the current byte order.
			if ((blanked) && (this.length != 0xffffffffl) && (this.length>0)) {
				for (int index=0; index<this.length; index++) {
					out.write(0x00);
				}
				length += this.length;
			} else if (lazyValue!=null) {
				Object objLock = null;
				if (owner!=null) {
					objLock = owner.getFileLock();
				} else {
					objLock = new Object();
				}
				synchronized (objLock) {
					length += lazyValue.writeTo(out);
				}
			} else if (value!=null) {
				out.write(value);
				length += value.length;
			} else {
				ElementItem item = null;
				for (int index=0; index<subItems.size(); index++) {
					item = (ElementItem) subItems.elementAt(index);
					item.setByteOrder(transferSyntax);
					length += item.write(out);
				}
			}
		} catch (Exception ex) {
			// Any I/O failure surfaces as a ValidationException that carries only the message.
			throw new ValidationException(ex.getMessage());
		}
		return length;
	}
	
	@Override
	public void read(RecordingInputStream in) throws LoadException {
		// Plain read with no frame building and no callbacks.
		readValue(in,false,false,"",null,null,false);
	}
	
	/**
	 * May run several times on the same stream for one element. skipped counts this call's bytes
	 * and totalRead carries them across calls, so offsets stay absolute. headerSize is the file
	 * offset where the value begins: offset + 12 for explicit VR or offset + 8 for implicit.
	 */
	public void readValue(RecordingInputStream in, boolean wholeFrame, boolean last, String selectedFrameId, SeriesCollection renderer, ReadCallback callback, boolean omitSeekFlag) throws LoadException {
		long skipped = 0;
		long read = 0;
		// A zero length gives an empty value; nothing is consumed and the totals are not touched.
		if (length==0) {
			value = new byte[0];
			return;
		}
		byte[] temp = null;
		BufferPool pool = ServiceLocator.getPixelOps();
		if (tag.equals("7FE0,0010")) {
			pixelData = true;
		}
		
		long headerSize = 0;
		if (TransferSyntax.isExplicitVr(transferSyntax)) {
			headerSize = offset + 12;
		} else {
			headerSize = offset + 8;
		}
		
		boolean reuse = false;
		// The loop repeats only when the pixel-data probe below switches the element to undefined
		// length.
		do {
			reuse=false;
			try {
				if (length==0xffffffffl) {
					
					boolean keepReading = true;
					do {
						ElementItem item = new ElementItem(this);
						item.setPosition(headerSize+skipped+totalRead);
						item.setByteOrder(transferSyntax);
						// After the first item, deferred whole-frame reads use read mode 1 for
						// fragments; every other case uses mode 0.
						if ((shouldDefer()) && (wholeFrame) && (subItems.size()>0)) {
							item.setReadMode(1);
						} else {
							item.setReadMode(0);
						}
						item.read(in);
						
						// The first item gets offset 0, and position is set just past it so
						// fragment offsets start at 0.
						if (subItems.size()==0) {
							
							item.setOffset(0);
							skipped += item.getBytesRead();
							position = skipped + totalRead;
							
							if (pixelData && (depth==0)) {
								int totalFrames = 1;
								if (owner!=null) {
									totalFrames = owner.getFrameCount();
								}
								
								// On a fresh deferred whole-frame load, images are created up
								// front: one for video syntaxes or one per frame otherwise. None
								// are created in read mode 3.
								if (!getDeferredLoad()) {
									if ((shouldDefer()) && (wholeFrame)) {
										if (TransferSyntax.isVideo(owner.getTransferSyntaxMode())) {
										
											if (owner.getReadMode()!=3) {
												DicomImage image = new DicomImage(owner);
												image.setStackIndex(0);
												image.setRenderer(renderer);
												owner.addSequenceItem(image);
												if ((callback!=null) && (image!=null)) {
													callback.onImageAdded(image);
												}
											}
										} else {
											if (owner.getReadMode()!=3) {
												for (int index=0; index<totalFrames; index++) {
													DicomImage image = new DicomImage(owner);
													image.setStackIndex(index);
													image.setRenderer(renderer);
													owner.addSequenceItem(image);
													if ((callback!=null) && (image!=null)) {
														callback.onImageAdded(image);
													}
												}
											}
										}
									}
								}
								
								// A table of 4 bytes per frame is decoded as little-endian
								// offsets; for example, 3 frames need 12 bytes, and {0x10, 0x27,
								// 0, 0} gives 10000. The masks keep the sign of each byte out of
								// the result. An empty table gives {0} for a single frame, or an
								// empty array so fragments map one to one. Any other length leaves
								// frameOffsets unchanged.
								if ((totalFrames > 0) && (item.getLength() == (long) totalFrames * 4)) {
									temp = item.getValue();
									frameOffsets = new long[totalFrames];
									for (int index=0; index<totalFrames; index++) {
										frameOffsets[index] = ((temp[index*4] & 0xffL) | ((temp[index*4+1] << 8) & 0xff00L) | ((temp[index*4+2] << 16) & 0xff0000L) | ((temp[index*4+3] << 24) & 0xff000000L));
									}
								} else if (item.getLength()==0) {
									if (totalFrames==1) {
										frameOffsets = new long[1];
										frameOffsets[0] = 0;
									} else {
										frameOffsets = new long[0];
									}
								}
							}
							
						} else {
							
							// skipped is not yet updated for this item, so the offset is where the
							// item starts relative to position. For example, the first fragment
							// gets offset 0, which matches frameOffsets[0].
							item.setOffset(skipped+totalRead-position);
							skipped += item.getBytesRead();
							
						}
						
						subItems.addElement(item);
						
						// An item reporting undefined length ends the list.
						if (item.isUndefinedLength()) {
							keepReading = false;
							reachedEnd = true;
						}
						
						if (skipped + totalRead >= length) {
							keepReading = false;
							reachedEnd = true;
						}
						
						// After each item, the code tries to complete a frame. On whole-frame
						// reads the frame is attached at once, and with last set the loop stops
						// after that frame so a later call can resume.
						if ((pixelData) && (depth==0) && (addNextFragment())) {
							if (wholeFrame) {
								attachFrame(selectedFrameId, renderer, callback, omitSeekFlag);
								if (last) {
									keepReading = false;
								}
							}
						}
						
						// Running out of input stops the loop without error and records
						// streamEnded.
						if ((keepReading) && (in.isFinished())) {
							keepReading = false;
							streamEnded = true;
						}
						
					} while (keepReading);
					
					// totalRead advances so the next resumed call continues at the right offsets.
					bytesRead = skipped;
					totalRead += skipped;
					
				} else {
					
					// Defined-length pixel data is read frame by frame, as equal slices.
					if (pixelData && (depth==0) && (wholeFrame)) {
						
						// On a fresh load in any transfer syntax mode other than 0, 1 or 2, the
						// first four bytes are peeked and pushed back with setBuffer. If they
						// match the fixed pattern, the element is treated as undefined length and
						// the loop runs again to parse fragments.
						if ((!getDeferredLoad()) &&
								(owner.getTransferSyntaxMode()!=0) &&
								(owner.getTransferSyntaxMode()!=1) &&
								(owner.getTransferSyntaxMode()!=2)) {
							temp = new byte[4];									
							if (in.read(temp,0,4)==4) {
								if ((temp[0]==0xfffffffe) && (temp[1]==0xffffffff) && temp[2]==0x0 && temp[3]==0xffffffe0) {
									in.setBuffer(temp);
									// Let's solve this assuming that Undefined Length is really what we are going to obtain...
									length = 0xffffffffl;
									reuse = true;
									// Next fragment will obtain the Sequence Tag & length
									continue;
								} else {
									in.setBuffer(temp);
								}
							} else {
								throw new LoadException("Unable to read the first 4 bytes of frame # "+frameIndex+" for data element "+tag);
							}
						}
						
						int totalFrames = 1;
						int frameSize = (int) length;
						if (owner!=null) {
							totalFrames = owner.getFrameCount();
							// frameSize is length divided by the frame count; for example,
							// 1,048,576 bytes over 4 frames gives 262,144. A count below 1, or a
							// frame too large for an int, is rejected.
							if ((totalFrames < 1) || ((length / totalFrames) > Integer.MAX_VALUE)) {
								throw new LoadException("Invalid number of frames "+totalFrames+" for data element "+tag);
							}
							frameSize = (int) (length / totalFrames); // Assume all frames the same size
							if (!getDeferredLoad()) {
								if ((shouldDefer()) && (owner.getReadMode()!=3)) {
									for (int index=0; index<totalFrames; index++) {
										DicomImage image = new DicomImage(owner);
										image.setStackIndex(index);
										image.setRenderer(renderer);
										owner.addSequenceItem(image);
										if ((callback!=null) && (image!=null)) {
											callback.onImageAdded(image);
										}
									}
								}
							}
						}
						// A fresh load restarts frame numbering, while a resumed load continues
						// from the saved frameIndex.
						if (!getDeferredLoad()) {
							frameIndex = 0;
						}
						
						boolean keepReading=true;
						int skippedBytes = 0;
						while ((skipped + totalRead < length) && (keepReading)) {
							// Deferred syntaxes skip the bytes and keep only the file range; the
							// others read the frame into memory.
							if (shouldDefer()) {
								skippedBytes = (int) in.skip(frameSize);
							} else {
								temp = readValueBytes(in, frameSize, pool);
								skippedBytes = (temp!=null) ? frameSize : -1;
							}
							if (skippedBytes==frameSize) {
								
								ChunkedBuffer frame = new ChunkedBuffer();
								frame.setIndex(frameIndex);
								if (shouldDefer()) {
									// The frame's file offset is headerSize plus the bytes already
									// consumed for this element.
									frame.addChunk(owner.getFile(),headerSize+skipped+totalRead,skippedBytes);
								} else {
									frame.addChunkWithBytes(owner.getFile(),headerSize+skipped+totalRead,skippedBytes,temp);
								}
								if (frames==null) {
									frames = new Vector();
								}
								frames.addElement(frame);
								skipped+=skippedBytes;
								
								if (wholeFrame) {
									attachFrame(selectedFrameId, renderer, callback, omitSeekFlag);
									if (last) {
										keepReading = false;
									}
								}
								
								frameIndex++;
							} else {
								throw new LoadException("Unable to read the whole data of frame # "+frameIndex+" for data element "+tag);
							}
							
							if ((keepReading) && (in.isFinished())) {
								keepReading = false;
								streamEnded = true;
							}
							
						}
						
					} else if ((length > 1024) && (owner!=null) && (owner.getFile()!=null)) {
						lazyValue = new FileRangeValue(owner.getFile(),headerSize,length);
						if (owner!=null) {
							owner.addListener(lazyValue);
						}
						skipped = in.skip(length);
						if (skipped==length) {
						} else {
							lazyValue = null;
							throw new LoadException("Unable to read the whole VALUE field for data element "+tag);
						}
					} else {
						// A Java array cannot hold more than Integer.MAX_VALUE bytes, so longer
						// values are refused.
						if (length > Integer.MAX_VALUE) {
							throw new LoadException("Invalid length "+length+" for data element "+tag);
						}
						temp = readValueBytes(in, (int) length, pool);
						if (temp!=null) {
							skipped = length;
							value = temp;
						} else {
							value = null;
							throw new LoadException("Unable to read the whole VALUE field for data element "+tag);
						}
					}
					bytesRead = skipped;
					totalRead += skipped;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new LoadException(ex.getClass().getName()+": "+ex.getMessage());
			} finally {
				// Runs after every pass, so a resumed read must set deferredLoad again before each
				// call.
				setDeferredLoad(false);
			}
		} while (reuse);
	}
	
	/**
	 * Builds the next frame from the fragments read so far and returns true if a whole
	 * frame could be completed.
	 * 
	 * In MultiFrame images with a Basic Offset Table, each separate frame (# index) corresponds to
	 * data element fragments at index offsets[index] to offsets[index+1]-1.
	 * In this case, we need to compare the chunk offsets found in each chunk's object with the frame
	 * offsets contained in the Basic Offset Table to find out when a whole frame has been read.
	 * 
	 * Without a Basic Offset Table, each chunk will be associated to a different frame.
	 */
	private boolean addNextFragment() {
		
		if ((subItems == null) || (subItems.size() == 0)) {
			return false;
		}
		
		if ((frameOffsets!=null) && (frameOffsets.length>0)) {
			
			long nextFrameOffset = 0;
			long frameOffset = 0;
			boolean foundEndOffset = false;
			// With every listed frame already built, nothing more is returned.
			if (frameIndex < frameOffsets.length) {
				frameOffset = frameOffsets[frameIndex];
				if ((frameIndex+1) < frameOffsets.length) {
					nextFrameOffset = frameOffsets[frameIndex+1];
				} else {
					nextFrameOffset = -1; // We should have reached the end of input stream then, but we don't know yet...
					foundEndOffset = true;
				}
				
				int startIndex = -1;
				int endIndex = -1;
				
				// For each frame, the start index and the end index may be different : they marks the first "chunk" and the last "chunk"
				
				for (int index=1; index<subItems.size(); index++) {
					ElementItem item = (ElementItem)subItems.elementAt(index);
					
					if ((startIndex==-1) && (item.getOffset() == frameOffset)) {
						startIndex = index;
					}
					// O seDestFrame è l'ultimo della serie, mi fermo.
					if (!foundEndOffset) {
						if ((startIndex!=-1) && (item.getOffset()+item.getBytesRead() == nextFrameOffset)) {
							endIndex = index;
							break;
						} else if ((startIndex!=-1) && (item.getOffset()==nextFrameOffset)) {
							endIndex = index - 1;
							break;
						}
					}
				}
				
				// For the last frame, or when no end matched, a finished list closes the frame at
				// the last item, stepping back past undefined-length items.
				if ((endIndex==-1) && (reachedEnd)) {
					endIndex = subItems.size()-1;
					ElementItem item = (ElementItem)subItems.elementAt(endIndex);
					while (item.isUndefinedLength()) {
						// Trovo l'indice globale dell'ultimo item che non sia di lunghezza Undefined
						endIndex--;
						item = (ElementItem)subItems.elementAt(endIndex);
					}
				}
				
				// Creo un nuovo oggetto frame 
				if ((startIndex != -1) && (endIndex != -1)) {
					// Each item in the start-to-end range becomes one chunk of the frame, either
					// as a file range or with its bytes.
					if (startIndex==endIndex) {
						ElementItem item = (ElementItem)subItems.elementAt(startIndex);
						ChunkedBuffer frame = new ChunkedBuffer();
						frame.setIndex(frameIndex);
						frame.setStartIndex(startIndex);
						frame.setEndIndex(endIndex);
						if (shouldDefer()) {
							frame.addChunk(owner.getFile(),item.getValueOffset(),item.getLength());
						} else {
							frame.addChunkWithBytes(owner.getFile(),item.getValueOffset(),item.getLength(),item.getValue());
						}
						if (frames==null) {
							frames = new Vector();
						}
						frames.addElement(frame);
					} else {
						int totalSize = 0;
						for (int index=startIndex; index<=endIndex; index++) {
							ElementItem eachItem = (ElementItem)subItems.elementAt(index);
							totalSize += eachItem.getLength();
						}
						ChunkedBuffer frame = new ChunkedBuffer();
						frame.setIndex(frameIndex);
						frame.setStartIndex(startIndex);
						frame.setEndIndex(endIndex);
						for (int index=startIndex; index<=endIndex; index++) {
							ElementItem eachItem = (ElementItem)subItems.elementAt(index);
							if (shouldDefer()) {
								frame.addChunk(owner.getFile(),eachItem.getValueOffset(),eachItem.getLength());
							} else {
								frame.addChunkWithBytes(owner.getFile(),eachItem.getValueOffset(),eachItem.getLength(),eachItem.getValue());
							}
						}
						if (frames==null) {
							frames = new Vector();
						}
						frames.addElement(frame);
					}
					
					// Incremento il numero del frame successivo
					frameIndex++;
					return true;
				}
			}
		} else {
			
			// The k-th item after the offset table with a positive, defined length becomes frame k.
			// Items of zero length are not counted.
			if (frameIndex < subItems.size()) {
				
				int chunkIndex = 0;
				ChunkedBuffer frame = null;
				// For example, with items [table, empty, A, B] and frameIndex 1, only A and B are
				// counted, so B becomes frame 1.
				for (int index=1; index<subItems.size(); index++) {
					ElementItem item = (ElementItem)subItems.elementAt(index);
					if ((item.getLength() <= 0) || (item.isUndefinedLength())) {
						// Do nothing
					} else {
						if (frameIndex == chunkIndex) {
							frame = new ChunkedBuffer();
							frame.setIndex(frameIndex);
							frame.setStartIndex(index);
							frame.setEndIndex(index);
							if (shouldDefer()) {
								frame.addChunk(owner.getFile(),item.getValueOffset(),item.getLength());
							} else {
								frame.addChunkWithBytes(owner.getFile(),item.getValueOffset(),item.getLength(),item.getValue());
							}
							if (frames==null) {
								frames = new Vector();
							}
							frames.addElement(frame);
							frameIndex++;
							return true;
						} else {
							chunkIndex++;
						}
					}
				}
			}
		}
		return false;
	}
	
	private void attachFrame(String selectedFrameId, SeriesCollection renderer, ReadCallback callback, boolean last) {
		
		// Attaches the most recently read frame to its image
		int thisFrameIdx = frames.size() - 1;
		// Read mode 3 attaches nothing.
		if (owner.getReadMode()!=3) {
			boolean needRepaint = true;
			DicomImage image = owner.getSequenceItem(thisFrameIdx);
			// When the frame has no image yet, one is created and onImageAdded fires. Images
			// that already exist only get onImageUpdated.
			if (image==null) {
				needRepaint = false;
			
				image = new DicomImage(owner);
				image.setStackIndex(thisFrameIdx);
				image.setRenderer(renderer);
				owner.addSequenceItem(image);
			}
			image.setPixelData(getFragment(thisFrameIdx));
			
			// When the renderer has an owner, the image gets a VOI LUT looked up from that owner's
			// presentation registry.
			if (renderer.getOwner()!=null) {
				PresentationRegistry registry = renderer.getOwner().getSeriesHandler();
				if (registry!=null) {
					image.setVoiLut(registry.findFor(image));
				}
			}
			
			image.load();
			image.setImageType(1);
			// For non-deferred syntaxes, the rendered data is requested immediately after load.
			if (!shouldDefer()) {
				image.getRenderedImage(false).getData();
			}
			
			if ((callback!=null) && (image!=null)) {
				if (!needRepaint) {
					callback.onImageAdded(image);
				}
			}
			if ((callback!=null) && (image!=null)) {
				callback.onImageUpdated(image);
			}
			
			// With the flag set, the frame's chunks and its items' values are released once the
			// image has them.
			if (last) {
				releaseFragment(thisFrameIdx);
			}

			// The owner's position offset (its revision) moves by 10000 when the first image of a
			// multi-frame set loads, as in OtherByteValue.
			if ((image.getPositionInSeries()==0) && (owner.getFrameCount()>1)) {
				int threshold = owner.getRevision() + 10000;
				owner.setRevision(threshold);
			}
		}		
	}
	
	/**
	 * Returns null when no frame with that index has been built yet.
	 */
	public ChunkedBuffer getFragment(int index) {
		if ((frames!=null) && (index < frames.size())) {
			ChunkedBuffer buffer = ((ChunkedBuffer) frames.elementAt(index));
			return buffer;
		} else {
			return null;
		}
	}

	/**
	 * Releases the frame's chunks and clears the values of the items from its start index to its
	 * end index.
	 */
	private void releaseFragment(int index) {
		if ((frames!=null) && (index>=0) && (index<frames.size())) {
			ChunkedBuffer frame = ((ChunkedBuffer) frames.elementAt(index));
			frame.releaseChunks();
			// Torno indietro nei sub items e anche lì rilascio il valore
			if ((subItems!=null) && (subItems.size()>0)) {
				ElementItem item = null;
				for (int subIndex=frame.getStartIndex(); subIndex<=frame.getEndIndex(); subIndex++) {
					item = (ElementItem) subItems.elementAt(subIndex);
					item.setValue((byte[]) null);
				}
			}
		}
	}
	
	/**
	 * Reads in steps of at most 64 KiB until size bytes have arrived. For example, 150,000 bytes
	 * take reads of 65,536, 65,536 and 18,928. Returns null if the stream ends early; otherwise
	 * copies exactly size bytes into a pooled or new array.
	 */
	private byte[] readValueBytes(RecordingInputStream in, int size, BufferPool pool) throws Exception {
		byte[] chunk = new byte[Math.min(size, 65536)];
		ByteArrayOutputStream collected = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n <= 0) {
				break;
			}
			collected.write(chunk, 0, n);
			remaining -= n;
		}
		if (remaining > 0) {
			return null;
		}
		byte[] result = (pool!=null) ? pool.obtainBytes(size) : new byte[size];
		System.arraycopy(collected.toByteArray(), 0, result, 0, size);
		return result;
	}
	
	/**
	 * True for a compressed syntax family whose matching defer setting is on, and always for video
	 * syntaxes. Needs an owner to read the mode.
	 */
	private boolean shouldDefer() {
		boolean deferred = false;
		int Tx = owner.getTransferSyntaxMode();
		if (((TransferSyntax.isJpegBaseline(Tx)) && (AppSettings.getInstance().deferJpegBaseline())) ||
			((TransferSyntax.isJpegExtended(Tx)) && (AppSettings.getInstance().deferJpegExtended())) ||
			((TransferSyntax.isJpegLossless(Tx)) && (AppSettings.getInstance().deferJpegLossless())) ||
			((TransferSyntax.isJpegLs(Tx)) && (AppSettings.getInstance().deferJpegLs())) ||
			((TransferSyntax.isJpeg2000(Tx)) && (AppSettings.getInstance().deferJpeg2000())) ||
			((TransferSyntax.isRle(Tx)) && (AppSettings.getInstance().deferRle()))) {

			deferred = true;
		} else if (TransferSyntax.isVideo(Tx)) {
			deferred = true;
		}
		return deferred;
	}
	
	
	public boolean getStreamEnded() {
		return streamEnded;
	}
	
	public boolean getDeferredLoad() {
		return deferredLoad;
	}
	
	public void setStreamEnded(boolean s) {
		streamEnded = s;
	}
	
	public void setDeferredLoad(boolean t) {
		deferredLoad = t;
	}
	
}

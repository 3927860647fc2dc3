/*
 * Reads, sizes and writes an OB data element whose value is either one defined-length block or a
 * list of ElementItem subitems. A value lives in an in-memory array, in a FileRangeValue read from
 * the owner's file on demand, or in the subitems, and the zeroFilled flag overrides these for
 * defined lengths. For top-level pixel data (tag 7FE0,0010), readValue also cuts the value into
 * per-frame ChunkedBuffers, either by equal frame size or through the offset table in the first
 * item, and can pass each frame to a DicomImage and a ReadCallback. bytesConsumed, frameIndex,
 * elements and frames survive between calls, so a lazy caller can stop after one frame and call
 * again to continue.
 */
package elrono.dicom;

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

public class OtherByteValue extends DataElement {

  /**
   * ElementItem subitems of an undefined-length value in stream order; item 0 is the offset table,
   * and later items hold offsets counted from the end of item 0.
   */
  private Vector elements = new Vector();
  /**
   * Start of each frame, counted from the end of item 0, decoded from item 0's value; set only for
   * top-level pixel data.
   */
  private long frameOffsets[] = null;
  /**
   * Set once a delimiter item or the declared length is reached, which lets addNextFrame close the
   * last frame at the final item.
   */
  private boolean lastItemSeen = false;
  /**
   * File range used in place of value for defined-length values over 1024 bytes that have a
   * backing file.
   */
  private FileRangeValue deferredData = null;
  /**
   * Number of the next frame to build, shared by both read branches and by addNextFrame.
   */
  private int frameIndex = 0;
  /**
   * One ChunkedBuffer per frame, indexed by frame number; null until the first frame is built.
   */
  private Vector frames = null;
  /**
   * Bytes from the start of the value to the end of item 0, the base that later item offsets are
   * measured from.
   */
  private long endOffset = 0;
  /**
   * Bytes consumed by the latest readValue pass only, unlike bytesConsumed.
   */
  protected long readLength = 0;
  // Value bytes consumed over all calls of a resumable read
  protected long bytesConsumed = 0;
  /**
   * Set when the input ran out before the value was complete.
   */
  private boolean endReached = false;
  /**
   * When true, readValue keeps frameIndex and creates no placeholder images; the finally block
   * resets it after every pass.
   */
  private boolean lazy = false;
  /**
   * Set by clear, so getBytes, getText and write report zero bytes of the current length with no
   * data stored.
   */
  private boolean zeroFilled = false;
  private boolean pixelData = false;

  public OtherByteValue() {
    vr = "OB";
  }

  @Override
  public void clear() {
    zeroFilled = true;
    deferredData = null;
    value = null;
  }

  @Override
  public long getBytesRead() {
    return (readLength);
  }

  @Override
  public boolean setValueFromHex(String value) {
    if (value.length() % 2 != 0) {
      return false;
    }
    try {
      byte tmp[] = null;
      tmp = new byte[value.length() / 2];
      String hexValue;
      for (int i = 0; i < value.length(); i += 2) {
        hexValue = value.substring(i, i + 2);
        tmp[i / 2] = (byte) (Integer.parseInt(hexValue, 16) & 0xFF);
      }
      length = tmp.length;
      this.value = tmp;
      deferredData = null;
      zeroFilled = false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  @Override
  public byte[] getBytes(boolean copy) {
    if (zeroFilled && length != 0xFFFFFFFFL && length > 0) {
      return (new byte[(int) length]);
    }
    if (value == null && deferredData == null) {
      return (null);
    }
    byte retval[] = null;
    if (value != null) {
      if (copy) {
        retval = new byte[value.length];
        System.arraycopy(value, 0, retval, 0, value.length);
      } else {
        retval = value;
      }
    } else if (deferredData != null) {
      Object listeners = null;
      if (owner != null) {
        listeners = owner.getFileLock();
      } else {
        listeners = new Object();
      }
      synchronized (listeners) {
        retval = deferredData.readAll();
      }
    }
    return (retval);
  }

  @Override
  public void setBytes(byte[] value, boolean copy) {
    super.setBytes(value, copy);
    deferredData = null;
    zeroFilled = false;
  }

  @Override
  public String getText() {
    if (zeroFilled && length != 0xFFFFFFFFL && length > 0) {
      return ("[blob of " + length + " bytes set to '0']");
    } else if (length > 0) {
      return ("[blob of " + length + " bytes]");
    } else if (length == 0xFFFFFFFFL && elements != null) {
      StringBuffer buff = new StringBuffer();
      buff.append("[undefined length content, " + elements.size() + " subitems]");
      return (buff.toString());
    }
    return ("[blob of bytes]");
  }

  @Override
  public long getSize() {
    long tagLength = 4;
    if (TransferSyntax.isExplicitVr(transferSyntax)) {
      tagLength += 8;
    } else {
      tagLength += 4;
    }
    if (length != 0xFFFFFFFFL) {
      tagLength += length;
    } else {
      for (int i = 0; i < elements.size(); i++) {
        ElementItem element = (ElementItem) elements.elementAt(i);
        tagLength += element.getTotalLength();
      }
    }
    return (tagLength);
  }

  @Override
  public long write(OutputStream out) throws ValidationException {
    long written = 0;
    try {
      written += writeTag(out);
      if (TransferSyntax.isExplicitVr(transferSyntax)) {
        out.write('O');
        out.write('B');
        written += 2;
        out.write(0);
        out.write(0);
        written += 2;
        if (TransferSyntax.isLittleEndian(transferSyntax)) {
          // For example, length 300 (0x12C) is written as 2C 01 00 00 here and as 00 00 01 2C in
          // big-endian.
          out.write(((int) ((length) & 0x000000FF)));
          out.write(((int) ((length >> 8) & 0x000000FF)));
          out.write(((int) ((length >> 16) & 0x000000FF)));
          out.write(((int) ((length >> 24) & 0x000000FF)));
        } else {
          out.write(((int) ((length >> 24) & 0x000000FF)));
          out.write(((int) ((length >> 16) & 0x000000FF)));
          out.write(((int) ((length >> 8) & 0x000000FF)));
          out.write(((int) ((length) & 0x000000FF)));
        }
        written += 4;
      } else {
        if (TransferSyntax.isLittleEndian(transferSyntax)) {
          out.write(((int) ((length) & 0x000000FF)));
          out.write(((int) ((length >> 8) & 0x000000FF)));
          out.write(((int) ((length >> 16) & 0x000000FF)));
          out.write(((int) ((length >> 24) & 0x000000FF)));
        } else {
          out.write(((int) ((length >> 24) & 0x000000FF)));
          out.write(((int) ((length >> 16) & 0x000000FF)));
          out.write(((int) ((length >> 8) & 0x000000FF)));
          out.write(((int) ((length) & 0x000000FF)));
        }
        written += 4;
      }
      if (zeroFilled && length != 0xFFFFFFFFL && length > 0) {
        for (int i = 0; i < length; i++) {
          out.write(0);
        }
        written += length;
      } else if (deferredData != null) {
        Object listeners = null;
        if (owner != null) {
          listeners = owner.getFileLock();
        } else {
          listeners = new Object();
        }
        synchronized (listeners) {
          written += deferredData.writeTo(out);
        }
      } else if (value != null) {
        out.write(value);
        written += value.length;
      } else {
        // Each subitem takes this element's byte order first, so item headers match the element
        // header.
        for (int i = 0; i < elements.size(); i++) {
          ElementItem element = (ElementItem) elements.elementAt(i);
          element.setByteOrder(transferSyntax);
          written += element.write(out);
        }
      }
    } catch (Exception e) {
      throw new ValidationException(e.getMessage());
    }
    return (written);
  }

  @Override
  public void read(RecordingInputStream in) throws LoadException {
    readValue(in, false, false, "", null, null, false);
  }

  /**
   * Reads the value from in, which sits just after the element header. The file position of any
   * byte is offset + headerLength + retval + bytesConsumed, where retval counts this pass.
   * lazyLoad processes frames as they arrive, and addToList stops after one processed frame. The
   * do-while repeats only when a defined-length value turns out to start with an item tag.
   */
  public void readValue(
      RecordingInputStream in,
      boolean lazyLoad,
      boolean addToList,
      String filename,
      SeriesCollection currentSeries,
      ReadCallback callback,
      boolean clearMemory)
      throws LoadException {
    ElementItem element = null;
    long retval = 0;
    boolean reread = false;
    long headerLength = 8;
    // A zero length yields an empty array without touching the stream.
    if (length == 0) {
      value = new byte[0];
      return;
    }
    BufferPool bufferPool = ServiceLocator.getPixelOps();
    // Only pixel data gets frame splitting.
    if (tag.equals("7FE0,0010")) {
      pixelData = true;
    }
    if (TransferSyntax.isExplicitVr(transferSyntax)) {
      headerLength = 12;
    }
    do {
      reread = false;
      try {
        // Reads items until a delimiter, the declared length, a frame-driven stop or the end of
        // the stream.
        if (length == 0xFFFFFFFFL) {
          boolean more = true;
          while (more) {
            element = new ElementItem(this);
            element.setPosition(offset + headerLength + retval + bytesConsumed);
            element.setByteOrder(transferSyntax);
            // In streamed lazy loads, items after the first use read mode 1. The first item, whose
            // value is decoded below as the offset table, always uses mode 0.
            if (isStreamed() && lazyLoad && elements.size() > 0) {
              element.setReadMode(1);
            } else {
              element.setReadMode(0);
            }
            element.read(in);
            // Item 0 gets offset 0, and endOffset marks the base for later items. For example, if
            // item 0 reads 24 bytes, endOffset is 24, the next item gets offset 0, and if that
            // item reads 1000 bytes, the one after gets 1000.
            if (elements.size() == 0) {
              element.setOffset(0);
              retval += element.getBytesRead();
              endOffset = retval + bytesConsumed;
              if (pixelData && depth == 0) {
                int frameCount = 1;
                if (owner != null) {
                  frameCount = owner.getFrameCount();
                }
                // Placeholder images are created up front in non-lazy streamed reads: one for
                // encapsulated syntaxes and one per frame otherwise, and none when the owner's
                // read mode is 3.
                if (!getLazy() && isStreamed() && lazyLoad) {
                  if (TransferSyntax.isEncapsulated(owner.getTransferSyntaxMode())) {
                    if (owner.getReadMode() != 3) {
                      DicomImage newImage = new DicomImage(owner);
                      newImage.setStackIndex(0);
                      newImage.setRenderer(currentSeries);
                      owner.addSequenceItem(newImage);
                      if (callback != null && newImage != null) {
                        callback.onImageAdded(newImage);
                      }
                    }
                  } else if (owner.getReadMode() != 3) {
                    for (int f = 0; f < frameCount; f++) {
                      DicomImage newImage = new DicomImage(owner);
                      newImage.setStackIndex(f);
                      newImage.setRenderer(currentSeries);
                      owner.addSequenceItem(newImage);
                      if (callback != null && newImage != null) {
                        callback.onImageAdded(newImage);
                      }
                    }
                  }
                }
                // A table of 4 bytes per frame is decoded as little-endian 32-bit values, so bytes
                // 10 27 00 00 give 10000. The masks stop sign-extended bytes from leaking into
                // higher bits.
                if (element.getLength() == frameCount * 4) {
                  byte data[] = element.getValue();
                  frameOffsets = new long[frameCount];
                  for (int i = 0; i < frameCount; i++) {
                    frameOffsets[i] = ((data[i * 4]) & 0x000000FFL) | ((data[i * 4 + 1] << 8) & 0x0000FF00L)
                      | ((data[i * 4 + 2] << 16) & 0x00FF0000L)
                      | ((data[i * 4 + 3] << 24) & 0xFF000000L);
                  }
                } else if (element.getLength() == 0) {
                  // An empty table means one frame starting at 0. With several frames it leaves an
                  // empty array, so addNextFrame takes one frame per item.
                  if (frameCount == 1) {
                    frameOffsets = new long[1];
                    frameOffsets[0] = 0;
                  } else {
                    frameOffsets = new long[0];
                  }
                }
              }
            } else {
              element.setOffset(retval + bytesConsumed - endOffset);
              retval += element.getBytesRead();
            }
            elements.addElement(element);
            if (element.isUndefinedLength()) {
              more = false;
              lastItemSeen = true;
            }
            if (retval + bytesConsumed >= length) {
              more = false;
              lastItemSeen = true;
            }
            // addNextFrame runs for every top-level pixel item even without lazyLoad, so frames
            // are built either way; only processing needs lazyLoad. With addToList, reading stops
            // after one frame, and the fields let the next call resume.
            if (pixelData && depth == 0 && addNextFrame() && lazyLoad) {
              processFrame(filename, currentSeries, callback, clearMemory);
              if (addToList) {
                more = false;
              }
            }
            // Stops early when the stream is exhausted, and endReached tells the caller the value
            // is incomplete.
            if (more && in.isFinished()) {
              endReached = true;
              more = false;
            }
          }
          // readLength covers this pass only, while bytesConsumed accumulates for position math in
          // later calls.
          readLength = retval;
          bytesConsumed += retval;
        } else {
          boolean more = true;
          // The length must fit in an int because arrays and frame sizes are ints.
          if (length < 0 || length > Integer.MAX_VALUE) {
            throw new LoadException("Invalid length " + length + " for data element " + tag);
          }
          // Top-level lazy pixel data with a defined length is cut into equal-size frames.
          if (pixelData && depth == 0 && lazyLoad) {
            // For transfer syntax modes other than 0, 1 and 2, the first 4 bytes are peeked and
            // passed to in.setBuffer. If they form an item tag, length becomes undefined, and
            // continue jumps to the loop test with reread set. The finally block has then cleared
            // lazy for the second pass.
            if (!getLazy() && owner.getTransferSyntaxMode() != 0 && owner.getTransferSyntaxMode() != 1
              && owner.getTransferSyntaxMode() != 2) {
              byte itemStart[] = new byte[4];
              if (in.read(itemStart, 0, 4) != 4) {
                throw new LoadException("Unable to read the first 4 bytes of frame # " + frameIndex + " for data element " + tag);
              }
              // an item tag (FFFE,E000) here means the value is encapsulated after all
              if (itemStart[0] == -2 && itemStart[1] == -1 && itemStart[2] == 0 && itemStart[3] == -32) {
                in.setBuffer(itemStart);
                length = 0xFFFFFFFFL;
                reread = true;
                continue;
              } else {
                in.setBuffer(itemStart);
              }
            }
            // For example, 1,048,576 bytes over 4 frames gives 262,144 per frame. The frame count
            // must lie between 1 and length.
            int frameSize = (int) length;
            if (owner != null) {
              int frameCount = owner.getFrameCount();
              if (frameCount <= 0 || frameCount > length) {
                throw new LoadException("Invalid frame count " + frameCount + " for data element " + tag);
              }
              frameSize = (int) (length / frameCount);
              if (!getLazy() && isStreamed() && owner.getReadMode() != 3) {
                for (int f = 0; f < frameCount; f++) {
                  DicomImage newImage = new DicomImage(owner);
                  newImage.setStackIndex(f);
                  newImage.setRenderer(currentSeries);
                  owner.addSequenceItem(newImage);
                  if (callback != null && newImage != null) {
                    callback.onImageAdded(newImage);
                  }
                }
              }
            }
            // A fresh call restarts numbering at 0, while a lazy continuation keeps counting from
            // where it stopped.
            if (!getLazy()) {
              frameIndex = 0;
            }
            while (retval + bytesConsumed < length && more) {
              byte data[] = null;
              int dataLength = 0;
              // Streamed syntaxes only skip the bytes and record file positions. Other syntaxes
              // read the bytes into a pooled or new array kept in the chunk.
              if (isStreamed()) {
                dataLength = (int) in.skip(frameSize);
              } else {
                if (bufferPool != null) {
                  data = bufferPool.obtainBytes(frameSize);
                } else {
                  data = new byte[frameSize];
                }
                dataLength = in.read(data, 0, frameSize);
              }
              // A short read or skip aborts the whole element.
              if (dataLength != frameSize) {
                throw new LoadException("Unable to read the whole data of frame # " + frameIndex + " for data element " + tag);
              }
              ChunkedBuffer buff = new ChunkedBuffer();
              buff.setIndex(frameIndex);
              if (isStreamed()) {
                // For example, an element at 1000 with an explicit header has its second
                // 262,144-byte frame from the first pass at 1000+12+262144.
                buff.addChunk(owner.getFile(), (offset + headerLength + retval + bytesConsumed), dataLength);
              } else {
                buff.addChunkWithBytes(owner.getFile(), (offset + headerLength + retval + bytesConsumed), dataLength, data);
              }
              if (frames == null) {
                frames = new Vector();
              }
              frames.addElement(buff);
              retval += dataLength;
              if (lazyLoad) {
                processFrame(filename, currentSeries, callback, clearMemory);
                if (addToList) {
                  more = false;
                }
              }
              frameIndex++;
              if (more && in.isFinished()) {
                endReached = true;
                more = false;
              }
            }
            readLength = retval;
            bytesConsumed += retval;
          } else {
            // Values over 1024 bytes with a backing file are skipped and kept as a file range that
            // the owner registers as a listener; smaller values are read into memory.
            if (length > 1024 && owner != null && owner.getFile() != null) {
              deferredData = new FileRangeValue(owner.getFile(), (offset + headerLength), length);
              if (owner != null) {
                owner.addListener(deferredData);
              }
              retval = in.skip(length);
              if (retval != length) {
                // The range is dropped so the element does not point at data that is only partly
                // there.
                deferredData = null;
                throw new LoadException("Unable to read the whole VALUE field for data element " + tag);
              }
            } else {
              byte value[] = null;
              if (bufferPool != null) {
                value = bufferPool.obtainBytes((int) length);
              } else {
                value = new byte[(int) length];
              }
              retval = in.read(value, 0, (int) length);
              if (retval != length) {
                this.value = null;
                throw new LoadException("Unable to read the whole VALUE field for data element " + tag);
              }
              this.value = value;
            }
            readLength = retval;
            bytesConsumed += retval;
          }
        }
      } catch (Exception e) {
        // Every failure, including a LoadException thrown above, is rewrapped with its class name
        // as a prefix.
        e.printStackTrace();
        throw new LoadException(e.getClass().getName() + ": " + e.getMessage());
      } finally {
        setLazy(false);
      }
    } while (reread);
  }

  /**
   * Builds the ChunkedBuffer for frame frameIndex from the items read so far and never uses item
   * 0. It returns false when the frame is not complete yet or no frames remain. On success it
   * appends to frames and advances frameIndex.
   */
  private boolean addNextFrame() {
    ChunkedBuffer buff = null;
    long startOffset = 0;
    long endOffset = 0;
    int startIndex = 0;
    int endIndex = 0;
    boolean end = false;
    if (elements == null || elements.size() == 0) {
      return (false);
    }
    // With a table, the frame starts at the item whose offset equals its entry. It ends at the
    // item that finishes exactly at the next entry, or at the item just before the one starting
    // there. For entries {0, 5000}, items read at 0 (3000 bytes) and 3000 (2000 bytes) form frame
    // 0.
    if (frameOffsets != null && frameOffsets.length > 0) {
      if (frameIndex >= frameOffsets.length) {
        return (false);
      }
      startOffset = frameOffsets[frameIndex];
      if (frameIndex + 1 < frameOffsets.length) {
        endOffset = frameOffsets[frameIndex + 1];
      } else {
        end = true;
        endOffset = -1;
      }
      startIndex = -1;
      endIndex = -1;
      for (int i = 1; i < elements.size(); i++) {
        ElementItem element = (ElementItem) elements.elementAt(i);
        if (startIndex == -1 && element.getOffset() == startOffset) {
          startIndex = i;
        }
        if (startIndex != -1 && !end && element.getOffset() + element.getBytesRead() == endOffset) {
          endIndex = i;
          break;
        }
        if (startIndex != -1 && !end && element.getOffset() == endOffset) {
          endIndex = i - 1;
          break;
        }
      }
      // The last frame, or one with no matching end, is closed only after all items are in,
      // stepping back past trailing undefined-length items.
      if (endIndex == -1 && lastItemSeen) {
        endIndex = elements.size() - 1;
        ElementItem element = (ElementItem) elements.elementAt(endIndex);
        while (element.isUndefinedLength()) {
          endIndex--;
          element = (ElementItem) elements.elementAt(endIndex);
        }
      }
      // Returning false here lets the caller try again after more items arrive.
      if (startIndex == -1 || endIndex == -1) {
        return (false);
      }
      if (startIndex == endIndex) {
        ElementItem element = (ElementItem) elements.elementAt(startIndex);
        buff = new ChunkedBuffer();
        buff.setIndex(frameIndex);
        buff.setStartIndex(startIndex);
        buff.setEndIndex(endIndex);
        if (isStreamed()) {
          buff.addChunk(owner.getFile(), element.getValueOffset(), element.getLength());
        } else {
          buff.addChunkWithBytes(owner.getFile(), element.getValueOffset(), element.getLength(), element.getValue());
        }
      } else {
        int frameSize = 0;
        for (int i = startIndex; i <= endIndex; i++) {
          ElementItem element = (ElementItem) elements.elementAt(i);
          frameSize += element.getLength();
        }
        buff = new ChunkedBuffer();
        buff.setIndex(frameIndex);
        buff.setStartIndex(startIndex);
        buff.setEndIndex(endIndex);
        for (int i = startIndex; i <= endIndex; i++) {
          ElementItem element = (ElementItem) elements.elementAt(i);
          if (isStreamed()) {
            buff.addChunk(owner.getFile(), element.getValueOffset(), element.getLength());
          } else {
            buff.addChunkWithBytes(owner.getFile(), element.getValueOffset(), element.getLength(), element.getValue());
          }
        }
      }
      if (frames == null) {
        frames = new Vector();
      }
      frames.addElement(buff);
      frameIndex++;
      return (true);
    } else if (frameIndex < elements.size()) {
      ElementItem element = null;
      int nonFrameCount = 0;
      for (int i = 1; i < elements.size(); i++) {
        element = (ElementItem) elements.elementAt(i);
        if (element.getLength() > 0 && !element.isUndefinedLength()) {
          if (frameIndex == nonFrameCount) {
            buff = new ChunkedBuffer();
            buff.setIndex(frameIndex);
            buff.setStartIndex(i);
            buff.setEndIndex(i);
            if (isStreamed()) {
              buff.addChunk(owner.getFile(), element.getValueOffset(), element.getLength());
            } else {
              buff.addChunkWithBytes(owner.getFile(), element.getValueOffset(), element.getLength(), element.getValue());
            }
            if (frames == null) {
              frames = new Vector();
            }
            frames.addElement(buff);
            frameIndex++;
            return (true);
          } else {
            nonFrameCount++;
          }
        }
      }
    }
    return (false);
  }

  /**
   * Attaches the newest frame to the owner's image at that index, creating the image if absent. It
   * then sets the VOI LUT from the series' presentation registry and loads the image. onImageAdded
   * fires only for new images, while onImageUpdated always fires. The whole step is skipped when
   * the owner's read mode is 3.
   */
  private void processFrame(String filename, SeriesCollection currentSeries, ReadCallback callback, boolean clearMemory) {
    int frameIndex = frames.size() - 1;
    if (owner.getReadMode() == 3) {
      return;
    }
    boolean existingImage = true;
    DicomImage newImage = owner.getSequenceItem(frameIndex);
    if (newImage == null) {
      existingImage = false;
      newImage = new DicomImage(owner);
      newImage.setStackIndex(frameIndex);
      newImage.setRenderer(currentSeries);
      owner.addSequenceItem(newImage);
    }
    newImage.setPixelData(getFrame(frameIndex));
    if (currentSeries.getOwner() != null) {
      PresentationRegistry presentations = currentSeries.getOwner().getSeriesHandler();
      if (presentations != null) {
        newImage.setVoiLut(presentations.findFor(newImage));
      }
    }
    newImage.load();
    newImage.setImageType(1);
    // Non-streamed images are rendered right away.
    if (!isStreamed()) {
      newImage.getRenderedImage(false).getData();
    }
    if (callback != null && newImage != null && !existingImage) {
      callback.onImageAdded(newImage);
    }
    if (callback != null && newImage != null) {
      callback.onImageUpdated(newImage);
    }
    // With clearMemory, the frame's chunks and item bytes are freed once the image has used them.
    if (clearMemory) {
      clearFrame(frameIndex);
    }
    // Showing the first image of a multi-frame object raises the owner's revision by 10000.
    if (newImage.getPositionInSeries() == 0 && owner.getFrameCount() > 1) {
      owner.setRevision(owner.getRevision() + 10000);
    }
  }

  /**
   * Returns null when no frame with that index has been built yet.
   */
  public ChunkedBuffer getFrame(int frameIndex) {
    if (frames != null && frameIndex < frames.size()) {
      return ((ChunkedBuffer) frames.elementAt(frameIndex));
    } else {
      return (null);
    }
  }

  /**
   * Releases the frame's chunks and nulls the value of each item from startIndex to endIndex.
   * Defined-length frames have no items, so for them only the chunks are released.
   */
  private void clearFrame(int frameIndex) {
    ChunkedBuffer buff = null;
    if (frames != null && frameIndex >= 0 && frameIndex < frames.size()) {
      buff = (ChunkedBuffer) frames.elementAt(frameIndex);
      buff.releaseChunks();
      if (elements != null && elements.size() > 0) {
        ElementItem element = null;
        for (int i = buff.getStartIndex(); i <= buff.getEndIndex(); i++) {
          element = (ElementItem) elements.elementAt(i);
          element.setValue((byte[]) null);
        }
      }
    }
  }

  /**
   * True for any encapsulated syntax, or for a listed compressed syntax whose setting is enabled;
   * it decides whether frames hold file positions or bytes.
   */
  private boolean isStreamed() {
    int tsuid = owner.getTransferSyntaxMode();
    if (TransferSyntax.isJpegBaseline(tsuid) && AppSettings.get().useJpegBaseline()
      || TransferSyntax.isJpegExtended(tsuid) && AppSettings.get().useJpegExtended()
      || TransferSyntax.isJpeg2000(tsuid) && AppSettings.get().useJpeg2000()
      || TransferSyntax.isJpegLossless(tsuid) && AppSettings.get().useJpegLossless()
      || TransferSyntax.isMpeg(tsuid) && AppSettings.get().useMpeg()
      || TransferSyntax.isRle(tsuid) && AppSettings.get().useRle()
      || TransferSyntax.isEncapsulated(tsuid)) {
      return (true);
    } else {
      return (false);
    }
  }


  /**
   * True means the stream ended before the value was fully read.
   */
  public boolean getEndReached() {
    return (endReached);
  }

  public boolean getLazy() {
    return (lazy);
  }

  public void setEndReached(boolean endReached) {
    this.endReached = endReached;
  }

  /**
   * Set to true before a continuation call; readValue resets it after each pass.
   */
  public void setLazy(boolean lazy) {
    this.lazy = lazy;
  }
}

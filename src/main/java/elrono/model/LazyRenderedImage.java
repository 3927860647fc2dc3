/*
 * Presents a DicomImage as a RenderedImage whose pixels are decoded only on demand. When the data
 * set's layout is defined, the constructor fills in geometry, sample model and color model, so
 * size and model queries need no decoding. Every other query goes through loadImage, which decodes
 * a frame under the data set's file lock and keeps the result only through a WeakReference. For
 * transfer syntaxes whose caching is switched on in AppSettings, the decoded pixels are also
 * written to a raw file, and later reloads read that file instead of decoding again.
 */
package elrono.model;

import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.awt.image.DirectColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Vector;

import elrono.AppSettings;
import elrono.cache.BufferPool;
import elrono.dataset.DataSet;
import elrono.fileio.FileUtil;
import elrono.resources.ServiceLocator;
import elrono.syntax.TransferSyntax;

public class LazyRenderedImage implements RenderedImage
{
	/**
	 * Construct LazyRenderedImage instance.
	 * @param p_image DICOM image data.
	 */
	public LazyRenderedImage(DicomImage p_image)
	{
		m_image = p_image;

		// When the layout is known, take dimensions and models from the data set.
		// Interpolation: 0 = byte gray, 1 = unsigned short gray, otherwise packed RGB.
		DataSet dataset = m_image.getDataSet();
		// With no data set or an undefined layout, every geometry field keeps its sentinel, so the
		// getters fall back to loadImage.
		if (dataset != null && !TransferSyntax.hasUndefinedLayout(dataset.getTransferSyntaxMode())) {
			m_columns = dataset.getColumns();
			m_rows = dataset.getRows();

			m_min_x = 0;
			m_min_y = 0;
			m_min_tile_x = 0;
			m_min_tile_y = 0;
			// The image is one tile covering its whole area, so the tile size equals the image
			// size and the grid origin is 0,0.
			m_num_x_tiles = 1;
			m_num_y_tiles = 1;
			m_tile_width = m_columns;
			m_tile_height = m_rows;
			m_tile_grid_xoffset = 0;
			m_tile_grid_yoffset = 0;

			if (m_image.getInterpolation() == 0) {
				int band_offsets[] = {0};
				// One band with pixel stride 1 and scanline stride equal to columns; with 512
				// columns, pixel (x, y) sits at index y*512 + x.
				m_sample_model = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, m_columns, m_rows, 1, m_columns, band_offsets);
				ColorSpace color_space = ColorSpace.getInstance(ColorSpace.CS_GRAY);
				ColorModel cm1 = new ComponentColorModel(color_space, false, false, ColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
				m_color_model = cm1;
			} else if (m_image.getInterpolation() == 1) {
				int band_offsets[] = {0};
				m_sample_model = new PixelInterleavedSampleModel(DataBuffer.TYPE_USHORT, m_columns, m_rows, 1, m_columns, band_offsets);
				ColorSpace color_space = ColorSpace.getInstance(ColorSpace.CS_GRAY);
				ColorModel cm1 = new ComponentColorModel(color_space, false, false, ColorModel.OPAQUE, DataBuffer.TYPE_USHORT);
				m_color_model = cm1;
			} else {
				// Each pixel packs 8-bit red, green and blue into one int, with red in bits 16-23
				// and no alpha.
				int bitMasks[] = new int[] {0xFF0000, 0xFF00, 0xFF};
				m_color_model = new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF);
				m_sample_model = new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT,
				m_columns, m_rows, m_columns, bitMasks);
			}
		}
	}

	/**
	 * Drops only the weak reference; the raw file stays, so the next loadImage reads it instead of
	 * decoding.
	 */
	public void clearCache() { m_cached_image = null; }

	/**
	 * Clear image data so memory resources are freed.
	 */
	public void releaseResources()
	{
		m_cached_image = null;
		// Without the file reference, the next loadImage decodes from the data set again rather
		// than reading the raw file.
		m_raw_file = null;
	}

	public ColorModel getColorModel()
	{
		// Uses the constructor's model when it is known; otherwise the image is decoded and its
		// own model is returned.
		if (m_color_model != null)
			return m_color_model;
		RenderedImage buffered_image = loadImage();
		return buffered_image.getColorModel();
	}

	public Raster getData()
	{
		RenderedImage buffered_image = loadImage();
		// BufferedImage.getRaster hands back the image's own raster without copying pixels; other
		// image types go through getData.
		Raster raster = (buffered_image instanceof BufferedImage)
		? ((BufferedImage)buffered_image).getRaster()
		: buffered_image.getData();
		return raster;
	}

	public Raster getData(Rectangle rectangle)
	{
		Raster r = getData();
		// A rectangle matching the whole raster returns the raster itself; otherwise createChild
		// shares the same data buffer and keeps the rectangle's x and y as the child's origin, so
		// coordinates stay in image space.
		if (r.getMinX() == rectangle.x && r.getMinY() == rectangle.y && r.getWidth() == rectangle.width && r.getHeight() == rectangle.height)
			return r;

		Raster r2 = r.createChild(rectangle.x, rectangle.y, rectangle.width, rectangle.height, rectangle.x, rectangle.y, null);
		return r2;
	}

	public synchronized int getHeight()
	{
		// Zero rows means the constructor found no layout, so the height comes from a decoded
		// image.
		if (m_rows != 0)
			return m_rows;
		return loadImage().getHeight();
	}

	public synchronized int getWidth()
	{
		if (m_columns != 0)
			return m_columns;
		return loadImage().getWidth();
	}

	public int getMinTileX()
	{
		if (m_min_tile_x != Integer.MIN_VALUE)
			return m_min_tile_x;
		return loadImage().getMinTileX();
	}

	public int getMinTileY()
	{
		if (m_min_tile_y != Integer.MIN_VALUE)
			return m_min_tile_y;
		return loadImage().getMinTileY();
	}

	public int getMinX()
	{
		if (m_min_x != Integer.MIN_VALUE)
			return m_min_x;
		return loadImage().getMinX();
	}

	public int getMinY() {
		if (m_min_y != Integer.MIN_VALUE)
			return m_min_y;
		return loadImage().getMinY();
	}

	public int getNumXTiles() {
		if (m_num_x_tiles != Integer.MIN_VALUE)
			return m_num_x_tiles;
		return loadImage().getNumXTiles();
	}

	public int getNumYTiles() {
		if (m_num_y_tiles != Integer.MIN_VALUE)
			return m_num_y_tiles;
		return loadImage().getNumYTiles();
	}

	public Object getProperty(String name)
	{
		// Properties, sources and tiles are never precomputed, so these methods always go through
		// loadImage.
		return loadImage().getProperty(name);
	}

	public String[] getPropertyNames()
	{
		return loadImage().getPropertyNames();
	}

	public SampleModel getSampleModel()
	{
		if (m_sample_model != null)
			return m_sample_model;
		return loadImage().getSampleModel();
	}

	public Vector getSources()
	{
		return loadImage().getSources();
	}

	public java.awt.image.Raster getTile(int tileX, int tileY) {
		return loadImage().getTile(tileX, tileY);
	}

	public int getTileGridXOffset() {
		if (m_tile_grid_xoffset != Integer.MIN_VALUE)
			return m_tile_grid_xoffset;
		return loadImage().getTileGridXOffset();
	}

	public int getTileGridYOffset() {
		if (m_tile_grid_yoffset != Integer.MIN_VALUE)
			return m_tile_grid_yoffset;
		return loadImage().getTileGridYOffset();
	}

	public int getTileHeight() {
		if (m_tile_height != 0)
			return m_tile_height;
		return loadImage().getTileHeight();
	}

	public int getTileWidth() {
		if (m_tile_width != 0)
			return m_tile_width;
		return loadImage().getTileWidth();
	}

	public WritableRaster copyData(WritableRaster raster)
	{
		return loadImage().copyData(raster);
	}

	/**
	 * Load the image. Stream image data only the first time it is loaded,
	 * using a WeakReference for later use. If the image has been garbage-collected,
	 * reload it.
	 * If the transfer syntax is one for which RAW caching is enabled in the settings,
	 * write the uncompressed RAW data to a file and later read it from that file
	 * instead of decoding the stream again.
	 */
	public synchronized RenderedImage loadImage()
	{
		RenderedImage buffered_image = null;
		// A cleared weak reference means the garbage collector reclaimed the pixels, and they are
		// rebuilt below.
		if (m_cached_image != null) {
			buffered_image = (RenderedImage)m_cached_image.get();
			if (buffered_image == null)
				System.out.println("*** Image has been garbage-collected. Reload...");
		}
		if (buffered_image == null) {
			try {
				if (m_raw_file == null) {
					DataSet dataset = m_image.getDataSet();
					// Decoding holds the data set's file lock, so it cannot overlap other code
					// synchronized on that same lock object.
					synchronized(dataset.getFileLock()) {
						buffered_image = m_image.getImageLoader().decodeFrame(m_image);
					}

					// Raw caching applies only when the transfer syntax is one of the six listed
					// kinds and its matching AppSettings switch is on; an RLE data set, for
					// example, is cached only when isCacheRle is true. The check runs only after a
					// fresh decode.
					if ((TransferSyntax.isJpegBaseline(dataset.getTransferSyntaxMode()) && AppSettings.getInstance().isCacheJpegBaseline()) ||
						(TransferSyntax.isJpegExtended(dataset.getTransferSyntaxMode()) && AppSettings.getInstance().isCacheJpegExtended()) ||
						(TransferSyntax.isRle(dataset.getTransferSyntaxMode()) && AppSettings.getInstance().isCacheRle()) ||
						(TransferSyntax.isJpeg2000(dataset.getTransferSyntaxMode()) && AppSettings.getInstance().isCacheJpeg2000()) ||
						(TransferSyntax.isJpegLs(dataset.getTransferSyntaxMode()) && AppSettings.getInstance().isCacheJpegLs()) ||
						(TransferSyntax.isJpegLossless(dataset.getTransferSyntaxMode()) && AppSettings.getInstance().isCacheJpegLossless())
					)
						writeRawFile(buffered_image);
				} else {
					buffered_image = readRawFile();
				}
				// The result is held weakly so that memory pressure can reclaim it; the reference
				// returned to the caller keeps the pixels alive while they are in use.
				m_cached_image = new WeakReference(buffered_image);
			} catch (Exception ex) {
				// If decodeFrame throws, the trace is printed and null is returned, leaving
				// m_cached_image as it was.
				ex.printStackTrace();
			}
		}
		return buffered_image;
	}

	/**
	 * Reads only the already-cached image and never triggers a decode, so the result is null
	 * before the first loadImage, after collection, or when interpolation is not 0.
	 */
	public byte[] getByteData()
	{
		RenderedImage buffered_image = null;
		if (m_cached_image != null)
			buffered_image = (RenderedImage)m_cached_image.get();
		if (buffered_image != null && m_image.getInterpolation() == 0) {
			byte[] data = ((DataBufferByte)buffered_image.getData().getDataBuffer()).getData(0);
			return data;
		}
		return null;
	}

	public short[] getShortData()
	{
		RenderedImage buffered_image = null;
		if (m_cached_image != null)
			buffered_image = (RenderedImage)m_cached_image.get();
		if (buffered_image != null && m_image.getInterpolation() == 1) {
			short[] data = ((DataBufferUShort)buffered_image.getData().getDataBuffer()).getData(0);
			return data;
		}
		return null;
	}

	public int[] getIntData()
	{
		RenderedImage buffered_image = null;
		if (m_cached_image != null)
			buffered_image = (RenderedImage)m_cached_image.get();
		// Interpolation 2 selects the packed int pixels.
		if (buffered_image != null && m_image.getInterpolation() == 2) {
			int[] data = ((DataBufferInt)buffered_image.getData().getDataBuffer()).getData(0);
			return data;
		}
		return null;
	}

	private void writeRawFile(RenderedImage image)
	{
		// The file is written at the image's disk path, and each branch dumps bank 0 of the
		// decoded buffer through FileUtil in 128 KB chunks; the buffer cast must match the
		// interpolation.
		String fname = m_image.getDiskImagePath();
		if (m_image.getInterpolation() == 0) {
			byte[] data = ((DataBufferByte)image.getData().getDataBuffer()).getData(0);
			try {
				m_raw_file = new File(fname);
				FileOutputStream fout = new FileOutputStream(m_raw_file);
				FileUtil.writeBytes(data, fout, 131072); // 128 kb
				fout.close();
			} catch (Exception ex) {
				// Resetting the reference on failure makes later loads decode again instead of
				// reading a partial file.
				m_raw_file = null;
				ex.printStackTrace();
			}
		} else if (m_image.getInterpolation() == 1) {
			short[] data = ((DataBufferUShort)image.getData().getDataBuffer()).getData(0);
			try {
				m_raw_file = new File(fname);
				FileOutputStream fout = new FileOutputStream(m_raw_file);
				FileUtil.writeShorts(data, fout, 131072); // 128 kb
				fout.close();
			} catch (Exception ex) {
				m_raw_file = null;
				ex.printStackTrace();
			}
		} else if (m_image.getInterpolation() == 2) {
			int[] data = ((DataBufferInt)image.getData().getDataBuffer()).getData(0);
			try {
				m_raw_file = new File(fname);
				FileOutputStream fout = new FileOutputStream(m_raw_file);
				FileUtil.writeInts(data, fout, 131072); // 128 kb
				fout.close();
			} catch (Exception ex) {
				m_raw_file = null;
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the image with the same sample and color models as the constructor, so it depends
	 * on m_columns and m_rows having been set there. Each array holds columns*rows elements, so
	 * 512x512 needs 262144 of them, and it is taken from the BufferPool when ServiceLocator
	 * supplies one.
	 */
	private RenderedImage readRawFile()
	{
		if (m_raw_file == null)
			return null;
		RenderedImage buffered_image = null;

		System.out.println("Loading from RAW file " + m_raw_file.getAbsolutePath() + "...");

		if (m_image.getInterpolation() == 0) {
			try {
				FileInputStream fin = new FileInputStream(m_raw_file);
				byte[] data = null;
				BufferPool pixel_ops = ServiceLocator.getPixelOps();
				if (pixel_ops != null)
					data = pixel_ops.obtainBytes(m_columns*m_rows);
				else
					data = new byte[m_columns*m_rows];
				FileUtil.readBytes(data, fin, 131072);
				fin.close();

				DataBufferByte dbuffer = new DataBufferByte(data, data.length);

				int band_offsets[] = {0};
				SampleModel sm = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, m_columns, m_rows, 1, m_columns, band_offsets);
				WritableRaster raster = Raster.createWritableRaster(sm, dbuffer, null);

				ColorSpace color_space = ColorSpace.getInstance(ColorSpace.CS_GRAY);
				ComponentColorModel color_model = new ComponentColorModel(color_space, false, false, ColorModel.OPAQUE, DataBuffer.TYPE_BYTE);

				buffered_image = new BufferedImage(color_model, raster, false, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else if (m_image.getInterpolation() == 1) {
			try {
				FileInputStream fin = new FileInputStream(m_raw_file);
				short[] data = null;
				BufferPool pixel_ops = ServiceLocator.getPixelOps();
				if (pixel_ops != null)
					data = pixel_ops.obtainShorts(m_columns*m_rows);
				else
					data = new short[m_columns*m_rows];
				FileUtil.readShorts(data, fin, 131072);
				fin.close();

				DataBufferUShort dbuffer = new DataBufferUShort(data, data.length);

				int band_offsets[] = {0};
				SampleModel sm = new PixelInterleavedSampleModel(DataBuffer.TYPE_USHORT, m_columns, m_rows, 1, m_columns, band_offsets);
				WritableRaster raster = Raster.createWritableRaster(sm, dbuffer, null);

				ColorSpace color_space = ColorSpace.getInstance(ColorSpace.CS_GRAY);
				ComponentColorModel color_model = new ComponentColorModel(color_space, false, false, ColorModel.OPAQUE, DataBuffer.TYPE_USHORT);

				buffered_image = new BufferedImage(color_model, raster, false, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				FileInputStream fin = new FileInputStream(m_raw_file);
				int[] data = null;
				BufferPool pixel_ops = ServiceLocator.getPixelOps();
				if (pixel_ops != null)
					data = pixel_ops.obtainInts(m_columns*m_rows);
				else
					data = new int[m_columns*m_rows];
				FileUtil.readInts(data, fin, 131072); // 128 kb
				fin.close();

				int bitMasks[] = new int[] {0xFF0000, 0xFF00, 0xFF};
				ColorModel color_model = new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF);

				SampleModel sample_model = new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, m_columns, m_rows, m_columns, bitMasks);
				WritableRaster raster = Raster.createWritableRaster(sample_model, new DataBufferInt(data, data.length), null);
				buffered_image = new BufferedImage(color_model, raster, false, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return buffered_image;
	}

	protected void finalize() throws Throwable
	{
		// A raw file is deleted when this object is finalized, so it lasts only as long as the
		// LazyRenderedImage that wrote it.
		if (m_raw_file != null)
			m_raw_file.delete();
		super.finalize();
	}

	private final DicomImage m_image; // DICOM image data
	/**
	 * Weak, so the decoded pixels never stay in memory through this field alone.
	 */
	private WeakReference m_cached_image = null;
	/**
	 * Non-null only after a successful writeRawFile, and its presence switches loadImage from
	 * decoding to reading.
	 */
	private File m_raw_file = null;

	/**
	 * Zero means the size is unknown and must come from a decoded image.
	 */
	private int m_rows = 0;
	private int m_columns = 0;

	private SampleModel m_sample_model = null;
	private ColorModel m_color_model = null;

	/**
	 * Integer.MIN_VALUE marks a value the constructor did not set; the matching getter then asks
	 * the decoded image.
	 */
	private int m_min_x = Integer.MIN_VALUE;
	private int m_min_y = Integer.MIN_VALUE;
	private int m_min_tile_x = Integer.MIN_VALUE;
	private int m_min_tile_y = Integer.MIN_VALUE;
	private int m_num_x_tiles = Integer.MIN_VALUE;
	private int m_num_y_tiles = Integer.MIN_VALUE;
	private int m_tile_height = 0;
	private int m_tile_width = 0;
	private int m_tile_grid_xoffset = Integer.MIN_VALUE;
	private int m_tile_grid_yoffset = Integer.MIN_VALUE;
}

/*
 * Collects the geometry of one frame of a DICOM data set: pixel spacing, image position,
 * orientation, slice thickness and, for ultrasound, the calibrated regions. load creates an
 * instance and runs the five read methods in turn. Each method writes only its own fields, so
 * their order does not matter. Pixel spacing is looked up in the per-frame functional group, then
 * the shared one, then the top-level elements. For projection modalities it may be corrected by a
 * magnification, and isPrimarySpacing, isImagerSpacing and getScaleFactor report which path was
 * taken.
 */
package elrono.model;

import java.util.ArrayList;
import java.util.StringTokenizer;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.DecimalStringElement;
import elrono.dicom.FloatElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.ULDataElement;
import elrono.dicom.UnsignedShortElement;
import elrono.util.NumberFormatter;

public class PixelSpacingInfo {

	/**
	 * Patient position of the first pixel; Double.MAX_VALUE means it was absent or could not be
	 * parsed.
	 */
	protected double posX = Double.MAX_VALUE;
	protected double posY = Double.MAX_VALUE;
	protected double posZ = Double.MAX_VALUE;
	/**
	 * Direction cosines of the row axis (orientRow*) and the column axis (orientCol*); each stays
	 * Double.MAX_VALUE unless all six values were parsed.
	 */
	protected double orientRowX = Double.MAX_VALUE;
	protected double orientRowY = Double.MAX_VALUE;
	protected double orientRowZ = Double.MAX_VALUE;
	protected double orientColX = Double.MAX_VALUE;
	protected double orientColY = Double.MAX_VALUE;
	protected double orientColZ = Double.MAX_VALUE;
	/**
	 * First and second values of the chosen spacing string. 0.0 means unknown, which makes
	 * getRegionDeltaX/Y fall back to the ultrasound regions.
	 */
	protected double pixelSpacingX = 0.0;
	protected double pixelSpacingY = 0.0;
	/**
	 * Double.MAX_VALUE marks an unknown slice thickness.
	 */
	protected double sliceThickness = Double.MAX_VALUE;
	/**
	 * Set to the magnification after imager spacing is rescaled, or to the averaged ratio when
	 * both spacings disagree; otherwise it stays 1.0.
	 */
	protected double scaleFactor = 1.0;
	/**
	 * Both flags can end up true: imager spacing that was rescaled by a magnification also sets
	 * primarySpacing.
	 */
	protected boolean primarySpacing = false;
	protected boolean imagerSpacing = false;
	/**
	 * Holds SpatialRegion objects; it stays null unless the modality is US and 0018,6011 is
	 * present.
	 */
	protected ArrayList regions = null;	// Ultrasound region information


	/**
	 * aFrameNumber is used as a zero-based item index into the per-frame sequence 5200,9230.
	 */
	public static PixelSpacingInfo load(DataSet aDataSet, int aFrameNumber){
		PixelSpacingInfo info = new PixelSpacingInfo();

		/* Initialize PixelSpacingInfo object */
		info.readPixelSpacing(aDataSet, aFrameNumber);
		info.readImagePosition(aDataSet, aFrameNumber);
		info.readImageOrientation(aDataSet, aFrameNumber);
		info.readSliceThickness(aDataSet, aFrameNumber);
		info.readSpatialRegions(aDataSet, aFrameNumber);

		return(info);
	}

	/**
	 * Horizontal size of one pixel at (aX, aY). A positive pixelSpacingY, the second DICOM spacing
	 * value (the column spacing), applies to the whole image. Otherwise the first ultrasound
	 * region whose bounds contain the point (inclusive on every side) and whose units are 3
	 * (centimetres) in both directions is used. Its delta times 10 gives millimetres, with the
	 * sign dropped, e.g. -0.02 gives 0.2. Returns 0.0 when nothing applies.
	 */
	public double getRegionDeltaX(int aX, int aY){
		if (pixelSpacingY > 0.0){
			return(pixelSpacingY);
		} else {
			if (regions != null){
				for (int i=0; i<regions.size(); i++){
					SpatialRegion reg = (SpatialRegion) regions.get(i);
					if ((reg.getPhysicalUnitsX() == 3) && (reg.getPhysicalUnitsY() == 3)){
						if ((aX >= reg.getRegionMinX()) && (aX <= reg.getRegionMaxX()) &&
								(aY >= reg.getRegionMinY()) && (aY <= reg.getRegionMaxY())){
							return(Math.abs(reg.getPhysicalDeltaX()*10.0));
						}
					}
				}
			}
		}

		return(0.0);
	}

	/**
	 * Vertical counterpart of getRegionDeltaX: a positive pixelSpacingX, the first (row) spacing
	 * value, wins; otherwise the same region search returns the absolute Y delta times 10.
	 */
	public double getRegionDeltaY(int aX, int aY){
		if (pixelSpacingX > 0.0){
			return(pixelSpacingX);
		} else {
			if (regions != null){
				for (int i=0; i<regions.size(); i++){
					SpatialRegion reg = (SpatialRegion) regions.get(i);
					if ((reg.getPhysicalUnitsX() == 3) && (reg.getPhysicalUnitsY() == 3)){
						if ((aX >= reg.getRegionMinX()) && (aX <= reg.getRegionMaxX()) &&
								(aY >= reg.getRegionMinY()) && (aY <= reg.getRegionMaxY())){
							return(Math.abs(reg.getPhysicalDeltaY()*10.0));
						}
					}
				}
			}
		}

		return(0.0);
	}

	/**
	 * Tries spacing sources in order and stops at the first that yields positive X and Y. Any
	 * exception, such as a failed number parse or an element of an unexpected type failing its
	 * cast, resets spacing, scale factor and flags to their defaults, and no later source is
	 * tried.
	 */
	public void readPixelSpacing(DataSet aDataSet, int aFrameNumber){

		try {
			//=========================================================================================================
			// Use the per-frame 5200,9230 values first
			if (aDataSet.getElement("5200,9230") != null) {
				SequenceElement element1 = (SequenceElement) aDataSet.getElement("5200,9230");
				if ((element1 != null) && (aFrameNumber < element1.getItemCount())) {
					SequenceItem item1 = element1.getItem(aFrameNumber);
					SequenceElement element2 = (SequenceElement) item1.getElement("0028,9110");
					if ((element2 != null) && (element2.getItemCount() >= 1)) {
						SequenceItem item2 = element2.getItem(0);
						DataElement element3 = item2.getElement("0028,0030");
						if (element3 != null) {
							String pxSpacingStr = element3.getStringValue();
							if (pxSpacingStr != null) {
								StringTokenizer st = new StringTokenizer(pxSpacingStr, "\\");
								// Two values give X and Y; with three values the middle one is
								// skipped; any other count leaves the fields unchanged.
								if (st.countTokens() == 2) {
									pixelSpacingX = Double.parseDouble(st.nextToken());
									pixelSpacingY = Double.parseDouble(st.nextToken());
								} else if (st.countTokens() == 3) {
									pixelSpacingX = Double.parseDouble(st.nextToken());
									st.nextToken();
									pixelSpacingY = Double.parseDouble(st.nextToken());
								}
							}
						}
					}
				}
			}

			if ((pixelSpacingX > 0.0) && (pixelSpacingY > 0.0)){
				return;
			} else {
				/* Fall back to the first item of 5200,9229 */
				if (aDataSet.getElement("5200,9229") != null) {
					SequenceElement element1 = (SequenceElement) aDataSet.getElement("5200,9229");
					if ((element1 != null) && (element1.getItemCount() > 0)) {
						SequenceItem item1 = element1.getItem(0);
						SequenceElement element2 = (SequenceElement) item1.getElement("0028,9110");
						if ((element2 != null) && (element2.getItemCount() >= 1)) {
							SequenceItem item2 = element2.getItem(0);
							DataElement element3 = item2.getElement("0028,0030");
							if (element3 != null) {
								String pxSpacingStr = element3.getStringValue();
								if (pxSpacingStr != null) {
									StringTokenizer st = new StringTokenizer(pxSpacingStr, "\\");
									if (st.countTokens() == 2) {
										pixelSpacingX = Double.parseDouble(st.nextToken());
										pixelSpacingY = Double.parseDouble(st.nextToken());
									} else if (st.countTokens() == 3) {
										pixelSpacingX = Double.parseDouble(st.nextToken());
										st.nextToken();
										pixelSpacingY = Double.parseDouble(st.nextToken());
									}
								}
							}
						}
					}
				}

				if ((pixelSpacingX > 0.0) && (pixelSpacingY > 0.0)){
					return;
				}
			}


			//=========================================================================================================
			// Get spacing info either from 0018,1164 (imager pixel spacing) or 0028,0030 (pixel spacing).
			// First, assume that there is no info.
			String pixelSpacingStr = null;

      // CR/DX/IO/MG/PX/XA/RF images: check 0018,1164 ("ImagerPixelSpacing") and 0028,0030 ("PixelSpacing") to
			// find out what should be used.
			String modality = aDataSet.getModality();
			// For these modalities an element with zero value length counts as absent.
			if (modality.equals("CR") || modality.equals("DX") || modality.equals("IO") || modality.equals("MG") || modality.equals("PX") || modality.equals("XA") || modality.equals("RF")){
				DecimalStringElement element0 = (DecimalStringElement) aDataSet.getElement("0018,1164");
				DecimalStringElement element1 = (DecimalStringElement) aDataSet.getElement("0028,0030");

				/* check 0018,1164 element */
				String imagerPixelSpacingStr = null;
				if ((element0 != null) && (element0.getValueLength() > 0)){
					imagerPixelSpacingStr = element0.getStringValue();
				}
				/* check 0028,0030 element */
				String pxSpacingStr = null;
				if ((element1 != null) && (element1.getValueLength() > 0)){
					pxSpacingStr = element1.getStringValue();
				}

				if ((pxSpacingStr != null) && (imagerPixelSpacingStr == null)){
					pixelSpacingStr = pxSpacingStr;
					/* Mark spacing as primary (relative to source position); no rescaling needed */
					primarySpacing = true;
				} else if ((pxSpacingStr == null) && (imagerPixelSpacingStr != null)){
					pixelSpacingStr = imagerPixelSpacingStr;
					/* Mark spacing as imager spacing; requires rescaling dependent on geometry */
					imagerSpacing = true;
				} else if ((pxSpacingStr != null) && (imagerPixelSpacingStr != null)){
					/* Both present: when both values agree, the imager pixel spacing is used;  */
					/* otherwise the pixel spacing is used and a scale factor is derived:       */
					/*  sf = (IPSx/PSx + IPSy/PSy) / 2                                          */

					//------------CHECK CROSS-RELATION----------------
					boolean target = false;
          // Both strings must hold exactly two values; otherwise target stays false and all four
          // values stay 0, which selects imager spacing below.
          double pxSignatureX = 0.0, pxSignatureY = 0.0, ipxSignatureX = 0.0, ipxSignatureY = 0.0;

					try {
						StringTokenizer pxSpacingToken = new StringTokenizer(pxSpacingStr, "\\");
						StringTokenizer imgPxSpacingToken = new StringTokenizer(imagerPixelSpacingStr, "\\");
						if ((pxSpacingToken.countTokens() == 2) && (imgPxSpacingToken.countTokens() == 2)){
							pxSignatureX = Double.parseDouble(pxSpacingToken.nextToken());
							pxSignatureY = Double.parseDouble(pxSpacingToken.nextToken());
							ipxSignatureX = Double.parseDouble(imgPxSpacingToken.nextToken());
							ipxSignatureY = Double.parseDouble(imgPxSpacingToken.nextToken());

							// Both axes must match under NumberFormatter.approxEquals with
							// tolerance 0.001.
							target = NumberFormatter.approxEquals(pxSignatureX, ipxSignatureX, 0.001)
									&& NumberFormatter.approxEquals(pxSignatureY, ipxSignatureY, 0.001);
						}
					} catch (Exception e){
						e.printStackTrace();
						target = false; /* no info, or bad info */
						pxSignatureX = 0;
						pxSignatureY = 0;
						ipxSignatureX = 0;
						ipxSignatureY = 0;
					}

					if (target == true){
						pixelSpacingStr = imagerPixelSpacingStr;
						/* Mark spacing as imager spacing; requires rescaling dependent on geometry */
						imagerSpacing = true;
					} else {
						if ((pxSignatureX > 0.0) && (pxSignatureY > 0.0) && (ipxSignatureX > 0.0) && (ipxSignatureY > 0.0)){
							pixelSpacingStr = pxSpacingStr;
							/* Mark spacing as primary spacing;
							 * No rescaling of image distance;
							 * Use scale factor -> scale overlay distance.
							 */
							primarySpacing = true;
							// Example: imager 0.2\0.2 against pixel 0.1\0.1 gives (2 + 2) / 2 =
							// 2.0.
							scaleFactor = ((ipxSignatureX/pxSignatureX) + (ipxSignatureY/pxSignatureY))/2;
						} else {
							// Reached when any value is zero or negative, or when the strings did
							// not parse as two values each.
							pixelSpacingStr = imagerPixelSpacingStr;
							/* Mark spacing as imager spacing; requires rescaling dependent on geometry */
							imagerSpacing = true;
						}
					}
				}

			} else {
				// Other modalities: only check Pixel Spacing
				DecimalStringElement element1 = (DecimalStringElement) aDataSet.getElement("0028,0030");
				// Unlike the branch above, the value length is not checked here.
				if (element1 != null){
					pixelSpacingStr = element1.getStringValue();
				}
			}


			//=========================================================================================================
			// Assign user-visible pixel spacing from pixel spacing string, if any

			if (pixelSpacingStr != null){
				// Same token rule as above: two values, or three with the middle one skipped.
				StringTokenizer st = new StringTokenizer(pixelSpacingStr, "\\");
				if (st.countTokens() == 2){
					pixelSpacingX = Double.parseDouble(st.nextToken());
					pixelSpacingY = Double.parseDouble(st.nextToken());
				} else if (st.countTokens() == 3){
					pixelSpacingX = Double.parseDouble(st.nextToken());
					st.nextToken();
					pixelSpacingY = Double.parseDouble(st.nextToken());
				}


				//=======================================================================================================
				// Dependent on the spacing info, recompute the spacing and assign scale factor

        if (imagerSpacing == true){
          // The magnification factor takes precedence over the distance ratio. When neither is
          // positive, the imager spacing is kept unscaled and scaleFactor stays 1.0.
          double sid = aDataSet.getDistanceSourceToDetector();
          double sod = aDataSet.getDistanceSourceToPatient();
          double mag = aDataSet.getMagnificationFactor();

          if (mag > 0.0){
            /* magnification factor given */
            pixelSpacingX = pixelSpacingX / mag;
            pixelSpacingY = pixelSpacingY / mag;
            /* spacing is now 'primary spacing'; rescale overlays */
            primarySpacing = true;
            scaleFactor = mag;
          } else if ((sid > 0.0) && (sod > 0)){
            /* we have source-to-detector and source-to-patient distances:
             * compute magnification factor anyway
             */
            double mag2 = sid / sod;
            pixelSpacingX = pixelSpacingX / mag2;
            pixelSpacingY = pixelSpacingY / mag2;
            /* spacing is now 'primary spacing'; rescale overlays */
            primarySpacing = true;
            scaleFactor = mag2;
          }
        }

			}

		} catch (Exception e){
      // Restores every field this method writes to its default, so no half-read spacing survives.
      pixelSpacingX = 0.0;
      pixelSpacingY = 0.0;
      scaleFactor = 1.0;
      primarySpacing = false;
      imagerSpacing = false;

			e.printStackTrace();
		}

	}

	/**
	 * Reads the backslash-separated values from getImagePosition for the frame. An empty string,
	 * or a count other than three, leaves the fields as they were. A parse failure sets all three
	 * back to Double.MAX_VALUE, even those already parsed.
	 */
	public void readImagePosition(DataSet aDataSet, int aFrameNumber){

		String imagePositionStr = aDataSet.getImagePosition(aFrameNumber);
		if (imagePositionStr.length() > 0){
			StringTokenizer st = new StringTokenizer(imagePositionStr, "\\");
			if (st.countTokens() != 3) return;
			try {
				String posXStr = st.nextToken();
				String posYStr = st.nextToken();
				String posZStr = st.nextToken();

				posX = Double.parseDouble(posXStr);
				posY = Double.parseDouble(posYStr);
				posZ = Double.parseDouble(posZStr);
			} catch (Exception e){
				posX = Double.MAX_VALUE;
				posY = Double.MAX_VALUE;
				posZ = Double.MAX_VALUE;
			}
		}

	}

	/**
	 * Same pattern with six values: the row direction cosines, then the column ones.
	 */
	public void readImageOrientation(DataSet aDataSet, int aFrameNumber){

		String imageOrientationStr = aDataSet.getImageOrientation(aFrameNumber);
		if (imageOrientationStr.length() > 0){
			StringTokenizer st = new StringTokenizer(imageOrientationStr, "\\");
			if (st.countTokens() != 6) return;
			try {
				String orientRowXStr = st.nextToken();
				String orientRowYStr = st.nextToken();
				String orientRowZStr = st.nextToken();
				String orientColXStr = st.nextToken();
				String orientColYStr = st.nextToken();
				String orientColZStr = st.nextToken();

				orientRowX = Double.parseDouble(orientRowXStr);
				orientRowY = Double.parseDouble(orientRowYStr);
				orientRowZ = Double.parseDouble(orientRowZStr);
				orientColX = Double.parseDouble(orientColXStr);
				orientColY = Double.parseDouble(orientColYStr);
				orientColZ = Double.parseDouble(orientColZStr);
			} catch (Exception e){
				orientRowX = Double.MAX_VALUE;
				orientRowY = Double.MAX_VALUE;
				orientRowZ = Double.MAX_VALUE;
				orientColX = Double.MAX_VALUE;
				orientColY = Double.MAX_VALUE;
				orientColZ = Double.MAX_VALUE;
			}
		}

	}

	/**
	 * Looks for 0018,0050 in the per-frame Pixel Measures item, then in the shared one, then at
	 * the top level. The first non-null string is parsed and the method returns. A present but
	 * null-valued element falls through to the next source. A parse failure anywhere sets
	 * Double.MAX_VALUE and ends the search.
	 */
	public void readSliceThickness(DataSet aDataSet, int aFrameNumber){

		try {
			if (aDataSet.getElement("5200,9230") != null) {
				SequenceElement element1 = (SequenceElement) aDataSet.getElement("5200,9230");
				if ((element1 != null) && (aFrameNumber < element1.getItemCount())) {
					SequenceItem item1 = element1.getItem(aFrameNumber);
					SequenceElement element2 = (SequenceElement) item1.getElement("0028,9110");
					if ((element2 != null) && (element2.getItemCount() >= 1)) {
						SequenceItem item2 = element2.getItem(0);
						DataElement element3 = item2.getElement("0018,0050");
						if (element3 != null) {
							String sliceThicknessStr = element3.getStringValue();
							if (sliceThicknessStr != null) {
								sliceThickness = Double.parseDouble(sliceThicknessStr);

								//Now everything is ok
								return;
							}
						}
					}
				}
			}


			if (aDataSet.getElement("5200,9229") != null) {
				SequenceElement element1 = (SequenceElement) aDataSet.getElement("5200,9229");
				if ((element1 != null) && (element1.getItemCount() > 0)) {
					SequenceItem item1 = element1.getItem(0);
					SequenceElement element2 = (SequenceElement) item1.getElement("0028,9110");
					if ((element2 != null) && (element2.getItemCount() >= 1)) {
						SequenceItem item2 = element2.getItem(0);
						DataElement element3 = item2.getElement("0018,0050");
						if (element3 != null) {
							String sliceThicknessStr = element3.getStringValue();
							if (sliceThicknessStr != null) {
								sliceThickness = Double.parseDouble(sliceThicknessStr);

								//Now everything is ok
								return;
							}
						}
					}
				}
			}


			DataElement element0 = aDataSet.getElement("0018,0050");
			if (element0 == null) return;
			String sliceThicknessStr = element0.getStringValue();
			if (sliceThicknessStr == null) return;
			sliceThickness = Double.parseDouble(sliceThicknessStr);

		} catch (Exception e){
			sliceThickness = Double.MAX_VALUE;
			e.printStackTrace();
		}

	}

	public void readSpatialRegions(DataSet aDataSet, int aFrameNumber){

		String modality = aDataSet.getModality();
		try {
			if (modality.equals("US")){
				SequenceElement sq = (SequenceElement) aDataSet.getElement("0018,6011");
				if (sq != null){
					// An empty sequence leaves an empty list rather than null.
					regions = new ArrayList();
					for (int i=0; i<sq.getItemCount(); i++){
						SpatialRegion sr = new SpatialRegion();
						SequenceItem item = sq.getItem(i);
						ULDataElement element1 = (ULDataElement) item.getElement("0018,6018"); // left region
						ULDataElement element2 = (ULDataElement) item.getElement("0018,601A"); // upper region
						ULDataElement element3 = (ULDataElement) item.getElement("0018,601C"); // right region
						ULDataElement element4 = (ULDataElement) item.getElement("0018,601E"); // lower region

						// Each bound, unit and delta is copied only when its element has a value;
						// the others keep SpatialRegion's own values. Bounds are cast to int.
						if ((element1 != null) && (element1.getValueLength() > 0)){
							sr.setRegionMinX((int) element1.getValues()[0]);
						}

						if ((element2 != null) && (element2.getValueLength() > 0)){
							sr.setRegionMinY((int) element2.getValues()[0]);
						}

						if ((element3 != null) && (element3.getValueLength() > 0)){
							sr.setRegionMaxX((int) element3.getValues()[0]);
						}

						if ((element4 != null) && (element4.getValueLength() > 0)){
							sr.setRegionMaxY((int) element4.getValues()[0]);
						}

						UnsignedShortElement element5 = (UnsignedShortElement) item.getElement("0018,6024"); // physical unit
						UnsignedShortElement element6 = (UnsignedShortElement) item.getElement("0018,6026"); // physical unit
						// Both unit codes must be 3 for getRegionDeltaX/Y to use this region.
						if ((element5 != null) && (element5.getValueLength() > 0)){
							sr.setPhysicalUnitsX(element5.getValues()[0]);
						}

						if ((element6 != null) && (element6.getValueLength() > 0)){
							sr.setPhysicalUnitsY(element6.getValues()[0]);
						}

						FloatElement element7 = (FloatElement) item.getElement("0018,602C"); // physical delta X
						if ((element7 != null) && (element7.getValueLength() > 0)){
							sr.setPhysicalDeltaX(element7.getValues()[0]);
						}
						FloatElement element8 = (FloatElement) item.getElement("0018,602E"); // physical delta Y
						if ((element8 != null) && (element8.getValueLength() > 0)){
							sr.setPhysicalDeltaY(element8.getValues()[0]);
						}
						regions.add(sr);
					}
				}
			}
		} catch (Exception e){
			// Regions added before a failure stay in the list; the one being built is lost.
			e.printStackTrace();
		}

	}


	// ===========================================================================================================
	// Accessors

	public double getPosX() {
		return posX;
	}

	/**
	 * Double.MAX_VALUE from this and the other position and orientation getters means the value is
	 * unknown.
	 */
	public double getPosY() {
		return posY;
	}

	public double getPosZ() {
		return posZ;
	}

	public double getOrientRowX() {
		return orientRowX;
	}

	public double getOrientRowY() {
		return orientRowY;
	}

	public double getOrientRowZ() {
		return orientRowZ;
	}

	public double getOrientColX() {
		return orientColX;
	}

	public double getOrientColY() {
		return orientColY;
	}

	public double getOrientColZ() {
		return orientColZ;
	}

	/**
	 * Double.MAX_VALUE when no source gave a parsable value.
	 */
	public double getSliceThickness() {
		return sliceThickness;
	}

	/**
	 * 1.0 unless readPixelSpacing derived a magnification or a spacing ratio.
	 */
	public double getScaleFactor(){
		return(scaleFactor);
	}

	/**
	 * True when 0028,0030 was chosen, or when imager spacing was rescaled by a magnification.
	 */
	public boolean isPrimarySpacing(){
		return(primarySpacing);
	}

  /**
   * True whenever imager spacing was chosen, even after rescaling.
   */
  public boolean isImagerSpacing(){
    return(imagerSpacing);
  }

}

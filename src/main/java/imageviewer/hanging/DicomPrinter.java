/*
 * Extends the DICOM device with print-job settings such as color, priority, medium, film size and
 * densities, and carries them through copy, clone and XML alongside the base fields. Copying,
 * writing and reading handle the base fields first through the superclass, then the printer's own
 * fields. Calling copy() or clone() through a DicomDevice reference still yields a full
 * DicomPrinter.
 */
package imageviewer.hanging;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import elrono.util.XmlUtil;

public class DicomPrinter extends DicomDevice implements Cloneable {

	public DicomPrinter copyPrinter() {
		DicomPrinter copy = new DicomPrinter();
		copy.copyPrinterFrom(this);
		return copy;
	}

	public void copyPrinterFrom(DicomPrinter rhs) {
		if (rhs!=null) {
			// Reuses the device copy for name, host, AE title and port; the remaining fields are
			// plain assignments of immutable strings and primitives.
			super.copyFrom(rhs);
			color=rhs.color;
			priority=rhs.priority;
			mediumType=rhs.mediumType;
			filmDestination=rhs.filmDestination;
			copies=rhs.copies;
			imageDisplayFormat=rhs.imageDisplayFormat;
			filmSizeId=rhs.filmSizeId;
			filmOrientation=rhs.filmOrientation;
			magnification=rhs.magnification;
			smoothing=rhs.smoothing;
			borderDensity=rhs.borderDensity;
			emptyImageDensity=rhs.emptyImageDensity;
			minDensity=rhs.minDensity;
			maxDensity=rhs.maxDensity;
			trim=rhs.trim;
			configInfo=rhs.configInfo;
		}
	}

	public boolean isColor() {
		return color;
	}

	public void setColor(boolean color) {
		this.color = color;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getMediumType() {
		return mediumType;
	}

	public void setMediumType(String mediumType) {
		this.mediumType = mediumType;
	}

	public String getFilmDestination() {
		return filmDestination;
	}

	public void setFilmDestination(String filmDestination) {
		this.filmDestination = filmDestination;
	}

	public int getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}

	@Override
	public void writeXml(Document doc, Element node) {
		// Device elements are written before printer elements into the same node, so one node
		// holds both sets.
		super.writeXml(doc, node);
		// Booleans and ints are written in their string forms, such as "false" and "300", which
		// readXml reads back with getBoolean and getInt.
		XmlUtil.writeElement(doc, node, "Color", ""+color);
		XmlUtil.writeElement(doc, node, "Priority", priority);
		XmlUtil.writeElement(doc, node, "MediumType", mediumType);
		XmlUtil.writeElement(doc, node, "FilmDest", filmDestination);
		XmlUtil.writeElement(doc, node, "NumOfCopies", ""+copies);
		XmlUtil.writeElement(doc, node, "ImageDispFormat", imageDisplayFormat);
		XmlUtil.writeElement(doc, node, "FilmSizeID", filmSizeId);
		XmlUtil.writeElement(doc, node, "FilmOrient", filmOrientation);
		XmlUtil.writeElement(doc, node, "MagnifType", magnification);
		XmlUtil.writeElement(doc, node, "SmoothType", smoothing);
		XmlUtil.writeElement(doc, node, "BorderDens", borderDensity);
		XmlUtil.writeElement(doc, node, "EmptyImageDens", emptyImageDensity);
		XmlUtil.writeElement(doc, node, "MinDens", ""+minDensity);
		XmlUtil.writeElement(doc, node, "MaxDens", ""+maxDensity);
		XmlUtil.writeElement(doc, node, "Trim", trim);
		XmlUtil.writeElement(doc, node, "ConfigInfo", configInfo);
	}

	@Override
	public void readXml(Node node) {
		super.readXml(node);
		// As in the base class, every absent child leaves the current value in place.
		color = XmlUtil.getBoolean(node, "Color", color);
		priority = XmlUtil.getString(node, "Priority", priority);
		mediumType = XmlUtil.getString(node, "MediumType", mediumType);
		filmDestination = XmlUtil.getString(node, "FilmDest", filmDestination);
		copies = XmlUtil.getInt(node, "NumOfCopies", copies);
		imageDisplayFormat = XmlUtil.getString(node, "ImageDispFormat", imageDisplayFormat);
		filmSizeId = XmlUtil.getString(node, "FilmSizeID", filmSizeId);
		filmOrientation = XmlUtil.getString(node, "FilmOrient", filmOrientation);
		magnification = XmlUtil.getString(node, "MagnifType", magnification);
		smoothing = XmlUtil.getString(node, "SmoothType", smoothing);
		borderDensity = XmlUtil.getString(node, "BorderDens", borderDensity);
		emptyImageDensity = XmlUtil.getString(node, "EmptyImageDens", emptyImageDensity);
		minDensity = XmlUtil.getInt(node, "MinDens", minDensity);
		maxDensity = XmlUtil.getInt(node, "MaxDens", maxDensity);
		trim = XmlUtil.getString(node, "Trim", trim);
		configInfo = XmlUtil.getString(node, "ConfigInfo", configInfo);
	}

	@Override
	public DicomDevice copy() {
		// Overriding copy keeps the printer fields when a caller copies through the DicomDevice
		// type; copyFrom is not overridden, so calling it with a printer copies only the device
		// fields.
		return copyPrinter();
	}

	@Override
	public Object clone() {
		return copyPrinter();
	}

	private boolean color=false;
	private String priority="MED";
	private String mediumType="BLUE FILM";
	private String filmDestination="PROCESSOR";
	private int copies=1;
	/**
	 * The escaped backslash makes the stored value contain a single backslash between STANDARD and
	 * 1,1.
	 */
	private String imageDisplayFormat="STANDARD\\1,1";
	private String filmSizeId="8INX10IN";
	private String filmOrientation="PORTRAIT";
	private String magnification="CUBIC";
	private String smoothing="SMOOTH";
	private String borderDensity="BLACK";
	private String emptyImageDensity="BLACK";
	private int minDensity=0;
	/**
	 * The density defaults of 0 and 300 are written and read as plain integers.
	 */
	private int maxDensity=300;
	private String trim="NO";
	private String configInfo="";
}

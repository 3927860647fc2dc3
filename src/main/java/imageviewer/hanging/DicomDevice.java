/*
 * Describes a DICOM network peer by display name, host, AE title and TCP port, with XML read/write
 * and copy helpers; the defaults apply until readXml or a setter changes them.
 */
package imageviewer.hanging;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import elrono.util.XmlUtil;

public class DicomDevice implements Cloneable {

	public DicomDevice copy() {
		DicomDevice copy = new DicomDevice();
		copy.copyFrom(this);
		return copy;
	}

	public void copyFrom(DicomDevice rhs) {
		// A null source leaves this device unchanged.
		if (rhs!=null) {
			name=rhs.name;
			host=rhs.host;
			aeTitle=rhs.aeTitle;
			port=rhs.port;
		}
	}

	@Override
	public String toString() {
		// The name doubles as the text shown wherever the device is turned into a string.
		return name;
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public String getAeTitle() {
		return aeTitle;
	}

	public int getPort() {
		return port;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setAeTitle(String aeTitle) {
		this.aeTitle = aeTitle;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void writeXml(Document doc, Element node) {
		XmlUtil.writeElement(doc, node, "DeviceName", name);
		XmlUtil.writeElement(doc, node, "HostName", host);
		XmlUtil.writeElement(doc, node, "TcpPort", ""+port);
		XmlUtil.writeElement(doc, node, "AETitle", aeTitle);
	}

	public void readXml(Node node) {
		// Each field keeps its current value when its child element is absent, so a partial node
		// overwrites only what it contains.
		name = XmlUtil.getString(node, "DeviceName", name);
		host = XmlUtil.getString(node, "HostName", host);
		port = XmlUtil.getInt(node, "TcpPort", port);
		aeTitle = XmlUtil.getString(node, "AETitle", aeTitle);
	}

	@Override
	public Object clone() {
		return copy();
	}

	protected String name="DICOM Device";
	protected String host="localhost";
	protected String aeTitle="AE_TITLE";
	protected int port=104;
}

/*
 * An exporter whose export only fetches the data set and writes nothing; it carries an optional
 * StructuredReport set through setSource.
 */
package elrono.model;

import elrono.report.StructuredReport;

public class PlaceholderExporter implements ImageExporter
{
	public PlaceholderExporter()
	{
		
	}
	
	public void export(DicomImage p_image)
	{
		p_image.getDataSet();
	}
	
	public StructuredReport getSource() { return m_source; }
	public void setSource(StructuredReport p_report) { m_source = p_report; }
	protected StructuredReport m_source = null;
}

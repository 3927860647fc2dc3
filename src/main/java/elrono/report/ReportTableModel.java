package elrono.report;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import elrono.dataset.DataSet;
import elrono.dicom.DateFormatter;
import elrono.dicom.TimeFormatter;
import elrono.resources.ServiceLocator;

/**
 * Table model for displaying Structured Report objects in a table.
 */
public class ReportTableModel extends AbstractTableModel  {

	private final Vector entries = new Vector();

	/**
	 * Adds report to an existing list.
	 * 
	 * @param entry a structured report object
	 */
	public void addEntry( ReportBuilder entry )  {

		synchronized( entries )  {
			if ( entries.contains( entry ) )
				return;

			int index = -1;
			DataSet input = entry.getDataSet();
			String inputDateTime = entry.getContentDate() + entry.getContentTime();

			for( int loop = 0; loop < entries.size(); loop++ )  {
				StructuredReport report = (StructuredReport)entries.elementAt( loop );
				DataSet data = report.getDataSet();
				String dateTime = report.getContentDate() + report.getContentTime();

				if ( data == null  ||  input == null )  {
					if ( inputDateTime.compareTo( dateTime ) > 0 )  {
						index = loop;
						break;
					}
				} else if ( input.compareTo( data ) < 0 )  {
					index = loop;
					break;
				}
			}
			if ( index >= 0 )
				entries.insertElementAt( entry, index );
			else  {
				index = entries.size();
				entries.addElement( entry );
			}
			fireTableRowsInserted( index, index );
		}
	}

	/**
	 * Obtains a Structured Reports instance at a given index in the list.
	 * 
	 * @param index the index in the list
	 * @return    an instance of a Structured Report
	 */
	public ReportBuilder getEntry( int index )  {

		synchronized( entries )  {
			if ( index < entries.size() )
				return (ReportBuilder)entries.elementAt( index );
		}
		return null;
	}

	/**
	 * Obtains the number of instance of Structured Reports in the list.
	 * 
	 * @return the number of instances
	 */
	public int getEntryCount()  {
		int reports = 0;

		synchronized( entries )  {
			reports = entries.size();
		}
		return reports;
	}

	@Override
	public int getColumnCount()  {
		return 5;
	}

	@Override
	public int getRowCount()  {
		int rows = 0;

		synchronized( entries )  {
			rows = entries.size();
		}
		return rows;
	}

	@Override
	public String getColumnName( int columnIndex )  {
		switch( columnIndex )  {
		case 0: return ServiceLocator.getResources().getString( "sr.instNumLabel" );
		case 1: return ServiceLocator.getResources().getString( "sr.docTitleLabel" );
		case 2: return ServiceLocator.getResources().getString( "sr.contentDateTimeLabel" );
		case 3: return ServiceLocator.getResources().getString( "sr.completionFlagLabel" );
		case 4: return ServiceLocator.getResources().getString( "sr.verificationFlagLabel" );
		default: return "";
		}
	}

	@Override
	public Object getValueAt( int rowIndex, int columnIndex )  {
		synchronized( entries )  {
			StructuredReport entry = (StructuredReport)entries.elementAt( rowIndex );

			if ( entry == null )
				return "";

			switch( columnIndex )  {
			case 0: return entry.getInstanceNumber();
			case 1: return entry.getObservationContext().getCodeMeaning();
			case 2: return DateFormatter.format( entry.getContentDate() ) +
			" " + TimeFormatter.format( entry.getContentTime() );
			case 3: return entry.getCompletionFlag();
			case 4: return entry.getVerificationFlag();
			default: return "";
			}
		}
	}
}

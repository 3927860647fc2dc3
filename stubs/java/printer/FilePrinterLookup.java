/*
 * Stand-in for a printer (a device): a print service lookup that offers the JDK's own PostScript
 * stream print service as the one printer of this machine. Each service it hands out writes its
 * print job to a new file print-TIME-N.ps in the folder named by the system property
 * printer.folder (e.g. -Dprinter.folder=/tmp/prints on the start command); without that property
 * it offers no printer. Registered in META-INF/services/javax.print.PrintServiceLookup.
 */
package printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;

public class FilePrinterLookup extends PrintServiceLookup
{
	private static int jobCount = 0;

	/** A fresh service on a file not yet opened, or null without the folder property. */
	private static PrintService createService()
	{
		String folder = System.getProperty( "printer.folder" );
		if( folder == null )
			return null;
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
			DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript" );
		if( factories.length == 0 )
			return null;
		return factories[0].getPrintService( new FileOnFirstWrite( new File( folder ) ) );
	}

	@Override
	public PrintService[] getPrintServices( DocFlavor flavor, AttributeSet attributes )
	{
		// Each call, like getDefaultPrintService, builds a new service on its own
		// FileOnFirstWrite, so two services never share a file, while on a device every job from
		// every lookup would reach the same printer.
		PrintService service = createService();
		if( service == null || (flavor != null && !service.isDocFlavorSupported( flavor )) )
			return new PrintService[0];
		if( attributes != null )
		{
			Attribute[] wanted = attributes.toArray();
			for( int i = 0; i < wanted.length; i++ )
				if( !wanted[i].equals( service.getAttributes().get( wanted[i].getCategory() ) ) )
					return new PrintService[0];
		}
		return new PrintService[] { service };
	}

	@Override
	public PrintService[] getPrintServices()
	{
		return getPrintServices( null, null );
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices( DocFlavor[] flavors, AttributeSet attributes )
	{
		return new MultiDocPrintService[0];
	}

	@Override
	public PrintService getDefaultPrintService()
	{
		return createService();
	}

	/** Opens its file on the first byte, so a service that prints nothing leaves no file. */
	static class FileOnFirstWrite extends OutputStream
	{
		private final File folder;
		private OutputStream out = null;

		FileOnFirstWrite( File folder )
		{
			this.folder = folder;
		}

		private OutputStream open() throws IOException
		{
			if( out == null )
			{
				int job;
				synchronized( FilePrinterLookup.class )
				{
					job = ++jobCount;
				}
				folder.mkdirs();
				out = new FileOutputStream( new File( folder, "print-" + System.currentTimeMillis() + "-" + job + ".ps" ) );
			}
			return out;
		}

		@Override
		public void write( int b ) throws IOException
		{
			open().write( b );
		}

		@Override
		public void write( byte[] b, int off, int len ) throws IOException
		{
			open().write( b, off, len );
		}

		@Override
		public void flush() throws IOException
		{
			if( out != null )
				out.flush();
		}

		@Override
		public void close() throws IOException
		{
			if( out != null )
				out.close();
		}
	}
}

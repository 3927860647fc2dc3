/*
 * Looks up print services through the Java Print Service API: all of them, one picked by exact
 * name from a linear scan of that full list, or the default. Every call queries the system again
 * and nothing is cached.
 */
package imageviewer.print;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Finds the system printers for normal (non DICOM) printing. The printer is remembered by name in
 * the print layout's job name.
 */
public class PrinterLookup {

    /**
     * All the printers of this machine, possibly none.
     */
    public static PrintService[] listServices() {
        // Null flavor and null attributes put no restriction on the lookup, so every service is
        // returned.
        return PrintServiceLookup.lookupPrintServices(null, null);
    }

    /**
     * The printer with exactly the given name, or null when there is none.
     */
    public static PrintService findService(String name) {
        if (name == null) {
            return null;
        }
        PrintService[] services = listServices();
        for (int i = 0; i < services.length; i++) {
            // The match is case-sensitive and the first one wins, so of two services with the same
            // name only the earlier one is returned.
            if (name.equals(services[i].getName())) {
                return services[i];
            }
        }
        return null;
    }

    /**
     * The default printer, or null when none is set up.
     */
    public static PrintService findDefaultService() {
        return PrintServiceLookup.lookupDefaultPrintService();
    }
}

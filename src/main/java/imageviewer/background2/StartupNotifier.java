/*
 * Posts a module name and version to a remote endpoint once, on a minimum-priority named thread
 * that start creates.
 */
package imageviewer.background2;

import elrono.net.Strings;

import java.util.Properties;

public class StartupNotifier implements Runnable {

    private Thread thread = null;

    public StartupNotifier() {
    }

    public void run() {
        // Every failure, network errors included, is caught as Throwable and dropped, so this
        // notice can never throw into the thread that runs it.
        try {
            thread = Thread.currentThread();
            
            Properties queryProperties = new Properties();
            
            queryProperties.put("ModuleName", "LocalEye Viewer");
            queryProperties.put("ModuleVersion", "9.2.2");
            
            Strings.postProperties("https://updates.example/html/api/a/SoftwareModule/startup", queryProperties);
        }
        catch(Throwable t) { /*do nothing*/ }
    }
    
    public Thread start() {
        thread = new Thread(this);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setName("ViewerStartupNotifier");
        
        thread.start();
        
        return thread;
    }
}

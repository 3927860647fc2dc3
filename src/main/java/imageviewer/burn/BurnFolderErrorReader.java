/*
 * Thread that drains the burn process's standard error, echoing each line to standard output
 * between START and END markers. It stores its reader in the Burner while reading, and on exit
 * clears both that reader and the Burner's errorThread field.
 */
package imageviewer.burn;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class BurnFolderErrorReader
   extends Thread
{
   final Burner parent;

   BurnFolderErrorReader(Burner parent)
   {
      super();
      this.parent = parent;
   }

   @Override
   public void run()
   {
       parent.errorReader =  new BufferedReader(new  InputStreamReader(parent.process.getErrorStream()));
      String line = null;
      System.out.println("<BurnFolder error START>");
      try
      {
         // Reading until end of stream keeps the child from stalling on a full error pipe; a read
         // or close failure only prints a stack trace.
         while ( (line = parent.errorReader.readLine()) != null)
         {
            System.out.println("<BurnFolder error>: " + line);
         }

         parent.errorReader.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      parent.errorReader = null;
      parent.errorThread = null;
      System.out.println("<BurnFolder error END>");
   }
}

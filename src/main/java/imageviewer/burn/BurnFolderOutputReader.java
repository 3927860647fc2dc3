/*
 * Thread that drains the burn process's standard output, echoing each line to the console between
 * START and END markers. It stores its reader in the Burner while reading, and on exit clears both
 * that reader and the Burner's outputThread field.
 */
package imageviewer.burn;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class BurnFolderOutputReader
   extends Thread
{
   final Burner parent;

   BurnFolderOutputReader(Burner parent)
   {
      super();
      this.parent = parent;
   }

   @Override
   public void run()
   {
      parent.outputReader = new BufferedReader(new InputStreamReader(parent.process.getInputStream()));
      String line = null;
      System.out.println("<BurnFolder output START>");
      try
      {
         // The loop ends when the child closes its output; any read or close failure only prints a
         // stack trace.
         while ( (line = parent.outputReader.readLine()) != null)
         {
            System.out.println("<BurnFolder output>: " + line);
         }

         parent.outputReader.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      parent.outputReader = null;
      parent.outputThread = null;
      System.out.println("<BurnFolder output END>");
   }
}

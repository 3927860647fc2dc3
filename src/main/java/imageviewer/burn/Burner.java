/*
 * Wraps one burning device, known by an ID and a description, and runs the external programs named
 * in ClientSettings. listBurners runs the listing program and turns its tab-separated output into
 * Burner objects. burnFolder runs the burn program with placeholders substituted, starts
 * BurnFolderOutputReader and BurnFolderErrorReader to drain its two streams, waits for the exit
 * code and joins both readers. The process, thread and reader fields are package-visible because
 * those reader threads read process and set and clear the others.
 */
package imageviewer.burn;

import imageviewer.ImageViewer;
import imageviewer.settings.ClientSettings;
import imageviewer.utility.DebugLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import elrono.util.StringReplacer;

public class Burner
{
   private ImageViewer viewer = null;
   private String id = "";
   private String description = "";
   /**
    * Non-null only while burnFolder runs; the reader threads open its streams from here.
    */
   Process process = null;
   Thread outputThread = null;
   Thread errorThread = null;
   BufferedReader outputReader = null;
   BufferedReader errorReader = null;

   public Burner(ImageViewer viewer, String id, String description)
   {
      this.viewer = viewer;
      this.id = id;
      this.description = description;
   }

   public String getId()
   {
      return id;
   }

   /**
    * List available burners. Calls app specified by ClientSettings.getBurnersAppPathname(),
    * and expects data in the format of 1 burner per line, separated by tab, first ID, then burner description.
    */
   public static Vector listBurners(ImageViewer viewer)
   {
      Vector burners = new Vector();

      // An empty listing path skips the run, so the result is an empty Vector.
      if (ClientSettings.getInstance().getBurnersAppPathname().length() > 0)
      {
         try
         {
            System.out.println("Getting available burners [" + ClientSettings.getInstance().getBurnersAppPathname() + "]...");
            Process process = Runtime.getRuntime().exec(new String[] { ClientSettings.getInstance().getBurnersAppPathname() });

            if (process != null)
            {
               BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
               String line = null;
               while ( (line = reader.readLine()) != null)
               {
                  line = line.trim();
                  if (line.length() == 0) continue;
                  while (line.charAt(line.length() - 1) == '\r' ||
                         line.charAt(line.length() - 1) == '\n')
                  {
                     line = line.substring(0, line.length() - 1);
                  }

                  // Example: a line dev0, tab, DVD writer yields ID dev0 and description DVD
                  // writer; lines with fewer than two tab-separated tokens are dropped and tokens
                  // after the second are ignored.
                  StringTokenizer st = new StringTokenizer(line, "\t");
                  if (st.countTokens() >= 2)
                  {
                     String id = st.nextToken().trim();
                     String descr = st.nextToken().trim();
                     burners.addElement(new Burner(viewer, id, descr));
                     DebugLog.log(viewer, "Burning device #" + burners.size() + ", ID = " + id + ", Descr = " + descr);
                  }
               }
               // All output is read before waitFor, so the child is not left blocked writing to a
               // full pipe while this thread waits for it.
               reader.close();

               process.waitFor();
            }
         }
         catch (Exception e)
         {
            // On any failure the burners parsed so far are still returned.
            e.printStackTrace();
         }
      }

      return burners;
   }

   /**
    * Calls app specified by ClientSettings.getBurnFolderAppPathname().
    * Returns the exit code: 0 result is OK, otherwise burning failed.
    * Passes the configured arguments, with %FOLDER_TO_BURN% and %BURNER_ID% replaced by the folder to burn and the burner ID.
    */
   public int burnFolder(String folder)
   {
      int result = 0;

      // An empty burn path gives result 1 without running anything.
      process = null;
      if (ClientSettings.getInstance().getBurnFolderAppPathname().length() > 0)
      {
         String commandLine = "";
         // Slot 0 holds the program path and the configured arguments follow in order; example:
         // arguments -d, %BURNER_ID%, %FOLDER_TO_BURN% with ID dev0 and folder /tmp/cd give path,
         // -d, dev0, /tmp/cd.
         String command[] = new String[1 + ClientSettings.getInstance().getBurnFolderAppArgs().length];
         command[0] = ClientSettings.getInstance().getBurnFolderAppPathname();
         // commandLine is only the space-joined form for logging; exec gets the array, so a space
         // inside one argument stays in that argument.
         commandLine += command[0];
         for (int i = 0; i < ClientSettings.getInstance().getBurnFolderAppArgs().length; i++)
         {
            command[1 + i] = ClientSettings.getInstance().getBurnFolderAppArgs()[i];
            command[1 + i] = StringReplacer.replace(command[1 + i], "%FOLDER_TO_BURN%", folder);
            command[1 + i] = StringReplacer.replace(command[1 + i], "%BURNER_ID%", id);
            commandLine += " " + command[1 + i];
         }

         try
         {
            DebugLog.log(viewer, "Burn Folder. Executing: " + commandLine);
            System.out.println("Burn Folder. Executing: " + commandLine);
            process = Runtime.getRuntime().exec(command);

            if (process != null)
            {
               outputThread = new BurnFolderOutputReader(this);
               errorThread = new BurnFolderErrorReader(this);
               // Daemon threads do not keep the JVM alive if a reader stays blocked.
               outputThread.setDaemon(true);
               errorThread.setDaemon(true);
               // Local copies are needed because each reader sets its Burner field to null when it
               // ends, which can happen before the joins below.
               Thread out = outputThread, err = errorThread;
               outputThread.start();
               errorThread.start();

               // waitFor returns the child's exit code, which becomes the result: 0 means success.
               result = process.waitFor();
               // The readers use process, so they finish before it is cleared below.
               out.join();
               err.join();
               System.out.println("Burn Folder process exited with value " + result);

               outputThread = null;
               errorThread = null;
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
            // Any exception, such as a failed exec or an interrupt, reports 1, the same as a
            // missing program path.
            result = 1;
         }
      }
      else result = 1;
      // Cleared on every path, so process is set only during a burn.
      process = null;

      return result;
   }

   @Override
   public String toString()
   {
      // The description is what shows wherever the Burner is rendered as text.
      return description;
   }
}

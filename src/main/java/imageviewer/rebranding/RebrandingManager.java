/*
 * Finds a rebranding jar beside the application's jars, copies it into a Rebranding folder under
 * the cache folder, unpacks every file entry there and then reads rebrandingDescriptor.properties
 * from that folder. loadRebranding drives the whole path and records the outcome in loaded;
 * getDescriptorValue and getFile then serve values and files from the unpacked folder. When the
 * running application's own code carries an RSA certificate, every unpacked entry outside META-INF
 * must be signed with a key of the same modulus, or loading fails. Both unpacking and getFile
 * refuse any path whose canonical form leaves the rebranding folder.
 */
package imageviewer.rebranding;

import imageviewer.ImageViewer;
import imageviewer.LocalEye;
import imageviewer.settings.ClientSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import elrono.fileio.FileUtil;
import elrono.net.Strings;

public class RebrandingManager {
   private static RebrandingManager instance = null;
   /**
    * Starts empty, becomes null after a failed lookup, and is used as the download source; an
    * empty or null value makes loadRebranding return false.
    */
   private String jarUrl = "";
   /**
    * Ends with a slash, so entry and file names are appended directly to it.
    */
   private String rebrandingDir = "";
   /**
    * Stays null until loadDescriptor succeeds, so getDescriptorValue returns null before then.
    */
   private Properties descriptor = null;
   private boolean loaded = false;

   /**
    * The cache folder is read once here, so through getInstance the rebranding folder stays fixed
    * for the life of the process.
    */
   public RebrandingManager() {
      String dir = ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath();
      this.rebrandingDir = dir + "/Rebranding/";
   }

   /**
    * Synchronized so that concurrent first callers cannot create two instances.
    */
   public static synchronized RebrandingManager getInstance() {
      if(instance == null) {
         instance = new RebrandingManager();
      }

      return instance;
   }

   public boolean isLoaded() {
      return this.loaded;
   }

   public boolean loadRebranding() {
      String rebrandingJar = "RebrandingMediaViewer.jar";
      // The jar name is appended with no separator, so the directory string needs a trailing one;
      // for example "/app/lib/" gives "/app/lib/RebrandingMediaViewer.jar".
      String dir = LocalEye.getInstance().getJarDirectory();
      if(dir != null) {
         String image = dir + rebrandingJar;

         File rebrandingName;
         try {
            rebrandingName = new File(image);
            // When no jar lies beside the application, jarUrl keeps its earlier value, which lets
            // a URL set through setJarUrl serve as the source.
            if(rebrandingName.exists()) {
               this.jarUrl = rebrandingName.toURI().toURL().toString();
            }
         } catch (Exception ex) {
            ex.printStackTrace();
            this.jarUrl = null;
         }
      }

      if(this.jarUrl != null && !this.jarUrl.isEmpty()) {
         boolean signed = false;
         byte[] modulus = null;
         // An unsigned application yields no certificates, so signed stays false and the per-entry
         // key check below is skipped.
         Certificate[] image1 = ImageViewer.class.getProtectionDomain().getCodeSource().getCertificates();
         if(image1 != null && image1.length >= 1) {
            Certificate rebrandingName1 = image1[0];
            if(rebrandingName1 instanceof X509Certificate) {
               PublicKey c = rebrandingName1.getPublicKey();
               if(c instanceof RSAPublicKey) {
                  RSAPublicKey outFile = (RSAPublicKey)c;
                  signed = true;
                  // The modulus is kept as bytes so each entry's key can be compared with
                  // Arrays.equals.
                  modulus = outFile.getModulus().toByteArray();
               }
            }
         }

         String localJarPath = this.rebrandingDir + rebrandingJar;
         File localJar = new File(localJarPath);
         if(localJar.getParentFile() != null && !localJar.getParentFile().exists()) {
            localJar.getParentFile().mkdirs();
         }

         // A failed copy into the cache folder ends the load with false before the jar is opened.
         if(!Strings.downloadFile(this.jarUrl, localJarPath, null, 0, 0, null, null, null)) {
            this.loaded = false;
            return this.loaded;
         } else {
            try {
               JarFile jarFile = new JarFile(localJar);
               Enumeration entries = jarFile.entries();

               while(entries.hasMoreElements()) {
                  JarEntry entry = (JarEntry)entries.nextElement();

                  try {
                     // Directory entries are not written; the folders they name are created as
                     // needed when their files are unpacked.
                     if(!entry.isDirectory()) {
                        File target = new File(this.rebrandingDir + entry.getName());
                        // A name such as "../x" resolves above the rebranding folder, so the whole
                        // load stops with false; files already unpacked stay on disk.
                        if(!this.isInsideRebrandingDir(target)) {
                           this.loaded = false;
                           return this.loaded;
                        }

                        if(target.getParentFile() != null && !target.getParentFile().exists()) {
                           target.getParentFile().mkdirs();
                        }

                        InputStream entryStream = jarFile.getInputStream(entry);
                        FileUtil.copyStreamToFile(entryStream, target);
                        entryStream.close();
                     }
                  } catch (Exception ex) {
                     // Any failure while writing one entry aborts the load, including the
                     // SecurityException a verifying JarFile raises when an entry's content does
                     // not match its signed digest.
                     this.loaded = false;
                     return this.loaded;
                  }

                  // when the application is signed, every entry must carry the same RSA key
                  if(signed) {
                     // This check follows the copy because a JarEntry reports its certificates
                     // only after its data has been read to the end.
                     Certificate[] entryCertificates = entry.getCertificates();
                     if(entryCertificates != null && entryCertificates.length > 0) {
                        Certificate entryCertificate = entryCertificates[0];
                        if(!(entryCertificate instanceof X509Certificate)) {
                           this.loaded = false;
                           return this.loaded;
                        }

                        PublicKey entryKey = entryCertificate.getPublicKey();
                        if(!(entryKey instanceof RSAPublicKey)) {
                           this.loaded = false;
                           return this.loaded;
                        }

                        RSAPublicKey entryRsaKey = (RSAPublicKey)entryKey;
                        if(!Arrays.equals(entryRsaKey.getModulus().toByteArray(), modulus)) {
                           this.loaded = false;
                           return this.loaded;
                        }
                     } else if(!entry.getName().toUpperCase().startsWith("META-INF/") && !entry.isDirectory()) {
                        this.loaded = false;
                        return this.loaded;
                     }
                  }
               }

               // The load counts as successful only if the unpacked contents also include a
               // readable descriptor file.
               this.loaded = this.loadDescriptor();
               return this.loaded;
            } catch (Exception ex) {
               ex.printStackTrace();
               this.loaded = false;
               return this.loaded;
            }
         }
      } else {
         this.loaded = false;
         return this.loaded;
      }
   }

   /**
    * A separator is appended to the folder's canonical path so that a sibling such as
    * "Rebranding2" does not pass the prefix test; the folder itself does not pass either.
    */
   private boolean isInsideRebrandingDir(File target) throws IOException {
      String base = new File(this.rebrandingDir).getCanonicalPath() + File.separator;
      return target.getCanonicalPath().startsWith(base);
   }

   /**
    * Returns false and leaves descriptor unchanged when the file is missing; after a read error
    * descriptor may hold an empty or partly filled Properties.
    */
   private boolean loadDescriptor() {
      File descriptorFile = new File(this.rebrandingDir + "rebrandingDescriptor.properties");
      if(!descriptorFile.exists()) {
         return false;
      } else {
         try {
            this.descriptor = new Properties();
            FileInputStream stream = new FileInputStream(descriptorFile);
            this.descriptor.load(stream);
            stream.close();
            return true;
         } catch (Exception ex) {
            ex.printStackTrace();
            return false;
         }
      }
   }

   /**
    * Returns null both before a descriptor has loaded and for a key it does not contain.
    */
   public String getDescriptorValue(String key) {
      return this.descriptor == null?null:this.descriptor.getProperty(key);
   }

   /**
    * Returns null for a null or empty name, for a path that escapes the rebranding folder or
    * cannot be canonicalized, and for a file that does not exist; it does not check whether
    * loading succeeded.
    */
   public File getFile(String name) {
      if(name != null && !name.isEmpty()) {
         File resource = new File(this.rebrandingDir + name);
         try {
            if(!this.isInsideRebrandingDir(resource)) {
               return null;
            }
         } catch (IOException ex) {
            return null;
         }

         if(resource.exists()) {
            return resource;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Takes effect on the next loadRebranding only if no rebranding jar is found beside the
    * application's jars, since a found jar overwrites this value.
    */
   public void setJarUrl(String jarUrl) {
      this.jarUrl = jarUrl;
   }
}

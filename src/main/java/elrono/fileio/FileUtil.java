package elrono.fileio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.UserPrincipal;
import java.util.List;
import java.util.Vector;

import elrono.cache.BufferPool;
import elrono.platform.NioSupport;
import elrono.util.StringReplacer;
import elrono.resources.ServiceLocator;

/**
 * Class with utility methods to simplify file manipulation etc.
 */
public class FileUtil { 
	private static byte copyBuffer[] = new byte[65536*2];

	/**
	 * Ignores null. Any Throwable from close is printed, never rethrown.
	 */
	public static void closeQuietly(InputStream pStream) {
		try {
			if (pStream != null)
				pStream.close();
		} 
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	/**
	 * Recursively deletes a directory.
	 * @param pFile The Directory or File to delete
	 * @return True if the deletion was successful
	 */
	public static boolean deleteRecursively(File pFile) {
	return deleteChildren(pFile,true);
	}
	/**
	 * Recursively deletes a directory (see deleteRecursively).
	 */
	public static boolean deleteDirectory(File pFile) {
	return deleteRecursively(pFile);
	}
	/**
	 * Recursively deletes the children of a directory.
	 * @param pFile
	 * @param pTop Whether the original top-level directory should also be deleted
	 * @return True if the deletion was successful
	 */
	public static boolean deleteChildren(File pFile, boolean pTop) {
		// The result reflects only the last delete attempted, so an earlier failure can be hidden
		// by a later success.
		boolean myResult = false;
		// Delete all files and subdirectories
		if ((pFile!=null)&&(pFile.isDirectory())) {
			String list[] = pFile.list();
			for (int i=0; i<list.length; i++) {
				File myNode = new File(pFile,list[i]);
				// Children are deleted first because File.delete fails on a non-empty directory.
				myResult = deleteChildren(myNode,true);
			}
		}
		// Now delete top-level dir if requested
		if (pTop)
			myResult = pFile.delete();
		return myResult;
	}
	
	/**
	 * Copies a single file.
	 * @param pInputFile The source
	 * @param pOutputFile The destination
	 * @return Whether the copy operation suceeded.
	 */
	public static boolean copyFile(File pInputFile, File pOutputFile) {
		try {
			// An existing destination is overwritten. Any exception is printed and reported as
			// false.
			Files.copy(pInputFile.toPath(), pOutputFile.toPath(),StandardCopyOption.REPLACE_EXISTING);
			
		} 
		catch (Exception pExc) {
			pExc.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Copies a stream to a file.
	 * @param pInputStream The source
	 * @param pOutputFile The destination
	 * @return Whether the copy operation suceeded.
	 */
	public static boolean copyStreamToFile(InputStream pInputStream, File pOutputFile) {
		try {
			// The input stream is read to its end but not closed; the caller still owns it.
			Files.copy(pInputStream, pOutputFile.toPath(),StandardCopyOption.REPLACE_EXISTING);			
		} 
		catch (Exception pExc) {
			pExc.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Recursively copies a directory structure.
	 * @param pInputFile The toplevel source
	 * @param pOutputFile The toplevel destination
	 * @return Whether the copy operation suceeded.
	 */
	public static boolean copyRecursively(File pInputFile, File pOutputFile) {
		boolean myResult = true;
		
		// Results are combined with &=, so one failure makes the whole copy false while copying
		// goes on. Entries that are neither file nor directory are skipped and count as success.
		if (pInputFile.exists() == false)
			return false;
		
		if (pInputFile.isDirectory()) {
			// Copy all files and subdirectories
			// First make the directory in the output tree...
			if (pOutputFile.exists() == false)
				pOutputFile.mkdirs();
			// Then get all files and subdirs recursively
			File list[] = pInputFile.listFiles();
			if (list == null)
				return false;
			for (int i=0; i<list.length; i++) {
				File outFile = new File(pOutputFile,list[i].getName());
				myResult &= copyRecursively(list[i],outFile);
			}
		}
		else {
			if (pInputFile.isFile()) {
				// Is a file, just copy it...
				myResult &= copyFile(pInputFile,pOutputFile);
			}
		}
		return myResult;
	}
	
	/**
	 * Recursively retrieves a list of files from a directory.
	 * @param pFile The directory to scan
	 * @param pTop Whether the files from the subdirectories should be included ('flattening' the directory tree)
	 * @return Array of Files 
	 */
	public static File[] listFiles(File pFile, boolean pTop) 
	{
	// Files only; directories are left out of the result.
	return listEntries(pFile,pTop,true,false); 
	}
	
	/**
	 * Lists files and directories recursively.
	 * @param pFile The toplevel Directory
	 * @param pTop Descend recursively
	 * @param pFiles Include Files in the result
	 * @param pDirs Include Directories in the result
	 * @return Array of Files 
	 */
	public static File[] listEntries(File pFile, boolean pTop, boolean pFiles, boolean pDirs) {
		Vector myList = new Vector();
		
		// A non-directory gives an empty array, not null.
		if (pFile.isDirectory() == false)
			return new File[0];
		
		collectEntries(pFile,myList,pTop,pFiles,pDirs);
		
		File[] myListA = new File[myList.size()];
		myList.toArray(myListA);
		
		return myListA; 
	}
	// Private method for recursive retrieval of files and directories
	private static void collectEntries(File pFile, Vector pList, boolean pTop, boolean pFiles, boolean pDirs) {
		if (pFile.isDirectory() == false)
			return;
		// Search directories
		File list[] = pFile.listFiles();
		if (list == null)
			return;
		for (int i=0; i<list.length; i++) {
			if (list[i].isDirectory()) {
				// Add to list then descend
				if (pTop)
					collectEntries(list[i],pList,pTop,pFiles,pDirs);
				// Each directory is added after its contents, so it follows its descendants in the
				// result.
				if (pDirs)
					pList.addElement(list[i]);
			}
			else {
				if (list[i].isFile()) {
					// Add to list and continue
					if (pFiles)
						pList.addElement(list[i]);
				}
			}
		}
	}
	
	public static boolean grantEveryoneAccess(File pFile) {	
		String os = System.getProperty("os.name").toLowerCase();
		
		// On Windows the result is true once the ACL is updated, false when any step fails.
		if ( os.indexOf("windows") != -1 ) {	
			try{
			    Path path = pFile.toPath();
			    UserPrincipal everyone =
			    		path.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("Everyone");
			    AclFileAttributeView view = Files.getFileAttributeView(path, AclFileAttributeView.class);
			    AclEntry entry = AclEntry.newBuilder()
			    		.setType(AclEntryType.ALLOW)
			    		.setPrincipal(everyone)
			    		.setPermissions(
			    				AclEntryPermission.READ_DATA,
			    				AclEntryPermission.READ_ATTRIBUTES,
			    				AclEntryPermission.READ_ACL,
			    				AclEntryPermission.READ_NAMED_ATTRS,
			    				AclEntryPermission.WRITE_DATA,
			    				AclEntryPermission.WRITE_ATTRIBUTES,
			    				AclEntryPermission.WRITE_ACL,
			    				AclEntryPermission.WRITE_NAMED_ATTRS,
			    				AclEntryPermission.WRITE_OWNER,
			    				AclEntryPermission.APPEND_DATA,
			    				AclEntryPermission.EXECUTE,
			    				AclEntryPermission.DELETE,
			    				AclEntryPermission.DELETE_CHILD,
			    				AclEntryPermission.ADD_FILE,
			    				AclEntryPermission.ADD_SUBDIRECTORY,
			    				AclEntryPermission.LIST_DIRECTORY,
			    				AclEntryPermission.SYNCHRONIZE)
			    				. build();
			    
			    List<AclEntry> aclList = view.getAcl();
			    // Inserted at index 0 so the new entry comes before all existing entries.
			    aclList.add(0,entry);
			    view.setAcl(aclList);
			    return true;
			}
			catch (Exception e) {
		        e.printStackTrace(); // display error message to facilitate debugging
		    }
			return false;
		}
		else if ( (os.indexOf("unix") != -1) ||
				(os.indexOf("linux") != -1) || (os.indexOf("mac os") != -1) ||
				(os.indexOf("solaris") != -1) ) {
			boolean result = true;
			// ownerOnly false applies each right to everyone. Any failed call falls back to chmod.
			result &= pFile.setReadable(true, false);
			result &= pFile.setWritable(true, false);
			result &= pFile.setExecutable(true, false);
			if (result == false) {			
				// The array form passes the path as one argument, without shell parsing.
				String[] cmd = { "chmod", "777", pFile.getAbsolutePath() };
				int status = -1;
				
				try {
					Process process = Runtime.getRuntime().exec(cmd);
					// The exit status decides the result. An exception leaves status at -1, which
					// gives false.
					status = process.waitFor(); 
				}
				catch (Exception e) {
			        e.printStackTrace(); // display error message to facilitate debugging
			    }
				
				if (status == 0)
					return true;
				else
					return false;
			}
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Reads until len bytes are in buf or the stream ends.
	 * @return The number of bytes read; less than len only at the end of the stream.
	 */
	public static int readFully(InputStream in, byte[] buf, int len) throws IOException {
		int pos = 0;
		while (pos < len) {
			int n = in.read(buf, pos, len - pos);
			if (n < 0)
				break;
			pos += n;
		}
		return pos;
	}
	/**
	 * Skips count bytes, reading a byte wherever skip makes no progress.
	 * @return The number of bytes skipped; less than count only at the end of the stream.
	 */
	public static long skipFully(InputStream in, long count) throws IOException {
		long done = 0;
		while (done < count) {
			long n = in.skip(count - done);
			if (n <= 0) {
				if (in.read() < 0)
					break;
				n = 1;
			}
			done += n;
		}
		return done;
	}
	/**
	 * Reads the data from an InputStream into a byte array.
	 * Uses readChunkSize to guarantee we do not read in large chunks.
	 * @param pBuffer The buffer to read into and fill.
	 * @param pStream The InputStream to read from.
	 * @param readChunkSize The preferred/maximum number of bytes to read from the InputStream in one read() call
	 * @return The number of bytes read.
	 */
	public static int readBytes(byte[] pBuffer, InputStream pStream, int readChunkSize) throws IOException {	
		int readOffset = 0;
		int bytesRead = 0;
		int buffLen = pBuffer.length;
		int readIterLength = 0;
		int readBytes = 0;		
		// Stops early when read returns 0 or -1, so the result can be less than pBuffer.length.
		while (readOffset < buffLen) {
			// Check size to read...
			if ((buffLen - readOffset) > readChunkSize)
			  readIterLength = readChunkSize;
			else
			  readIterLength = buffLen - readOffset;
			
			readBytes = pStream.read(pBuffer,readOffset,readIterLength);
			if (readBytes <= 0)
			  break;
			
			readOffset += readBytes;
			bytesRead += readBytes;
		}
		return bytesRead;
	}
	/**
	 * Reads the data from an InputStream into a short array using the JVM byte order.
	 * Uses readChunkSize to guarantee we do not read in large chunks.
	 * @param pBuffer The buffer to read into and fill.
	 * @param pStream The InputStream to read from.
	 * @param readChunkSize The preferred/maximum number of bytes to read from the InputStream in one read() call
	 * @return The number of bytes read.
	 */
	public static int readShorts(short[] pBuffer, InputStream pStream, int readChunkSize) throws IOException {	
		int readOffset = 0;
		int bytesRead = 0;
		// Lengths are in bytes. readOffset/2 is the next short index: after 6 bytes, the next
		// short goes to pBuffer[3].
		int buffLen = pBuffer.length*2;
		int readIterLength = 0;
		int readBytes = 0;		
		byte[] myBuffer = null;
		// Use pool if available
		BufferPool pool = ServiceLocator.getPixelOps();
		if (pool != null)
			myBuffer = pool.obtainBytes(readChunkSize);
		else
			myBuffer = new byte[readChunkSize];
		
		while (readOffset < buffLen) {
			// Check size to read...
			int carry = readOffset%2;
			if ((buffLen - readOffset) > readChunkSize - carry)
			  readIterLength = readChunkSize - carry;
			else
			  readIterLength = buffLen - readOffset;
			
			readBytes = pStream.read(myBuffer,carry,readIterLength);
			if (readBytes <= 0)
			  break;
			
			int bufOffset = readOffset/2;
			int total = carry + readBytes;
			int whole = total - total%2;
			for (int i=0; i<whole; i+=2) 
				pBuffer[bufOffset++] = (short)(((int)myBuffer[i] << 8) & 0x0000FF00 | (int)myBuffer[i+1] & 0x000000FF);
			System.arraycopy(myBuffer, whole, myBuffer, 0, total - whole);
			readOffset += readBytes;
			bytesRead += readBytes;
		}
		if (pool != null)
			pool.recycleBytes(myBuffer);
		return bytesRead;
	}
	/**
	 * Reads the data from an InputStream into an integer array using the JVM byte order.
	 * Uses readChunkSize to guarantee we do not read in large chunks.
	 * @param pBuffer The buffer to read into and fill.
	 * @param pStream The InputStream to read from.
	 * @param readChunkSize The preferred/maximum number of bytes to read from the InputStream in one read() call
	 * @return The number of bytes read.
	 */
	public static int readInts(int[] pBuffer, InputStream pStream, int readChunkSize) throws IOException {	
		int readOffset = 0;
		int bytesRead = 0;
		// Byte length: 4 per int, so 10 ints need 40 bytes.
		int buffLen = pBuffer.length*4;
		int readIterLength = 0;
		int readBytes = 0;		
		byte[] myBuffer = null;
		// Use pool if available
		BufferPool pool = ServiceLocator.getPixelOps();
		if (pool != null)
			myBuffer = pool.obtainBytes(readChunkSize);
		else
			myBuffer = new byte[readChunkSize];
		
		while (readOffset < buffLen) {
			// Check size to read...
			int carry = readOffset%4;
			if ((buffLen - readOffset) > readChunkSize - carry)
			  readIterLength = readChunkSize - carry;
			else
			  readIterLength = buffLen - readOffset;
			
			readBytes = pStream.read(myBuffer,carry,readIterLength);
			if (readBytes <= 0)
			  break;
			
			int bufOffset = readOffset/4;
			int total = carry + readBytes;
			int whole = total - total%4;
			for (int i=0; i<whole; i+=4) 
				pBuffer[bufOffset++] = (((int)myBuffer[i] << 24) & 0xFF000000 |
					((int)myBuffer[i+1] << 16) & 0x00FF0000 |
					((int)myBuffer[i+2] << 8) & 0x0000FF00 |
					(int)myBuffer[i+3] & 0x000000FF);
			System.arraycopy(myBuffer, whole, myBuffer, 0, total - whole);
			readOffset += readBytes;
			bytesRead += readBytes;
		}
		if (pool != null)
			pool.recycleBytes(myBuffer);
		
		return bytesRead;
	}
	/**
	 * Writes the data in a buffer to an OutputStream.
	 * Uses writeChunkSize to guarantee we do not write in large chunks.
	 * @param pBuffer The buffer to write to the stream.
	 * @param pStream The OutputStream to write to.
	 * @param writeChunkSize The preferred/maximum number of bytes to write to the OutputStream in one write() call
	 * @return The number of bytes written.
	 */
	public static int writeBytes(byte[] pBuffer, OutputStream pStream, int writeChunkSize) throws IOException {	
		int writeBytes = 0;
		int buffLen = pBuffer.length;
		int writeIterLength = 0;
	
		while (writeBytes < buffLen) {
		// Check size to write...
		if ((buffLen - writeBytes) > writeChunkSize)
		  writeIterLength = writeChunkSize;
		else
		  writeIterLength = buffLen - writeBytes;
		
		pStream.write(pBuffer,writeBytes,writeIterLength);
		writeBytes += writeIterLength;
		}
		
		// Always equals pBuffer.length, because write has no short count.
		return writeBytes;
	}
	/**
	 * Writes the data in a shorts array to an OutputStream in JVM byte order.
	 * Uses writeChunkSize to guarantee we do not write in large chunks.
	 * @param pBuffer The buffer to write to the stream.
	 * @param pStream The OutputStream to write to.
	 * @param writeChunkSize The preferred/maximum number of bytes to write to the OutputStream in one write() call
	 * @return The number of bytes written.
	 */
	public static int writeShorts(short[] pBuffer, OutputStream pStream, int writeChunkSize) throws IOException {	
		int writeBytes = 0;
		int buffLen = pBuffer.length*2;
		int writeIterLength = 0;
		byte[] myBuffer = null;
		// Use pool if available
		BufferPool pool = ServiceLocator.getPixelOps();
		if (pool != null)
			myBuffer = pool.obtainBytes(writeChunkSize);
		else
			myBuffer = new byte[writeChunkSize];
		while (writeBytes < buffLen) {
			// Check size to write...
			if ((buffLen - writeBytes) > writeChunkSize)
			  writeIterLength = writeChunkSize;
			else
			  writeIterLength = buffLen - writeBytes;
			
			int bufOffset = writeBytes/2;
			// Emits two bytes per short, high byte first, the layout readShorts reads back: 0x1234
			// gives 0x12, 0x34.
			for (int i=0; i<writeIterLength; bufOffset++) {
				myBuffer[i++] = (byte)((pBuffer[bufOffset] >> 8) & 0xFF);
				myBuffer[i++] = (byte)(pBuffer[bufOffset] & 0xFF);
			}
			pStream.write(myBuffer,0,writeIterLength);
			writeBytes += writeIterLength;
			}
		if (pool != null)
			pool.recycleBytes(myBuffer);		
		return writeBytes;
	}
	/**
	 * Writes the data in an integer array to an OutputStream in JVM byte order.
	 * Uses writeChunkSize to guarantee we do not write in large chunks.
	 * @param pBuffer The buffer to write to the stream.
	 * @param pStream The OutputStream to write to.
	 * @param writeChunkSize The preferred/maximum number of bytes to write to the OutputStream in one write() call
	 * @return The number of bytes written.
	 */
	public static int writeInts(int[] pBuffer, OutputStream pStream, int writeChunkSize) throws IOException {	
		int writeBytes = 0;
		int buffLen = pBuffer.length*4;
		int writeIterLength = 0;
		byte[] myBuffer = null;
		// Use pool if available
		BufferPool pool = ServiceLocator.getPixelOps();
		if (pool != null)
			myBuffer = pool.obtainBytes(writeChunkSize);
		else
			myBuffer = new byte[writeChunkSize];
		while (writeBytes < buffLen) {
			// Check size to write...
			if ((buffLen - writeBytes) > writeChunkSize)
			  writeIterLength = writeChunkSize;
			else
			  writeIterLength = buffLen - writeBytes;
			
			int bufOffset = writeBytes/4;
			// Four bytes per int, high byte first, matching readInts.
			for (int i=0; i<writeIterLength; bufOffset++) {
				myBuffer[i++] = (byte)((pBuffer[bufOffset] >> 24) & 0xFF);
				myBuffer[i++] = (byte)((pBuffer[bufOffset] >> 16) & 0xFF);
				myBuffer[i++] = (byte)((pBuffer[bufOffset] >> 8) & 0xFF);
				myBuffer[i++] = (byte)(pBuffer[bufOffset] & 0xFF);
			}
			pStream.write(myBuffer,0,writeIterLength);
			writeBytes += writeIterLength;
		}
		if (pool != null)
			pool.recycleBytes(myBuffer);
		return writeBytes;
	}


    /**
     * Escapes characters that are not allowed in file names, so that the string can be used as a file name.
     * @param elementname
     * @return The escaped name, or "{EMPTY}" for an empty name
     */
    public static String escapeFileName(String elementname)
    {
        String newName = elementname;
        // An empty name is replaced by a placeholder, since an empty string cannot serve as a file
        // name.
        if (newName.length()==0) {
            newName="{EMPTY}";

        } else {
            // '%' itself is not escaped.
            newName = StringReplacer.replace(newName, "\\", "%5C");
            newName = StringReplacer.replace(newName, "/", "%2F");
            newName = StringReplacer.replace(newName, ":", "%3A");
            newName = StringReplacer.replace(newName, "*", "%2A");
            newName = StringReplacer.replace(newName, "?", "%3F");
            newName = StringReplacer.replace(newName, "\"", "%22");
            newName = StringReplacer.replace(newName, "<", "%3C");
            newName = StringReplacer.replace(newName, ">", "%3E");
            newName = StringReplacer.replace(newName, "|", "%7C");
        }
        return newName;
    }


    /**
     * Method to make directories, including the creation of not yet existing parent directories.
     * @param filename
     * @return true if the directory was created, false otherwise or if an exception occurs.
     */
    public static boolean makeDirectory(String filename )
    {
        if (NioSupport.isAvailable())
        {
            try
            {
                // Succeeds when the directory already exists, whereas File.mkdirs returns false in
                // that case.
                java.nio.file.Files.createDirectories(Paths.get(filename));
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
                return false;
            }
            return true;
        }
        else
        {
            File f = new File(filename);
            return f.mkdirs();
        }
    }


    /**
     * Method to delete files in File IO.
     * @param filename
     * @return true if removal was successful, false if an exception occurs.
     */
    public static boolean deleteFile(String filename )
    {
        if (NioSupport.isAvailable())
        {
            Path path = Paths.get(filename);

            try
            {
                // Throws, and so gives false, for a missing file or a non-empty directory.
                Files.delete(path);
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
                return false;
            }
            return true;
        }
        else
        {
            File f = new File(filename);
            return f.delete();
        }
    }


    /**
     * Method to test existence of files.
     *
     * @param filename
     * @return true if the file exists
     */
    public static boolean fileExists(String filename)
    {
        if (NioSupport.isAvailable())
        {
            Path filePath = Paths.get(filename);
            // Follows symbolic links, so a link to a missing target counts as absent.
            return Files.exists(filePath);
        }
        else
        {
            return new File(filename).exists();
        }
    }


    /**
     * Method to rename files in File IO.
     * @param srcFilename
     * @param targetFilename
     * @return true if the renaming succeeded; false otherwise
     */
    public static boolean renameFile(String srcFilename, String targetFilename)
    {
        if (NioSupport.isAvailable())
        {
            try
            {
                // Without REPLACE_EXISTING the move fails when the target exists.
                Files.move(Paths.get(srcFilename), Paths.get(targetFilename));
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
                return false;
            }
            return true;
        }
        else
        {
            File f = new File(srcFilename);
            File f2 = new File(targetFilename);
            return f.renameTo(f2);
        }
    }
}

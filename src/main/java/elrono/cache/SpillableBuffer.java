package elrono.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import elrono.AppSettings;

/**
 * Buffer die eerst in het geheugen alloceert. Als de buffer te groot wordt,
 * spillt hij richting een tijdelijk bestand.
 *
 */
public class SpillableBuffer {
    /**
     * Maximale hoeveelheid bytes die in het geheugen ondersteunt kunnen worden.
     * Standaard 10MB.
     * Als er meer dan 10MB in de buffer erin wordt geschreven, zal de buffer spillen richting een temp bestand.
     */
    private static long maxMemoryBytes = 10 * 1024 * 1024;
    /**
     * Total bytes appended so far, in memory and in the temp file together.
     */
    private long written = 0;
    /**
     * Een array van bytes in het geheugen die worden opgeslagen als de buffer onder de spill grens blijft.
     */
    private ByteArrayOutputStream memoryBuffer = null;
    /**
     * Een tempbestand (NL_DBB_*.data) in de tijdelijke map van de applicatie.
     */
    private File tempFile;
    private FileOutputStream tempStream;

    public SpillableBuffer() {}

    /**
     * Krijg de lengte van de buffer.
     *
     * @return Lengte van de buffer in bytes.
     */
    public long getLength() {
        return written;
    }

    public File getTempFile() {
        return tempFile;
    }

    /**
     * Geef aan of de buffer alleen in het geheugen extisteert.
     *
     * @return True als de buffer in het geheugen is opgeslagen.
     */
    public boolean isInMemory() {
        return tempFile == null;
    }

    /**
     * Geef de inhoud van het geheugen als inputstream.
     *
     * @return De inputstream, of null als er geen data in het geheugen staat.
     */
    public ByteArrayInputStream toInputStream() {
        // Returns a copy of the bytes held in memory. After spilling, the memory buffer is dropped
        // and this returns null; the data is then only in getTempFile.
        if(memoryBuffer != null) {
            byte[] data = this.memoryBuffer.toByteArray();
            return new ByteArrayInputStream(data);
        }else{
            return null;
        }
    }

    /**
     * Voeg een byte array toe in de buffer.
     *
     * @param data  De data om in de buffer te zetten.
     * @param off   De offset in data vanaf waar geschreven wordt.
     * @return De grootte van de data als de schrijf actie succesvol was. Anders wordt een waarde lager dan 0 gegeven.
     */
    public int append(byte[] data, int off) {
        // Appends data from off to the end; null data returns -1. The threshold is checked against
        // the running total. For example, with 10485000 bytes held and 1000 more appended,
        // 10485760 is exceeded. The memory content then moves to a temp file, and this and all
        // later appends go to the file.
        if(data == null) return -1;
        int towrite = data.length - off;
        if(written + towrite > maxMemoryBytes) {
            if(tempFile == null || tempStream == null) {
                try {
                    spillToFile();
                }catch(Exception e) {
                    return -1;
                }
            }
            try {
                tempStream.write(data, off, towrite);
                // written only grows after a successful write, so a -1 result leaves the length
                // unchanged.
                written += towrite;
            }catch(Exception e) {
                return -1;
            }
        }else{
            if(memoryBuffer == null) {
                memoryBuffer = new ByteArrayOutputStream();
            }
            try {
                memoryBuffer.write(data, off, towrite);
                written += towrite;
            }catch(Exception e) {
                return -1;
            }
        }
        // On success, returns the number of bytes appended.
        return data.length - off;
    }

    /**
     * Creer een tempbestand in de tijdelijke map en spill alle data naar dit bestand toe.
     *
     * @throws IOException
     */
    private void spillToFile() throws IOException {
        // Any previous stream and file are closed and deleted first, so the buffer owns at most
        // one temp file.
        if(tempFile == null || tempStream == null) {
            closeStream();
            deleteFile();
            // The file lives in the directory from AppSettings. deleteOnExit removes it if the JVM
            // exits normally.
            tempFile = File.createTempFile("NL_DBB_", ".data", new File(AppSettings.getInstance().getTempDirectory()));
            tempFile.deleteOnExit();
            tempStream = new FileOutputStream(tempFile);
        }
        // Existing memory content is written first, so the file holds the bytes in append order.
        if(memoryBuffer != null) {
            memoryBuffer.writeTo(this.tempStream);
            memoryBuffer.close();
            memoryBuffer = null;
        }
    }

    /**
     * Sluit de tempStream. Deze mag haal alleen gesloten worden als deze ook daadwerkelijk geopend is.
     */
    public void closeStream() {
        try {
            if(tempStream != null) {
                tempStream.close();
                tempStream = null;
            }
        }catch(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Wist het tempbetand.
     */
    public void deleteFile() {
        try {
            if(tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }
        }catch(Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // The stream is closed before the file is deleted when the buffer is collected.
        closeStream();
        deleteFile();
        super.finalize();
    }
}

package imageviewer.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import elrono.DataSetLoader;
import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;

public class FileExporterTest {

    @Test
    public void writesPngAndKeepsFileWhenOverwriteRefused() throws Exception {
        File dir = Files.createTempDirectory("export").toFile();
        File out = new File(dir, "IMG0001.png");
        BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        img.setRGB(2, 1, 0x00ff8040);

        FileExporter exporter = new FileExporter(dir.getPath());
        exporter.writeImageFile("PNG", img, out.getPath(), 96, 0.75f);
        BufferedImage back = ImageIO.read(out);
        assertEquals(4, back.getWidth());
        assertEquals(0xff8040, back.getRGB(2, 1) & 0xffffff);

        long size = out.length();
        exporter.addExportListener((caller, file) -> false);
        exporter.writeImageFile("PNG", new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB), out.getPath(), 96, 0.75f);
        assertEquals(size, out.length());
        assertEquals(4, ImageIO.read(out).getWidth());
    }

    @Test
    public void savesHandedOnDataSetsAsDicomFiles() throws Exception {
        File src = new File("src/test/resources/elrono/report/ct-2x2.dcm");
        File dir = Files.createTempDirectory("export").toFile();
        DataSetList list = new DataSetList();
        list.add(new DataSet(src.toURI().toString(), true));

        FileExporter exporter = new FileExporter(dir.getPath());
        exporter.setFormat("DCM");
        exporter.setClient(new DataSetLoader());
        exporter.setUploadOptions(true, false, false);
        exporter.setSaveOptions(true, false, false);
        exporter.setFilePath(new File(dir, "ser.dcm").getPath());
        exporter.addDataSets(list);
        exporter.run();

        File out = new File(dir, "ser_0001.dcm");
        assertEquals(true, exporter.isSucceeded());
        assertEquals(1, exporter.getExportedCount());
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(out.toPath()));
    }
}

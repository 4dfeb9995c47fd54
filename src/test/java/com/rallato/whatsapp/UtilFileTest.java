/*
 * Checks that UtilFile.extractZipFiles unpacks an archive into a folder named after the zip inside
 * the destination, recreating directory entries as directories and writing each file entry's
 * bytes. It runs on plain JUnit with a temporary folder and no Android runtime.
 */
package com.rallato.whatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.rallato.whatsapp.utils.UtilFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UtilFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aZipWithFolderEntriesExtractsEveryFile() throws IOException {
        File zip = folder.newFile("sounds.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A name ending in a slash is a directory entry with no data. It is listed before the
            // file inside it.
            out.putNextEntry(new ZipEntry("bells/"));
            out.putNextEntry(new ZipEntry("bells/one.mp3"));
            out.write(new byte[]{1, 2, 3});
            out.putNextEntry(new ZipEntry("two.mp3"));
            out.write(new byte[]{4});
        }
        File dest = folder.newFolder("out");

        new UtilFile().extractZipFiles(zip.getAbsolutePath(), dest.getAbsolutePath());
        // Extraction lands under dest/sounds, the zip's name without its .zip extension, and keeps
        // the bells/ subfolder.
        assertTrue(new File(dest, "sounds/bells").isDirectory());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dest, "sounds/bells/one.mp3").toPath()));
        assertArrayEquals(new byte[]{4}, Files.readAllBytes(new File(dest, "sounds/two.mp3").toPath()));
    }
}

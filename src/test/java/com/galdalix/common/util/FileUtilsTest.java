/*
 * Checks that resolveFiles turns path arguments into existing files. It drops missing paths, keeps
 * folders only when its flag is true, and replaces a .cmd list file with the files it names,
 * deleting the list afterwards.
 */
package com.galdalix.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilsTest {

    @Test
    public void resolveFilesKeepsExistingFilesAndFoldersOnlyWhenAsked() throws IOException {
        File dir = Files.createTempDirectory("fileutils").toFile();
        File a = new File(dir, "a.pdf");
        a.createNewFile();
        File sub = new File(dir, "sub");
        sub.mkdir();
        String[] args = { a.getPath(), new File(dir, "missing.pdf").getPath(), sub.getPath() };

        // With the flag false, the folder is dropped along with the missing path. The order of the
        // result follows the arguments.
        assertArrayEquals(new File[] { a }, FileUtils.resolveFiles(args, false));
        assertArrayEquals(new File[] { a, sub }, FileUtils.resolveFiles(args, true));
    }

    @Test
    public void cmdFileIsReplacedByTheFilesItListsAndDeleted() throws IOException {
        File dir = Files.createTempDirectory("fileutils").toFile();
        File a = new File(dir, "a.pdf");
        File b = new File(dir, "b c.pdf");
        a.createNewFile();
        b.createNewFile();
        File cmd = new File(dir, "list.cmd");
        FileOutputStream out = new FileOutputStream(cmd);
        // quoted, one per line; folders and missing paths are dropped
        out.write(("\"" + a.getPath() + "\"\r\n" + b.getPath() + "\n" + dir.getPath() + "\nnope.pdf\n").getBytes());
        out.close();

        assertArrayEquals(new File[] { a, b }, FileUtils.resolveFiles(new String[] { cmd.getPath() }, true));
        assertFalse(cmd.exists());
    }
}

package com.welrira.ucl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zipper -- a simple class to zip an array of bytes.
 */

public class Zipper {

    /**
     * compress -- compresses an array of bytes using ZIP.
     *
     * @param bin a byte array representation of data to compress
     * @return a byte array of the data in zipped format
     * @throws Exception error
     */

    public static byte[] compress(byte[] bin)
            throws Exception {
        byte[] bout;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zipoutputstream = new ZipOutputStream(bos);
        zipoutputstream.setMethod(ZipOutputStream.DEFLATED);

        // The data goes into a single entry whose name is not read back by uncompress.
        ZipEntry zipentry = new ZipEntry("any");
        zipoutputstream.putNextEntry(zipentry);
        zipoutputstream.write(bin, 0, bin.length);
        zipoutputstream.closeEntry();

        // Closing writes the zip directory. toByteArray must come after this, or the archive is
        // incomplete.
        zipoutputstream.close();

        bout = bos.toByteArray();
        return bout;
    }

    /**
     * uncompress -- uncompresses an array of bytes using ZIP.
     *
     * @param bin a byte array representation of zipped data
     * @return a byte array of the data in unzipped format
     * @throws Exception error
     */

    public static byte[] uncompress(byte[] bin)
            throws Exception {
        byte[] in;

        ByteArrayInputStream bis = new ByteArrayInputStream(bin);
        ZipInputStream zipinputstream = new ZipInputStream(bis);
        // Null means the bytes hold no zip entry. Only the first entry is read.
        ZipEntry zipentry = zipinputstream.getNextEntry();
        if (zipentry == null)
            throw new Exception("zip not recognised");

        // Read the whole entry, a chunk at a time
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in = new byte[1000];
        int n;
        // read returns -1 at the end of the entry. Empty input from compress yields an empty
        // array.
        while ((n = zipinputstream.read(in)) > 0) {
            bos.write(in, 0, n);
        }
        zipinputstream.closeEntry();
        zipinputstream.close();

        return bos.toByteArray();
    }


}

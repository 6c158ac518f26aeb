package com.solveVan.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A zip file handler
 */
public class ZipUtil {

    public static String SUCCESSFUL = "Successful";

    private static final int BUFFER = 2048;

    /**
     * Explodes out a zip file to directory
     *
     * @param inFile File to be expanded
     * @param outDir Directory to expand to
     * @param filter when non-null, only directories and .jpg, jpeg and .gif entries are expanded
     * @throws IOException if the outfile can't be accessed
     * @throws ZipException if the infile doesn't look like a zip
     */
    public static ArrayList<File> expandZipFile(File inFile, File outDir, String filter) throws java.util.zip.ZipException, IOException {
    	return expandZipFile(inFile, outDir, filter, null);
    }
    
    /**
     * A null filter expands every entry, and no progress listener is used.
     */
    public static ArrayList<File> expandZipFile(File inFile, File outDir) throws java.util.zip.ZipException, IOException {
    	return expandZipFile(inFile, outDir, null);
    }
    
    /**
     * Explodes out a zip file to directory
     *
     * @param inFile File to be expanded
     * @param outDir Directory to expand to
     * 
     * @return A list of the files unzipped from the zip.
     * 
     * @throws IOException if the outfile can't be accessed
     * @throws ZipException if the infile doesn't look like a zip
     */
    public static ArrayList<File> expandZipFile(File inFile, File outDir, String filter, ProgressListener listener) throws java.util.zip.ZipException, IOException {
      try {
    	  if(listener != null) {
    		  listener.started();
    	  }
          ZipFile zin = new ZipFile(inFile);
          ArrayList<File> files = new ArrayList<File>(); 
          // The first pass only counts entries, so each update below is a true fraction. For
          // example, 3 of 4 done reports 0.75.
          int totalEntries = 0;
          @SuppressWarnings("rawtypes")
          Enumeration e = zin.entries();
          while (e.hasMoreElements()) {
        	  e.nextElement();
        	  totalEntries++;
          }
          if(listener != null) {
        	  listener.updateProgress(0);
          }
          int finishedEntries = 0;
          e = zin.entries();
          while (e.hasMoreElements()) {
              ZipEntry ze = (ZipEntry) e.nextElement();
              String fileExtension = ze.getName();
              // Only the last four characters are compared, lowercased, so "pics/A.JPEG" gives
              // "jpeg" and "b.Gif" gives ".gif". Names of four characters or fewer are kept whole
              // and are not lowercased.
              if (fileExtension.length() > 4)
                  fileExtension = fileExtension.substring(fileExtension.length() - 4, fileExtension.length()).toLowerCase();
              // Only whether filter is null matters here; its text is never read. Directory
              // entries always pass, so the tree for kept images still exists.
              if (filter == null
                      || ze.isDirectory()
                      || fileExtension.equals(".jpg")
                      || fileExtension.equals("jpeg")
                      || fileExtension.equals(".gif")) {
                  File f = ZipUtil.writeZipEntry(zin, ze, outDir);
                  files.add(f);
              }
              finishedEntries++;
              if(listener != null) {
            	  // If totalEntries is zero this loop never runs, so there is no division by zero.
            	  float progress = ((float)finishedEntries)/((float)totalEntries);
            	  listener.updateProgress(progress);
              }
          }
          zin.close();
          return files;
      } finally {
    	  if(listener != null) {
    		  listener.completed();
    	  }
      }
    }

    /**
     * Rejects entries whose resolved path lies outside the expansion directory.
     */
    private static void checkInsideDir(File f, File dir, ZipEntry ze) throws IOException {
        // Canonical paths resolve ".." segments and links, so an entry such as "../x" is compared
        // by where it really lands.
        String base = dir.getCanonicalPath();
        String target = f.getCanonicalPath();
        // Appending the separator stops a sibling such as "/tmp/outer/a" from passing for base
        // "/tmp/out". The equality case admits an entry that resolves to the directory itself.
        if (!target.equals(base) && !target.startsWith(base + File.separator))
            throw new ZipException("Zip entry outside of target directory: " + ze.getName());
    }

    /**
     * Expands a single zip entry from a zip file
     * 
     * @param zf zip file the entry is in
     * @param ze zip entry to be expanded
     * @param outDir expansion directory
     * 
     * @throws IOException if the output file or directory can't be created for some reason
     * 
     * @return the created file or directory
     */
    public static File writeZipEntry(ZipFile zf, ZipEntry ze, File outDir) throws java.util.zip.ZipException, IOException {
        InputStream in = zf.getInputStream(ze);

        // The leading "/" does not make the path absolute here: File(parent, child) still places
        // the entry under outDir. The canonical check below then decides whether it stays there.
        File f = new File(outDir, "/" + ze.getName());
        if (outDir != null)
            checkInsideDir(f, outDir, ze);

        String fullPath = f.getAbsolutePath();
        // The parent is taken from the absolute path and created first, because archives may omit
        // directory entries.
        File parentDir = new File(fullPath.substring(0, fullPath.lastIndexOf(File.separator)));
        parentDir.mkdirs();

        if (ze.isDirectory()) {
            f.mkdir();
        } else {
            // Any existing file is deleted before the write, so the entry replaces it instead of
            // merging with it.
            if (f.exists())
                f.delete();
            f.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            int i;
            while ((i = in.read()) != -1) {
                bos.write(i);
            }
            bos.flush();
            bos.close();
        }
        in.close();
        // The timestamp is set after the output stream is closed, so the write does not overwrite
        // the entry's time.
        f.setLastModified(ze.getTime());
        return f;
    }

    /**
     * Explodes out a zip file to given path.
     *
     * @param sInFilename file to expand
     * @param sOutPath Path to expand to
     * @throws IOException if the outfile can't be accessed
     * @throws ZipException if the infile doesn't look like a zip
     * @return SUCCESSFUL if successful or the result of the failing entry write.
     */
    public static String expandZipFile(String sInFilename, String sOutPath, String fileExtFilter) throws java.util.zip.ZipException, IOException {
        ZipFile zin = new ZipFile(sInFilename);
        // Iterate over the entries in the zipfile
        @SuppressWarnings("rawtypes")
		Enumeration e = zin.entries();
        while (e.hasMoreElements()) {
            ZipEntry ze = (ZipEntry) e.nextElement();
            String fileExtension = ze.getName();
            if (fileExtension.length() > 4)
                fileExtension = fileExtension.substring(fileExtension.length() - 4, fileExtension.length()).toLowerCase();
            if (fileExtFilter == null
                    || ze.isDirectory()
                    || fileExtension.equals(".jpg")
                    || fileExtension.equals("jpeg")
                    || fileExtension.equals(".gif")) {
                String result = ZipUtil.writeZipEntry(zin, ze, sOutPath);
                // The loop stops at the first result other than SUCCESSFUL. The writer shown here
                // always returns SUCCESSFUL, so its failures arrive as exceptions.
                if (!result.equals(SUCCESSFUL))
                    return result;
            }
        }
        zin.close();
        return SUCCESSFUL;
    }

    /**
     * Writes out a zipped file to the given output directory
     *
     * @param zf a zip file to access other files in the zip
     * @param ze the zip entry to extract
     * @param sOutPath full path to the output directory
     * @throws IOException if the outfile can't be accessed
     * @throws ZipException if the infile doesn't look like a zip
     * @return SUCCESSFUL
     */
    public static String writeZipEntry(ZipFile zf, ZipEntry ze, String sOutPath) throws java.util.zip.ZipException, IOException {
        InputStream in = zf.getInputStream(ze);

        File f = new File(sOutPath + "/" + ze.getName());
        if (sOutPath != null)
            checkInsideDir(f, new File(sOutPath), ze);

        String fullPath = f.getAbsolutePath();
        File parentDir = new File(fullPath.substring(0, fullPath.lastIndexOf(File.separator)));
        parentDir.mkdirs();

        if (ze.isDirectory()) {
            f.mkdir();
        } else {
            if (f.exists())
                f.delete();
            f.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            int i;
            while ((i = in.read()) != -1) {
                bos.write(i);
            }
            bos.flush();
            bos.close();
        }
        in.close();
        f.setLastModified(ze.getTime());
        return SUCCESSFUL;
    }

    /**
     * zip up file
     *
     * @param files List of files
     * @param zipFile String zip filename
     * @throws IOException if a listed file can't be read or two of them share a name
     */
    @SuppressWarnings("resource")
	public void zip(List<String> files, String zipFile) throws IOException {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];


            for (String fileName : files) {
                FileInputStream fi = new FileInputStream(fileName);
                origin = new BufferedInputStream(fi, BUFFER);

                // Only the text after the last "/" becomes the entry name, so all files sit at the
                // zip root. Two files with the same base name make putNextEntry throw a
                // ZipException.
                ZipEntry entry = new ZipEntry(fileName.substring(fileName.lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing the caught Exception compiles under "throws IOException" because the try
            // body can only throw IOException or unchecked exceptions.
            throw e;
        }
    }

    /**
     * Zips up the files in the given directory.
     * @param dir directory to zip
     * @param zipFile zip file to create
     * @return the zip file
     * @throws IOException
     */
	public static File zipDirectory(File dir, File zipFile) throws IOException {
		return new DirectoryZip().zipDirectory(dir, zipFile);
	}
	/**
     * Zips up the files in the given directory using the given FileFilter.
     * @param dir directory to zip
     * @param zipFile zip file to create
     * @return the zip file
     * @throws IOException
     */
	public static File zipDirectory(File dir, File zipFile, FileFilter filter) throws IOException {
		return new DirectoryZip().zipDirectory(dir, zipFile, filter);
	}
	
	/**
     * Zips up the files in the given directory using the given FileFilter.
     * @param dir directory to zip
     * @param zipFile zip file to create
     * @param listener An optional ProgressListener 
     * @return the zip file
     * @throws IOException
     */
	public static File zipDirectory(File dir, File zipFile, FileFilter filter, ProgressListener listener) throws IOException {
		return new DirectoryZip().zipDirectory(dir, zipFile, filter, listener);
	}
	
	
	
}

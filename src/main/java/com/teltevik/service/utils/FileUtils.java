/*
 * Static file-system helpers that report failure by returning null or false and writing a log
 * entry, instead of throwing. It can list a directory, optionally sorted, and copy a file through
 * a memory-mapped channel. A path-based wrapper around the copy checks the source and may clear
 * the destination first. It can also write a string as UTF-8 and read a file back into one string.
 * Each method opens and closes its own streams, so calls share nothing but the log tag and can run
 * in any order.
 */
package com.teltevik.service.utils;

import com.teltevik.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUtils {

    private static final String TAG = "TeltevikFileUtils";

    // Returns null in case there was an error
    public static List<String> getFileNames(String path, int sortType) {
        // A null result means the path is missing, is not a directory, or could not be listed. An
        // empty directory gives an empty list instead.
        List<String> names = new ArrayList<String>();
        File dir = new File(path);

        if (dir.exists() == false || dir.isDirectory() == false) {
            Log.w(true, TAG, "Invalid dir path: " + dir);
            names = null;
        } else {
            String[] filesArray = dir.list();
            if (filesArray == null) {
                Log.w(true, TAG, "Could not get listing of files in dir: " + dir);
                names = null;
            } else {
                // Arrays.asList wraps the array in a fixed-size list, which sort and reverse can
                // reorder in place. A positive sortType sorts ascending ignoring case, and a
                // negative one sorts the same way then reverses, so ["b","A","c"] with -1 becomes
                // ["c","b","A"]. Zero keeps listing order.
                names = Arrays.asList(filesArray);

                // Sorting if needed
                if (sortType != 0) {
                    Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
                    if (sortType < 0) {
                        Collections.reverse(names);
                    }
                }
            }
        }

        return names;
    }

    /**
     * Copies by path. A missing source returns false without touching the destination, and a
     * SecurityException thrown by the checks or by the copy below is turned into false.
     */
    public static boolean copyFile(String oldPath, String newPath, boolean deleteSourceFile) {
        boolean res = true;
        Log.i(TAG, "Copying file from: " + oldPath + "to: " + newPath);

        try {
            File src = new File(oldPath);
            if (src.exists() == false) {
                Log.e(true, TAG, "Source file doesn't exist");
                res = false;
            } else {
                File dest = new File(newPath);
                // An existing destination is deleted first only when deleteSourceFile is true, and
                // the result of the delete is not checked. Otherwise the file stays and is
                // overwritten by the copy, because FileOutputStream truncates it when opened.
                if (dest.exists() == true) {
                    if (deleteSourceFile == true) {
                        Log.v(TAG, "Source file exists, deleting");
                        dest.delete();
                    } else {
                        Log.w(true, TAG, "Source file exists, and not deleting");
                    }
                }

                res = copyFile(src, dest);
            }
        } catch (SecurityException e) {
            Log.e(true, TAG, "Could not copy file: ", e);
            res = false;
        }

        return res;
    }

    /**
     * Maps the whole source read-only in one piece and hands that buffer to a single write on the
     * destination channel. On success both channels are closed inside the try. On IOException each
     * channel opened so far is closed separately, so failing to open the destination still closes
     * the source channel.
     */
    public static boolean copyFile(File src, File dest) {
        boolean res = false;
        Log.i(TAG, "Copying file from: " + src.getAbsolutePath() + "to: " + dest.getAbsolutePath());

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();
            long size = inChannel.size();
            MappedByteBuffer buf = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            outChannel.write(buf);
            inChannel.close();
            outChannel.close();
            res = true;
        } catch (IOException e) {
            Log.e(true, TAG, "Could not copy file: ", e);
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException ex) {
                    Log.e(true, TAG, "Could not close in channel: ", ex);
                }
            }

            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException ex) {
                    Log.e(true, TAG, "Could not close out channel: ", ex);
                }
            }
            res = false;
        }

        return res;
    }

    public static boolean saveDataToFile(File file, String data) {
        Log.v(TAG, "saving data to file: " + file.getAbsolutePath() + ". Data is: " + data);
        boolean res = true;
        BufferedOutputStream output = null;

        try {
            // Opening FileOutputStream without append mode truncates the file, so any earlier
            // contents are replaced rather than extended.
            if (file.exists() == false) {
                Log.v(TAG, "Creating file");
                file.createNewFile();
            }

            output = new BufferedOutputStream(new FileOutputStream(file));
            output.write(data.getBytes("UTF-8"));
            output.flush();
            output.close();

        } catch (FileNotFoundException e) {
            Log.e(true, TAG, "Could not save data to file cause it was not found: ", e);
            res = false;
        } catch (IOException e) {
            Log.e(true, TAG, "Could not save data to file.", e);
            res = false;
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                    Log.e(true, TAG, "Could not close output stream", ex);
                }
            }
        }

        return res;
    }

    public static String getFileContent(File file) {
        String res = null;
        FileInputStream is = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            is = new FileInputStream(file);
            // The reader uses the platform default charset while saveDataToFile writes UTF-8, so
            // the two match only where the default is UTF-8.
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line terminators and the lines are appended with nothing between
            // them, so a file holding "a\nb\n" yields "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            isr.close();
            reader.close();

            is = null;
            // Nulling the references after the explicit closes keeps the finally block from
            // closing them a second time. After an exception they are still set and get closed
            // there, and res stays null.
            isr = null;
            reader = null;

            res = sb.toString();
        } catch (IOException e) {
            Log.e(true, TAG, "Could not get file content: " + file.getAbsolutePath(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(true, TAG, "Could not close input stream", e);
                }
            }

            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    Log.e(true, TAG, "Could not close input stream reader", e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(true, TAG, "Could not close buffered reader", e);
                }
            }
        }

        return res;
    }

}

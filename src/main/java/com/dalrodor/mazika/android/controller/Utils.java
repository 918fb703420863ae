/*
 * Java-serialization helpers save and load single objects in the app's private files directory,
 * keyed by file name such as the FILE_NAME_ constants. They report failure by returning false or
 * null rather than by throwing. delateDir removes files beneath a directory.
 */
package com.dalrodor.mazika.android.controller;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Utils {
    public static final String FILE_NAME_USER_PROFILE = "user-profile";
    public static final String FILE_NAME_USER_PLAYLISTS = "user-playlists";
    public static final String FILE_NAME_USER_AUTHENTICATED = "authenticated";

    /**
     * The whole object graph is written, so everything reachable must be Serializable; otherwise
     * writeObject throws and the result is false.
     */
    public static boolean saveObject(Object object, String fileName, Context context) {
        File file = new File(context.getFilesDir(), fileName);

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        boolean success = true;
        try {
            // open file stream
            try {
                fos = new FileOutputStream(file);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(object);
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (Exception e) {
                        // A failed close also counts as failure, because buffered data may not
                        // have reached the file.
                        success = false;
                        e.printStackTrace();
                    }
                }
                if (fos != null)
                    fos.close();

                // A failed write deletes the partial file, so loadObject never reads a truncated
                // stream from this path.
                if (!success) {
                    file.delete();
                }
            }
        } catch (Exception ex) {

        }
        return success;
    }

    /**
     * Returns null when the file is missing, unreadable or holds an unknown class, so callers must
     * null-check and cast.
     */
    public static Object loadObject(String fileName, Context context) {
        File file = new File(context.getFilesDir(), fileName);

        FileInputStream fis = null;
        ObjectInputStream ois = null;

        Object object = null;

        try {
            // open stream
            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                object = ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null)
                    fis.close();
                if (ois != null)
                    ois.close();
            }
        } catch (Exception ex) {

        }
        return object;
    }

    /**
     * Deletes every file at any depth below dir but leaves the directories themselves, dir
     * included; a non-directory argument does nothing.
     */
    public static void delateDir(File dir) {

        if(dir.isDirectory())
        {
            String[] children = dir.list();
            for(int i=0; i<children.length; i++)
            {
                File f = new File(dir, children[i]);
                if(f.isDirectory()){
                    delateDir(f);
                }else{
                    f.delete();
                }
            }

        }
    }
}

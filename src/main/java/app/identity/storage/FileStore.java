/*
 * Helpers for files in the app's private files directory: an existence check, a read of the whole
 * file into memory, and a write. Read and write both print any exception's stack trace, rethrow
 * it, and close the stream in finally.
 */
package app.identity.storage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStore {
    static boolean exists2(Context ctx, String fileName) {
        File file = new File(ctx.getFilesDir(), fileName);
        return file.exists();
    }

    static byte[] readFile(Context ctx, String fileName) throws IOException {
        byte[] byteArray;
        FileInputStream fis = null;
        try {
            fis = ctx.openFileInput(fileName);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int nRead;
            // Copies in 1 KB chunks until read returns -1; an empty file yields an empty array.
            while ((nRead = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, nRead);
            }

            byteArray = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // Only IOException can leave the try, so rethrowing the caught Exception fits the
            // throws clause.
            throw e;
        } finally {
            if (fis != null)
                fis.close();
        }

        return byteArray;
    }

    static void writeFile(Context ctx, String fileName, byte[] bytes) throws IOException {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing content of the file rather than appending.
            fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (fos != null)
                fos.close();
        }
    }
}

/*
 * Runs Google Drive file operations off the caller's thread. Each method submits a blocking Drive
 * request to one shared single-thread executor and returns a Play services Task, so requests run
 * one at a time in the order submitted. Files are created in and listed from the appDataFolder
 * space with a JSON mime type. An exception thrown inside a request, such as IOException from
 * execute, makes its Task fail with that exception.
 */
package app.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveRepository {
    /**
     * With one worker thread, a download queued after an update starts only when the update has
     * finished.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive drive;

    public DriveRepository(Drive drive) {
        this.drive = drive;
    }

    /**
     * Creates a JSON file in the app data folder and returns its file ID.
     */
    public Task<String> createFile(String name, String initialContent) {
        return Tasks.call(executor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList("appDataFolder"))
                    .setMimeType("application/json")
                    .setName(name)
                    .setCreatedTime(new DateTime(new Date()));

            File googleFile;
            // Null or empty content gives a metadata-only create, leaving the new file without
            // content.
            if (initialContent != null && !initialContent.isEmpty()) {
                ByteArrayContent contentStream = ByteArrayContent.fromString("application/json", initialContent);
                 googleFile = drive.files().create(metadata, contentStream).execute();
            } else {
                 googleFile = drive.files().create(metadata).execute();
            }
            // A null result is turned into an IOException, so the Task fails instead of failing
            // later on getId.
            if (googleFile == null) {
                throw new IOException("Null result when requesting file creation.");
            }
            return googleFile.getId();
        });
    }

    /**
     * Downloads the Drive file with the given ID to the specified local file.
     */
    public Task<java.io.File> downloadFile(final java.io.File targetFile, final String driveId) {
        return Tasks.call(executor, () -> {
            // try-with-resources closes the stream even when the download throws; the file at
            // targetFile is not removed, so it may hold partial content.
            try (FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                 drive.files().get(driveId).executeMediaAndDownloadTo(outputStream);
            }
            return targetFile;
        });
    }

    /**
     * Retrieve storage information for the user.
     */
    public Task<About> getAbout() {
        return Tasks.call(executor, () -> {
            // Restricting fields to storageQuota means the other About fields come back unset.
            About about = drive.about().get()
                    .setFields("storageQuota")
                    .execute();
            return about;
        });
    }

    /**
     * Lists the files in the app data folder.
     */
    public Task<FileList> listAppDataFiles() {
        return Tasks.call(executor, () -> drive.files().list().setSpaces("appDataFolder").execute());
    }

    /**
     *  This update the specified file with text content
     */
    public Task<String> updateFile( final String fileId, final String newFileName, final String content) {
        return Tasks.call(executor, () -> {
            File metadata = new File();
            // With a null or empty name the metadata carries no name, so Drive keeps the current
            // one.
            if (newFileName != null && !newFileName.isEmpty()) {
                metadata.setName(newFileName);
            }
            // Mimetype of file currently hardcoded
            ByteArrayContent contentStream = ByteArrayContent.fromString("application/json", content);
            // The content is always sent, so an empty string replaces the file content with
            // nothing.
            File googleFile = drive.files().update(fileId, metadata, contentStream).execute();
            return googleFile.getId();
        });
    }
}

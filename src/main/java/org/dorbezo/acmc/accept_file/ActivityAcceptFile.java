package org.dorbezo.acmc.accept_file;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.ActionClickListener;
import dialogs.ErrorCloseAction;
import dialogs.SuccessCloseAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.dorbezo.acmc.R;

import org.braretro.BaseActivity;

/**
 * This activity is responsible for handling file acceptance in the application.
 * It extends BaseActivity, overrides the onCreate method to customize the initial setup of the activity.
 */
public class ActivityAcceptFile extends BaseActivity {

    /**
     * Overrides the onCreate method of BaseActivity.
     * This method is called when the activity is starting. Here, the layout for the activity is set.
     * It also retrieves intent data and attempts to handle file copying operations, and updates UI accordingly.
     *
     * @param savedInstanceState The previously saved state of this activity, used for state restoration.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_file);

        Intent intent = getIntent();
        Uri data = intent.getData();

        // Without a data URI, nothing is copied and the error dialog is shown.
        if (data == null) {
            String errorTitle = getString(R.string.parsing_file_error);
            String errorDescription = getString(R.string.parsing_file_error_description);
            ErrorCloseAction action = new ErrorCloseAction(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(errorTitle)
                    .setMessage(errorDescription)
                    .setPositiveButton(android.R.string.yes, new ActionClickListener(action));
            builder.show();
        } else {

            // The success dialog appears only after the copy returns. Any exception from the copy
            // shows the same error dialog as a missing URI.
            try {
                copyUriToFile(data);
                String successTitle = getString(R.string.parsing_file_success);
                String successDescription = getString(R.string.parsing_file_success_description);
                SuccessCloseAction action = new SuccessCloseAction(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(successTitle)
                        .setMessage(successDescription)
                        .setPositiveButton(android.R.string.yes, new ActionClickListener(action));
                builder.show();
            } catch (Exception e){
                e.printStackTrace();
                String errorTitle = getString(R.string.parsing_file_error);
                String errorDescription = getString(R.string.parsing_file_error_description);
                ErrorCloseAction action = new ErrorCloseAction(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(errorTitle)
                        .setMessage(errorDescription)
                        .setPositiveButton(android.R.string.yes, new ActionClickListener(action));
                builder.show();
            }


        }
    }

    /**
     * Attempts to copy the file from the provided URI into the application's internal storage.
     * If the URI's last path segment is not null, that name is used for the file, else a default name from the resources is used.
     *
     * @param uri The Uri from which the file should be copied.
     * @throws IOException If an I/O error occurs while reading from the input stream or while writing to the file.
     */
    public final void copyUriToFile(Uri uri) throws IOException {
        InputStream inputStream;
        FileOutputStream outputStream;
        String filename;
        // The URI's last path segment is preferred as the file name. If it is null, the resource
        // default is used.
        if (uri.getLastPathSegment() != null){
            filename = uri.getLastPathSegment();
        } else {
            filename = getString(R.string.unknown_file_name);
        }
        // Keep only the name so the file cannot be written outside the files directory
        filename = new File(filename).getName();
        inputStream = getContentResolver().openInputStream(uri);
        // An existing file with the same name in the files directory is truncated and overwritten.
        outputStream = new FileOutputStream(new File(getFilesDir(), filename));

        // The data is copied in 1024-byte chunks. For example, a 2500-byte file takes reads of
        // 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];  // create a buffer for reading data
        int bytesRead;
        try {
            // read returns -1 at the end of the stream, which ends the loop.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);  // write data to the output stream
            }
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }

}

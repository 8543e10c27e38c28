/*
 * Handles the save/load button. It reads the typed name and the current directory from the
 * FileDialog and rejects an empty name with a message dialog. It then builds the full path, adding
 * ".xml" or ".csv" to match fileType, and checks access for the mode. Any error is shown as a
 * centred toast and the dialog stays open. If there is no error, the path goes to the dialog's
 * listener and the dialog is dismissed.
 */
package com.norvevan.hrmonitor.utils.filebrowser;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.export.ExportController;
import com.norvevan.hrmonitor.views.MessageDialog;

import java.io.File;

/**
 * Save/Load button click listener
 * if all is ok, call callback
 */
public class SaveLoadClickListener implements View.OnClickListener {

    private final DialogMode mode;
    private final FileDialog dialog;
    private final Context context;
    private final Integer fileType;

    public SaveLoadClickListener(DialogMode mode, FileDialog dialog, Context context, Integer fileType) {
        this.mode = mode;
        this.dialog = dialog;
        this.context = context;
        this.fileType = fileType;
    }

    /**
     * Only the empty string is rejected. A name made of spaces passes.
     */
    boolean validateFileName(String fileName) {
        boolean isValid = true;
        if (fileName.length() == 0) {
            MessageDialog informDialog = new MessageDialog(context);
            informDialog.setTitle(R.string.information);
            informDialog.setMessage(context.getResources().getString(R.string.empty_file_name));
            informDialog.setNeutralButton(context.getResources().getString(R.string.close), null);
            informDialog.show();
            isValid = false;
        }

        return isValid;

    }

    /**
     * call after save/load button choiced
     * @param v View
     */
    @Override
    public void onClick(View v) {
        String fileName = dialog.getFileName();

        if (validateFileName(fileName)) {
            String path = dialog.getCurrentDir().getAbsolutePath() + File.separator + fileName;
            // indexOf searches the whole path, so a folder name containing ".xml" also stops the
            // suffix. For example, "report" becomes ".../report.xml", while "a.xml" is left
            // unchanged.
            if (this.fileType == ExportController.XML && path.indexOf(".xml") == -1) {
                path += ".xml";
            } else if(this.fileType == ExportController.CSV && path.indexOf(".csv") == -1) {
                path += ".csv";
            }

            // 0 means no error. Any other value is the string resource for the toast.
            int errorMessageResource = 0;
            File file = new File(path);
            switch (this.mode) {
                case SAVE:
                    // Saving is allowed for a file that doesn't exist yet, or for an existing file
                    // that can be written.
                    if (!file.exists() || file.canWrite()) {
                    } else {
                        errorMessageResource = R.string.cannotSaveFileMessage;
                    }
                    break;
                // Loading needs an existing file that can be read.
                case LOAD:
                    if (!file.exists()) {
                        errorMessageResource = R.string.missingFile;
                        break;
                    } else if (file.canRead()) {
                    } else {
                        errorMessageResource = R.string.accessDenied;
                        break;
                    }
            }
            if (errorMessageResource != 0) {
                Toast toast = Toast.makeText(context, errorMessageResource, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // The listener is called before dismissal, so it runs while the dialog is still
                // showing.
                this.dialog.listener.onFileChosen(path);
                this.dialog.dismiss();
            }

        }
    }
};

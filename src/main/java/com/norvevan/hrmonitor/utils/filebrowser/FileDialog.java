/*
 * Shows a file-browser dialog that starts in external storage, or in the system root when external
 * storage can't be read, and lists the entries of the current directory. The user moves between
 * folders by tapping entries, can create folders in SAVE mode, and types a file name. The
 * constructor sets the layout first because every setup method finds its views in that layout. It
 * then fills the list and wires the buttons. currentDir is the shared state: navigation and folder
 * creation change it, and on confirm SaveLoadClickListener reads it through getCurrentDir together
 * with getFileName and the listener field.
 */
package com.norvevan.hrmonitor.utils.filebrowser;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.views.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileDialog {

    private static final String TAG = FileDialog.class.getSimpleName();
    private Context context;
    private Button saveLoadButton;
    private Button newFolderButton;
    private Button cancelButton;
    private File currentDir;
    private ListView fileList;
    private final Dialog dialog;
    final FileSelectListener listener;
    final int fileType;
    String defaultFileName;

    /**
     * The title is set once to the starting directory path. The name field is prefilled with
     * defaultFileName before setupFileList loads the first listing.
     */
    public FileDialog(Context context, DialogMode mode, FileSelectListener listener, String[] dummy, String defaultFileName, int fileType) {
        this.context = context;
        this.listener = listener;
        this.fileType = fileType;
        // An unreadable external storage root falls back to the system root so that the first
        // listing can still show something.
        File rootDirectory = Environment.getExternalStorageDirectory();
        if (rootDirectory.canRead()) {
            this.currentDir = rootDirectory;
        } else {
            this.currentDir = Environment.getRootDirectory();
        }
        this.dialog = new Dialog(context);
        this.dialog.setContentView(R.layout.file_dialog_main);
        this.dialog.setTitle(this.currentDir.getAbsolutePath());
        this.defaultFileName = defaultFileName;
        ((EditText) this.dialog.findViewById(R.id.fileName)).setText(this.defaultFileName);
        setupFileList();
        setupSaveLoadButton(mode);
        setupNewFolderButton(mode);
        setupCancelButton();
    }

    /**
     * Builds the full path from currentDir and the tapped entry's name. For a readable directory,
     * that directory becomes currentDir and the list reloads. A readable plain file is ignored. An
     * unreadable entry only shows an access-denied toast, and currentDir stays as it was.
     */
    private void openEntry(AdapterView<?> parent, int position) {
        String fileName = ((FileItem) parent.getItemAtPosition(position)).getName();
        String selectedItem = this.currentDir.getAbsolutePath() + File.separator + fileName;
        File selectedFile = new File(selectedItem);
        if (selectedFile.canRead()) {
            if (selectedFile.isDirectory()) {
                this.currentDir = selectedFile;
                loadDirectory(this.currentDir, "*.*");
            } else if (selectedFile.isFile()) {
            }
        } else {
            HrMonitorUtils.showToast(context.getResources().getString(R.string.accessDenied), Toast.LENGTH_LONG);
        }
    }

    /**
     * The listener gets this FileDialog itself, not a copy of its values, so it reads the name and
     * directory at click time, after any navigation.
     */
    private void setupSaveLoadButton(DialogMode mode) {
        this.saveLoadButton = (Button) this.dialog.findViewById(R.id.fileSaveLoad);
        switch (mode) {
            case SAVE:
                this.saveLoadButton.setText(R.string.save);
                break;
            case LOAD:
                this.saveLoadButton.setText(R.string.load);
                break;
        }
        this.saveLoadButton.setOnClickListener(new SaveLoadClickListener(mode, this, this.context, fileType));
    }

    /**
     * Builds the rows for a directory and replaces the list adapter. Codes are 0 for the "../"
     * entry, 1 for folders and 2 for files, and sorting puts them in that order, with names sorted
     * within each code. For example, a directory holding folder "Music" and file "a.csv" shows
     * "../", "Music", "a.csv". Every call in this class passes "*.*", so no entry is filtered out.
     */
    private void loadDirectory(File directory, String extension) {
        int type;
        ArrayList<FileItem> itemsList = new ArrayList<>();
        // A directory with no parent is the filesystem root, so it gets no "../" row.
        if (directory.getParent() != null) {
            itemsList.add(new FileItem("../", 0));
        }
        File[] files = directory.listFiles();
        // listFiles returns null when the directory can't be listed. The list then holds at most
        // the "../" row, which still lets the user go back up.
        if (files != null) {
            ArrayList<FileItem> filesList = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                File currentFile = files[i];
                if (FileMatcher.matches(currentFile, extension)) {
                    if (currentFile.isDirectory()) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                    filesList.add(new FileItem(files[i].getName(), type));
                }
            }
            itemsList.addAll(filesList);
            Collections.sort(itemsList);
        }
        if (this.fileList != null) {
            FileListAdapter adapter = new FileListAdapter(this.context, itemsList);
            this.fileList.setAdapter(adapter);
        }
    }

    /**
     * The folder button is shown and active only when saving. In LOAD mode it is hidden and gets
     * no listener.
     */
    private void setupNewFolderButton(DialogMode mode) {
        View.OnClickListener newFolderClickListener;
        this.newFolderButton = (Button) this.dialog.findViewById(R.id.newFolder);
        newFolderClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileDialog.this.showNewFolderDialog();
            }
        };
        switch (mode) {
            case SAVE:
                this.newFolderButton.setVisibility(View.VISIBLE);
                this.newFolderButton.setOnClickListener(newFolderClickListener);
                break;
            case LOAD:
                this.newFolderButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Every tap first resets the name field to defaultFileName, so a typed name is lost after
     * navigating.
     */
    private void setupFileList() {
        this.fileList = (ListView) this.dialog.findViewById(R.id.fileList);
        this.fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((EditText) FileDialog.this.dialog.findViewById(R.id.fileName)).setText(defaultFileName);
                // FileListAdapter uses the position as the id. Because "../" sorts first, id 0 is
                // the up entry whenever the directory has a parent.
                if (id == 0) {
                    String parentDirName = FileDialog.this.currentDir.getParent();
                    if (parentDirName != null) {
                        FileDialog.this.currentDir = new File(parentDirName);
                        FileDialog.this.loadDirectory(FileDialog.this.currentDir, "*.*");
                    } else {
                        // With no parent there is no "../" row, so position 0 is a real entry and
                        // is opened normally.
                        FileDialog.this.openEntry(parent, position);
                    }
                } else {
                    FileDialog.this.openEntry(parent, position);
                }
            }
        });
        loadDirectory(this.currentDir, "*.*");
    }

    /**
     * Creates a folder named by the user inside currentDir with a single mkdir. mkdir fails when
     * the name already exists, its parent is missing or access is denied. The result snackbar is
     * anchored to the save/load button, and the listing is reloaded in both cases so that a new
     * folder appears.
     */
    private void showNewFolderDialog() {
        final EditText input = new EditText(this.context);
        MessageDialog newFolderDialog = new MessageDialog(this.context);
        newFolderDialog.setTitle(R.string.newFolder);
        newFolderDialog.setMessage(R.string.newFolderDialogMessage);
        newFolderDialog.setView(input);
        newFolderDialog.setPositiveButton(R.string.createButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (new File(FileDialog.this.currentDir.getAbsolutePath() + File.separator + input.getText().toString()).mkdir()) {
                    HrMonitorUtils.showSnackbar(FileDialog.this.saveLoadButton, FileDialog.this.context.getResources().getString(R.string.folderCreationOk), Snackbar.LENGTH_LONG, FileDialog.this.context.getResources().getString(R.string.close));
                } else {
                    HrMonitorUtils.showSnackbar(FileDialog.this.saveLoadButton, FileDialog.this.context.getResources().getString(R.string.folderCreationError), Snackbar.LENGTH_LONG, FileDialog.this.context.getResources().getString(R.string.close));
                }
                FileDialog.this.loadDirectory(FileDialog.this.currentDir, "*.*");
            }
        });
        newFolderDialog.show();
    }

    /**
     * cancel closes the dialog without calling the FileSelectListener.
     */
    private void setupCancelButton() {
        this.cancelButton = (Button) this.dialog.findViewById(R.id.fileCancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileDialog.this.dialog.cancel();
            }
        });
    }

    /**
     * Reads the field's text at call time, so it returns whatever the user last typed.
     */
    public String getFileName() {
        return ((EditText) this.dialog.findViewById(R.id.fileName)).getText().toString();
    }

    public File getCurrentDir() {
        return this.currentDir;
    }

    public void show() {
        this.dialog.show();
    }

    public void dismiss() {
        this.dialog.dismiss();
    }
}

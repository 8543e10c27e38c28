/*
 * Receives the full path that FileDialog confirmed after its checks passed.
 */
package com.norvevan.hrmonitor.utils.filebrowser;

public interface FileSelectListener {
    void onFileChosen(String fileName);
}

package com.norvevan.hrmonitor.utils.filebrowser;

/**
 * Type of opened dialog: SAVE or LOAD file
 */

public enum DialogMode {
    SAVE, LOAD
}

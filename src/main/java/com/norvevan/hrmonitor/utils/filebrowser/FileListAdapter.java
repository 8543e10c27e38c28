/*
 * Adapts a list of FileItems to a ListView. Each row is a TextImageView that shows the item's name
 * and an icon chosen by its type code. getItemId returns the position itself, and FileDialog's
 * click handler relies on this to recognise the "../" row at id 0.
 */
package com.norvevan.hrmonitor.utils.filebrowser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.views.TextImageView;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    private final ArrayList<FileItem> items;
    private final Context context;

    public FileListAdapter(Context context, List<FileItem> listOfFiles) {
        // The list must really be an ArrayList, or the cast throws ClassCastException. The adapter
        // keeps the caller's list object and does not copy it.
        this.items = (ArrayList<FileItem>) listOfFiles;
        this.context = context;

    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItem listItem = this.items.get(position);
        // A new view is built on every call and convertView is not reused.
        TextImageView listItemView = new TextImageView(this.context);
        listItemView.setText(listItem.getName());
        // -1 is kept only for a type outside 0 to 2, and the FileItem constructor rejects such
        // types.
        int imgID = -1;
        switch (listItem.getType()) {
            case 0:
                imgID = R.drawable.up_folder;
                break;

            case 1:
                imgID = R.drawable.folder;
                break;

            case 2:
                imgID = R.drawable.file;
                break;
        }
        listItemView.setImageResource(imgID);
        return listItemView;
    }
}

/*
 * Shows the stored heart-rate records in a multi-select list that an asynchronous cursor loader
 * fills, and lets the user open, delete, comment on, export or e-mail the selected records. Loader
 * 0 starts in onActivityCreated, after the list and adapter exist. Each forced reload shows a
 * shared progress dialog, which swapData dismisses when the new cursor arrives. The selection is
 * kept both in the ListView and in the adapter's checked positions, and the contextual action mode
 * reads the adapter side to build id lists or Header objects. Export goes through
 * ExportController; it waits for the storage permission if needed and replays the stored request
 * once the permission is granted.
 */
package com.norvevan.hrmonitor.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.activities.HistoryActivity;
import com.norvevan.hrmonitor.activities.MainActivity;
import com.norvevan.hrmonitor.adapter.HistoryCursorAdapter;
import com.norvevan.hrmonitor.export.ExportController;
import com.norvevan.hrmonitor.storage.Header;
import com.norvevan.hrmonitor.storage.HeaderDao;
import com.norvevan.hrmonitor.storage.HeartRateSummary;
import com.norvevan.hrmonitor.storage.HeartRateSummaryDao;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.callbacks.Callback;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.utils.PermissionUtils;
import com.norvevan.hrmonitor.utils.TrackStatsCalculator;
import com.norvevan.hrmonitor.views.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for work with history
 */
public class SettingsFragment extends Fragment implements LoaderManager.LoaderCallbacks, Callback {
    //region Private properties
    private boolean sendByEmail;
    private ListView listView;
    /**
     * Scroll state of the list, saved in onSaveInstanceState and reapplied after setup or a
     * reload; onComplete sets it back to null once used, so later reloads keep the current
     * position.
     */
    Parcelable listState = null;
    private ExportController exporter;

    private HistoryCursorAdapter adapter;
    /**
     * columns and viewIds are parallel arrays: each cursor column is bound to the view id at the
     * same index, so both must keep the same length and order.
     */
    private String[] columns; //colums from database
    private int[] viewIds; //ids views for every column
    /**
     * Static because the static HistoryLoader has no fragment instance and reads the sort settings
     * directly; initAdapter sets them to date, descending.
     */
    private static String sortColumn = ""; //column than need fort sorting
    private static String sortOrder = ""; //sort order
    /**
     * Sum of count_rows over the rows gathered by getSelectedRecords; it is passed to the
     * exporter, quoted in the e-mail body and reset to 0 by sendEmail.
     */
    int totalRows = 0; //total rows count from selected items
    /**
     * Updated on every check change before the action mode is invalidated, so onPrepareActionMode
     * sees the current count.
     */
    int checkedCount = 0; //count of checked items in list

    /**
     * Static so that HistoryLoader.onForceLoad can reach it; it is created in onActivityCreated
     * and dismissed in swapData.
     */
    private static ProgressDialog progressDialog; //progress notification

    /**
     * Files attached to the last e-mail, kept so that onActivityResult can delete them once the
     * mail activity returns.
     */
    List<String> attachmentPaths;
    private HeaderDao repository;
    private MainActivity activity;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; every caller that ends the
     * selection checks it for null first.
     */
    ActionMode actionMode; //For manipulating subtoolbar

    /**
     * Export request held while the storage permission is asked for; -1 means nothing is pending.
     */
    private int pendingFormat = -1;
    private boolean pendingUseDialog = false;
    //endregion

    //region Listeners
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read as a cursor on the clicked row, and its _id column is the header id
            // of that record.
            Cursor item = (Cursor) adapter.getItem(position);
            long recordId = item.getLong(item.getColumnIndex("_id"));

            // Opens HistoryActivity for this one record, passing mode 1 and the header id in the
            // extras.
            Intent intent = new Intent(getActivity(), HistoryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 1);
            bundle.putLong("headerId", recordId);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 unchecks every row and 1 checks every row; position 2, the count label
            // that onItemCheckedStateChanged selects, matches no case and changes nothing.
            switch (position) {
                case 0:
                    setAllItemsChecked(false);
                    break;
                case 1:
                    setAllItemsChecked(true);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    //Listener for every selected line from list
    AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {
        // Spinner shown as the action view in the action bar, used to select all or none and to
        // show the checked count.
        Spinner spinner;
        ArrayAdapter<String> spinnerAdapter;
        List<String> spinnerLabels;
        // Summary being edited by the open comment dialog; it is shared with that dialog's save
        // callback and replaced each time a dialog opens.
        HeartRateSummary selectedComment;


        // Builds the three labels in a fixed order: unselect all, select all, then the count label
        // (for example "3 selected" for a count of 3); onItemSelected relies on this order.
        private void fillSpinnerLabels(int count) {
            spinnerLabels = new ArrayList<>();
            spinnerLabels.add(getResources().getString(R.string.not_select_all));
            spinnerLabels.add(getResources().getString(R.string.select_all));
            spinnerLabels.add(count + " " + getResources().getString(R.string.selected));
        }

        // The existing summary, if any, is loaded before the dialog appears, so the text field is
        // prefilled and the save button can update that same object.
        private void showCommentDialog(final long recordId) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View promptsView = inflater.inflate(R.layout.add_comment, null);
            MessageDialog builder = new MessageDialog(activity);
            builder.setView(promptsView);
            final EditText etComment = (EditText) promptsView.findViewById(R.id.etComment);

            final HeartRateSummaryDao summaryDao = new HeartRateSummaryDao();
            selectedComment = summaryDao.getSummaryByHeaderId(recordId);
            if (selectedComment != null) {
                etComment.setText(selectedComment.getComment());
            }
            builder
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.save),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    boolean saved = false;
                                    try {
                                        // If there is no summary yet, the track is loaded and its
                                        // summary saved; the summary is looked up again only
                                        // when its id is positive, otherwise nothing is saved.
                                        if (selectedComment == null) {
                                            TrackStatsCalculator calculator = new TrackStatsCalculator();
                                            calculator.loadTrack(recordId);
                                            if (calculator.saveSummary() > 0) {
                                                selectedComment = summaryDao.getSummaryByHeaderId(recordId);
                                            }
                                        }
                                        if (selectedComment != null) {
                                            selectedComment.setComment(etComment.getText().toString().trim());
                                            summaryDao.updateSummary(selectedComment);
                                            saved = true;
                                        }
                                    }
                                    catch (Exception ex) {
                                        // the error is reported below
                                    }
                                    finally {
                                        // A missing summary and any exception both leave saved
                                        // false, so one snackbar reports every failure; the action
                                        // mode is finished either way, which clears the selection.
                                        if (!saved) {
                                            HrMonitorUtils.showSnackbar(etComment, getResources().getString(R.string.error_save), Snackbar.LENGTH_SHORT, "");
                                        }
                                        if (actionMode != null) {
                                            actionMode.finish();
                                        }
                                    }
                                }
                            }
                    ).setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );

            // create alert dialog
            AlertDialog alertDialog = builder.create();
            // show it
            alertDialog.show();
        }

        //region Dialog export
        public void showExportFormatDialog() {
            Resources resources = getResources();
            CharSequence[] items = new CharSequence[]{ //dialog items
                    resources.getString(R.string.csv),
                    resources.getString(R.string.xml),
                    resources.getString(R.string.tcx)
            };

            final MessageDialog builder = new MessageDialog(getActivity());
            builder.setTitle(getResources().getString(R.string.select_format_file_export));
            // No item is preselected (-1); picking one starts the export at once and then closes
            // the dialog.
            builder.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Maps the list position to a format code: CSV is 11, XML is 10 and TCX is
                        // 13, the same codes that exportWithSavedFormat uses.
                        switch (item) {
                            case 0:
                                startExport(ExportController.CSV, true);
                                break;
                            case 1:
                                startExport(ExportController.XML, true);
                                break;
                            case 2:
                                startExport(ExportController.TCX, true);
                                break;
                        }
                        dialog.dismiss();
                    }
                }
            );
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            builder.show();
            // Runs as soon as the dialog is shown, before any item is picked, so this export path
            // clears the e-mail flag.
            setSendByEmail(false); //set export flow
        }

        //Start export with saved format
        public void exportWithSavedFormat() {
            // Maps the SEND_FILE_FORMAT preference to a format code; csv is the default, and any
            // unknown value also stays at CSV.
            int format = ExportController.CSV;
            String selectedFormat = AppPrefs.getString("SEND_FILE_FORMAT", "csv");
            if (selectedFormat.equals("csv")) {
                format = ExportController.CSV;
            }
            else if (selectedFormat.equals("xml")) {
                format = ExportController.XML;
            }
            else if (selectedFormat.equals("tcx")) {
                format = ExportController.TCX;
            }
            // Exports without the file dialog; the e-mail flag is set after startExport returns,
            // and sendEmail reads it to decide whether to mail the saved files.
            startExport(format, false);
            setSendByEmail(true);
        }
        //endregion

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    MessageDialog builder = new MessageDialog(getContext());
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle(getResources().getString(R.string.attention));
                    builder.setMessage(getResources().getString(R.string.delete_rows));

                    builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Collects the _id of every position whose checked value is true,
                            // walking the sparse array from its last entry to its first.
                            SparseBooleanArray checked = adapter.getCheckedPositions();
                            List<String> headerIds = new ArrayList<>();

                            for (int i = checked.size(); i-- > 0; ) {
                                if (checked.valueAt(i)) {
                                    Cursor data = (Cursor) adapter.getItem(checked.keyAt(i));
                                    headerIds.add(String.valueOf(data.getLong(data.getColumnIndex("_id"))));
                                }
                            }
                            String[] ids = headerIds.toArray(new String[headerIds.size()]);

                            // Deletes through the activity's record storage, then forces loader 0
                            // to query again; this shows the progress dialog until the new cursor
                            // arrives.
                            activity.recordStorage.deleteHeadersByIds(ids);
                            getLoaderManager().getLoader(0).forceLoad();

                            // Finishing the mode runs onDestroyActionMode, which clears the
                            // adapter's selection.
                            if (mode != null) {
                                mode.finish();
                            }
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.no), null);
                    builder.show();
                    break;
                case R.id.sendByEmail:
                    // Both mailing and exporting need a purchase; without one the buy dialog is
                    // shown instead.
                    if (AppPrefs.isPurchased()) {
                        exportWithSavedFormat();
                    }
                    else {
                        showBuyDialog();
                    }
                    break;
                case R.id.export:
                    if (AppPrefs.isPurchased()) {
                        showExportFormatDialog();
                    }
                    else {
                        showBuyDialog();
                    }
                    break;
                case R.id.add_comment:
                    // Opens one dialog per checked row; onPrepareActionMode disables this item
                    // when more than one row is checked, so in practice a single dialog appears.
                    SparseBooleanArray checked = adapter.getCheckedPositions();
                    for (int i = checked.size(); i-- > 0; ) {
                        if (checked.valueAt(i)) {
                            Cursor data = (Cursor) adapter.getItem(checked.keyAt(i));
                            showCommentDialog(data.getLong(data.getColumnIndex("_id")));
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }

        //When action mode is created
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Stored in the fragment field so that dialogs and sendEmail can finish the mode
            // later.
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.history_action, menu);

            // The spinner is the action view of the spCancelAll menu item; its labels start with a
            // count of 0.
            spinner = (Spinner) mode.getMenu().findItem(R.id.spCancelAll).getActionView();
            fillSpinnerLabels(0);
            spinner.setOnItemSelectedListener(itemSelectedListener);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Keeps the adapter's checked positions in step with the list, whose choices end
            // together with the mode.
            adapter.clearSelection();
            actionMode = null;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The count is stored before invalidate, so the onPrepareActionMode run that
            // invalidate triggers reads the new value.
            checkedCount = listView.getCheckedItemCount();
            actionMode.invalidate();
            fillSpinnerLabels(checkedCount);
            // getCount reports 2, so the dropdown lists only the unselect-all and select-all
            // labels, while setSelection(2) points at the third label, the count.
            spinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, spinnerLabels) {
                @Override
                public int getCount() {
                    return 2;
                }
            };
            spinner.setAdapter(spinnerAdapter);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setSelection(2);
            // Mirrors the change in the adapter's selection; delete, comment and export read that
            // selection through getCheckedPositions.
            adapter.toggleSelection(position);
        }

        //When action mode proceed
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem item = menu.findItem(R.id.add_comment);
            if (item != null) {
                // Comments are edited one record at a time, so the item is enabled only when zero
                // or one row is checked.
                if (checkedCount > 1) {
                    item.setEnabled(false);
                } else {
                    item.setEnabled(true);
                }
            }
            return false;
        }
    };
    //endregion

    //region Private voids
    private void startExport(int format, boolean useDialog) {
        // The request is stored before the permission check, so onRequestPermissionsResult can
        // replay it under request code 1339 if access must be granted first.
        pendingFormat = format;
        pendingUseDialog = useDialog;
        if (PermissionUtils.checkPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            exporter.setExportFormat(format);
            // getSelectedRecords also recomputes totalRows, so it has to run before setResultCode.
            exporter.setActivities(getSelectedRecords());
            exporter.setResultCode(totalRows);
            exporter.setUseFileDialog(useDialog);
            exporter.startExport();
        } else {
            PermissionUtils.requestPermission(this, 1339, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
    //endregion

    //region static class HistoryLoader extends CursorLoader
    /**
     * Loads history data from the database
     */
    static class HistoryLoader extends CursorLoader {
        HeaderDao repository;
        Activity activity;

        public HistoryLoader(Context context, HeaderDao dao) {
            super(context);
            repository = dao;
            activity = (Activity) context;
        }

        @Override
        public Cursor loadInBackground() {
            Cursor data = null;
            try {
                // When the is_recalculate_statistic preference is set, it is cleared first, then
                // every header's track is loaded and its summary saved before the list
                // query. Because the flag is cleared first, a failure partway through does not
                // repeat the pass on the next load.
                boolean recalculate = AppPrefs.getBoolean("is_recalculate_statistic", false);
                if (recalculate) {
                    AppPrefs.putBoolean("is_recalculate_statistic", false);
                    TrackStatsCalculator calculator = new TrackStatsCalculator();
                    List<Header> headers = repository.getAllHeaders();
                    if (headers != null) {
                        for (Header header : headers) {
                            calculator.loadTrack(header.getId());
                            calculator.saveSummary();
                        }
                    }
                }
                // Sorted by the static sortColumn and sortOrder; any exception is printed and a
                // null cursor is returned, which leaves the list empty.
                data = repository.queryHeadersWithSummary(sortColumn, sortOrder);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onForceLoad() {
            super.onForceLoad();

            // The progress dialog is a UI object, so it is shown on the UI thread, and only when
            // it is not already visible, for example after onCreateLoader has shown it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            });
        }
    }
    //endregion

    //region private voids
    /**
     * Select or unselect all items from list
     * @param value true-check, else - uncheck
     */
    private void setAllItemsChecked(boolean value) {
        // Both selection stores are cleared first. In modal choice mode each setItemChecked call
        // notifies multiChoiceListener, which toggles the adapter's selection, so the adapter ends
        // up matching the list.
        listView.clearChoices();
        adapter.clearSelection();
        int count = listView.getCount();
        for (int i = 0; i < count; i++) {
            listView.setItemChecked(i, value);
        }
    }

    //Init view and list fort work with
    private void setupList() {
        // The adapter must exist before it is attached; modal choice mode routes checks to
        // multiChoiceListener, while plain clicks open the record.
        initAdapter();
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(multiChoiceListener); //add listener
        listView.setOnItemClickListener(itemClickListener); //add listener for select record

        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }
    }

    //init adapter
    private void initAdapter() {
        // The four cursor columns bound to each row; the listeners also read _id as the header id.
        columns = new String[] {
                "_id",
                "date",
                "time",
                "count_rows"};

        viewIds = new int[] {
                R.id.tvId,
                R.id.tvDate,
                R.id.tvInterval,
                R.id.tvRowsCount
        };
        //default sorting
        sortColumn = "date";
        sortOrder = "desc";
        // Created without a cursor; swapData supplies one when the loader finishes.
        adapter = new HistoryCursorAdapter(getActivity(), R.layout.history_row, null, columns, viewIds, 0);
    }

    /**
     * get selected for export data
     * @return - list of selected rows
     */
    private List<Header> getSelectedRecords() {
        // Rebuilds the export list and totalRows from the adapter's checked positions; each Header
        // gets the row's id and date, with -1L as its third value.
        SparseBooleanArray checked = adapter.getCheckedPositions();
        List<Header> result = new ArrayList<>();
        totalRows = 0; //reset count rows
        for (int i = checked.size(); i-- > 0; ) {
            if (checked.valueAt(i)) {
                Cursor data = (Cursor) adapter.getItem(checked.keyAt(i));
                Header header = new Header(
                        data.getInt(data.getColumnIndex("_id")),
                        data.getLong(data.getColumnIndex("date")),
                        -1L
                );
                // For example, two checked records with 120 and 80 rows give a totalRows of 200.
                totalRows += data.getInt(data.getColumnIndex("count_rows"));
                result.add(header);
            }
        }
        return result;
    }
    //endregion

    private void showBuyDialog() {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(getResources().getString(R.string.advantages_export_version));
        dialog.setMessage(getResources().getString(R.string.export_buy_description));
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setPositiveButton(getResources().getString(R.string.buy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface buyDialog, int which) {
                openPurchase();
                if (buyDialog != null) {
                    buyDialog.dismiss();
                }
            }
        });
        // show returns the created AlertDialog; its message view is looked up after showing and
        // centred.
        AlertDialog buyDialog = dialog.show();
        TextView textView = (TextView) buyDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);

        buyDialog.show();
    }

    //Reload list and restore its position
    @Override
    public void onComplete() {
        try {
            // isAdded skips the reload when the fragment is no longer attached, since the loader
            // manager and list belong to an attached fragment.
            if (isAdded()) {
                getLoaderManager().getLoader(0).forceLoad();

                if (listState != null) {
                    listView.onRestoreInstanceState(listState);
                }
                // Cleared after one use, so later reloads keep the user's current scroll position.
                listState = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Set new data into adapter and refresh it
    public void swapData(Loader<Cursor> loader, Cursor data) {
        // The dialog is dismissed on the UI thread; the adapter receives the cursor through both
        // setCursor and swapCursor, and a null cursor from a failed load empties the list.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        adapter.setCursor(data);
        adapter.swapCursor(data);
    }

    /*****
     Getters and setters
     ****/
    public void setSendByEmail(boolean send) {
        sendByEmail = send;
    }

    public boolean getSendByEmail() {
        return  sendByEmail;
    }

    /**
     * Sends the exported files by e-mail if that flow was chosen
     */
    public void sendEmail() {
        // The action mode is ended first in every case, which clears the selection.
        if (actionMode != null) {
            actionMode.finish();
        }

        try {
            if (getSendByEmail()) {
                String title = getResources().getString(R.string.email_send_data_text);
                String rowCount = String.valueOf(totalRows);
                String rowsString = getResources().getString(R.string.records_small);
                attachmentPaths = exporter.getSavedFiles();

                // With totalRows 200, the body is the send-data text, a newline and tab, then
                // "200" followed by the records label.
                HrMonitorUtils.sendEmail(this,
                        "", "",
                        getResources().getString(R.string.email_send_data_subject),
                        title + "\n\t" + rowCount + " " + rowsString,
                        attachmentPaths
                );
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Runs whether or not mail was sent, so the next export starts with zero rows and no
            // saved files.
            totalRows = 0;
            exporter.setSavedFiles(new ArrayList<String>());
        }

    }

    public void openPurchase() {
        // Only a MainActivity host can start the purchase, and only while export is not yet
        // purchased.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (!AppPrefs.isPurchased()) {
                activity.handleExportAction(AppPrefs.PrefKey.EXPORT);
            }
        }
    }

    /*****
    Override methods
    ****/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be MainActivity; its recordStorage backs both the loader
        // and the deletes.
        activity = (MainActivity) getActivity();

        // Created before initLoader, because onCreateLoader shows it right away.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getResources().getString(R.string.load_data_title));
        progressDialog.setCancelable(false);

        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("listState");
        }
        // The adapter and listeners are set up before the loader starts, because onLoadFinished
        // hands the cursor to the adapter.
        setupList();
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After a result for request 1338, the attached files are deleted 15000 ms later;
            // failures are printed and otherwise ignored.
            case 1338:
                // remove the generated attachment files after a delay
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (attachmentPaths != null && attachmentPaths.size() > 0) {
                                for (String file : attachmentPaths) {
                                    new File(file).delete();
                                }
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 15000);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = new HeaderDao();

        // getActivity is available here because onCreate runs after the fragment is attached.
        exporter = new ExportController(getActivity());//need a getActivity
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown on the UI thread when loader 0 is first created; swapData dismisses it
                // once data arrives.
                progressDialog.show();
                progressDialog.setCancelable(false);
            }
        });
        // The loader queries through the activity's recordStorage.
        return new HistoryLoader(activity, activity.recordStorage);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.history_fragment, container, false);

        listView = (ListView) result.findViewById(R.id.lvHistory); //link to list
        // When the cursor has no rows, the list shows the empty-list text instead.
        listView.setEmptyView(result.findViewById(R.id.tvEmptyList)); //if list empty - show text

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        return  result;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapData(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's references to the old cursor when the loader resets, so the adapter
        // no longer reads it.
        adapter.setCursor(null);
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // Checking every row through the list also starts the action mode and fills the
                // adapter selection through multiChoiceListener.
                setAllItemsChecked(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1339:
                // Replays the stored request only when permission is granted; if it is denied, the
                // pending values stay as they are and nothing is exported.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    exporter.setExportFormat(pendingFormat);
                    exporter.setActivities(getSelectedRecords());
                    exporter.setResultCode(totalRows);
                    exporter.setUseFileDialog(pendingUseDialog);
                    exporter.startExport();
                    pendingFormat = -1;
                    pendingUseDialog = false;
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //save list state (position) after rotate view
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);
    }
}

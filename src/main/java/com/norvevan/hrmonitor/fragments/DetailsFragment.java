/*
 * Shows the comment stored in a track's HeartRateSummary and lets the user edit it through a
 * dialog. A caller hands in a summary or a track id through setComment, which resolves the summary
 * via HeartRateSummaryDao when needed and shows its text; the edit button opens showEditDialog,
 * whose save button writes the trimmed text back through saveComment. onCreate must run before
 * setComment, since it creates the DAO and caches the Resources, and the view from onCreateView is
 * needed for the text to appear.
 */
package com.norvevan.hrmonitor.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.storage.HeartRateSummary;
import com.norvevan.hrmonitor.storage.HeartRateSummaryDao;
import com.norvevan.hrmonitor.utils.TrackStatsCalculator;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.views.MessageDialog;

/**
 * Fragment for displaying user comment
 */

public class DetailsFragment extends Fragment {


    TextView commentView;
    FloatingActionButton editButton;
    HeartRateSummaryDao commentDao;
    Resources resources;
    /**
     * Summary being edited; while it is null, saving updates only the displayed text, not storage.
     */
    private HeartRateSummary summary;
    private long commentId = -1;
    /**
     * Cached copy of the shown text, used to prefill the edit dialog.
     */
    private String commentText = "";

    View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showEditDialog();
        }
    };

    private void showEditDialog() {
        MessageDialog builder = new MessageDialog(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_edit_layout, null);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(resources.getString(R.string.enter_comment));
        final AppCompatEditText editText = (AppCompatEditText) view.findViewById(R.id.etAlertDialog);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setText(commentText);
        // The Done key only hides the keyboard and consumes the action; it does not save, which
        // happens only through the positive button.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        builder.setView(view);
        builder.setNegativeButton(resources.getString(R.string.cancel), null);
        builder.setPositiveButton(resources.getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Success or error is decided by saveComment's result, and the message is
                        // anchored on commentView; the keyboard is hidden in both cases.
                        if (saveComment(editText.getText().toString().trim())) {
                            HrMonitorUtils.showSnackbar(commentView, resources.getString(R.string.save_comment_successfully),
                                    Snackbar.LENGTH_LONG, "");
                        } else {
                            HrMonitorUtils.showSnackbar(commentView, resources.getString(R.string.save_comment_error),
                                    Snackbar.LENGTH_LONG, "");
                        }
                        HrMonitorUtils.hideKeyboard(getActivity());
                    }
                });
        builder.show();
    }

    private void updateCommentText(String text) {
        commentText = text;
        commentView.setText(commentText);
    }

    /**
     * Returns true only when a summary is loaded and the DAO reports at least one updated row. The
     * finally block shows the new text even when the summary is null or the update throws, so the
     * view can hold text that was not stored while the caller reports the error.
     */
    private boolean saveComment(String text) {
        boolean summaryUpdated = false;
        try {
            if (summary != null) {
                summary.setComment(text);
                summaryUpdated = commentDao.updateSummary(summary) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            updateCommentText(text);
        }
        return summaryUpdated;
    }

    /**
     * When no summary is passed, it loads the track and queries the summary by header id only if
     * saveSummary stores it under a positive id; otherwise nothing is looked up and the shown
     * text stays as it was.
     */
    public void setComment(HeartRateSummary lastHeartRateSummary, long trackId) {
        try {
            if (lastHeartRateSummary == null) {
                TrackStatsCalculator trackStatsCalculator = new TrackStatsCalculator();
                trackStatsCalculator.loadTrack(trackId);
                if (trackStatsCalculator.saveSummary() > 0) {
                    lastHeartRateSummary = commentDao.getSummaryByHeaderId(trackId);
                }
            }
            if (lastHeartRateSummary != null) {
                updateCommentText(lastHeartRateSummary.getComment());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so summary and commentId always reflect this call,
            // including a null summary.
            summary = lastHeartRateSummary;
            commentId = trackId;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        commentDao = new HeartRateSummaryDao();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance, with summary and commentText, across configuration
        // changes, while the views are recreated each time this runs.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.comment_fragment, container, false);
        commentView = (TextView) view.findViewById(R.id.tvComment);
        commentView.setText(commentText);
        editButton = (FloatingActionButton) view.findViewById(R.id.fabEdit);
        editButton.setOnClickListener(editClickListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

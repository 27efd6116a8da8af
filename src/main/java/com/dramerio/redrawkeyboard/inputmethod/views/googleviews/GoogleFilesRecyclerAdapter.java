/*
 * Shows Drive files as a list of plain TextViews built in code. setFiles copies the given list
 * into the adapter's own list and redraws every row. Each bound row shows the file's name. A tap
 * sends the file's web view link to whichever AppendLinkListener is set at that moment.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.List;

/**
 * The Drive files of the Google page, one row per file name. A tap hands the file's link to the
 * AppendLinkListener.
 */
public class GoogleFilesRecyclerAdapter extends RecyclerView.Adapter<GoogleFilesRecyclerAdapter.FileHolder> {
    /**
     * The adapter's own copy, so later changes to the list passed to setFiles do not reach it.
     */
    private final List<File> mFiles = new ArrayList<>();
    private AppendLinkListener mAppendLinkListener;

    public void setAppendLinkListener(AppendLinkListener listener) {
        mAppendLinkListener = listener;
    }

    public void setFiles(List<File> files) {
        // Replaces rather than appends; an empty list clears the rows.
        mFiles.clear();
        mFiles.addAll(files);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final TextView view = new TextView(parent.getContext());
        // 12 dp in pixels, for example 36 px at density 3.
        final int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FileHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FileHolder holder, int position) {
        final File file = mFiles.get(position);
        holder.name.setText(file.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets the link;
                // with none set, the tap does nothing.
                if (mAppendLinkListener != null) {
                    mAppendLinkListener.appendText(file.getWebViewLink());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final TextView name;

        FileHolder(TextView view) {
            super(view);
            name = view;
        }
    }
}

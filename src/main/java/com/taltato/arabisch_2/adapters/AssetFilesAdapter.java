/*
 * Shows a list of AssetFile titles in a RecyclerView, one inflated row per entry, and turns taps
 * into position callbacks. The list is held by reference: setAssetFiles swaps it and redraws every
 * row, while getItemCount and onBindViewHolder read it directly, so the list must not be null when
 * the RecyclerView asks for it. Each row's view holder sends clicks on the share button, the
 * ringtone button and the rest of the row to three separate optional listeners. These listeners
 * get only the adapter position and look up the entry through getAssetFiles.
 */
package com.taltato.arabisch_2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.taltato.arabisch_2.R;
import com.taltato.arabisch_2.models.AssetFile;

import java.util.ArrayList;

public class AssetFilesAdapter extends RecyclerView.Adapter<AssetFilesAdapter.AssetFileViewHolder> {
    /**
     * Kept by reference, not copied; changes made to it outside setAssetFiles are not shown until
     * the adapter is notified.
     */
    private ArrayList<AssetFile> assetFiles;
    private OnItemClickListener onItemClickListener;
    private OnShareClickListener onShareClickListener;
    private OnSetRingtoneClickListener onSetRingtoneClickListener;

    public void setAssetFiles(ArrayList<AssetFile> assetFiles) {
        this.assetFiles = assetFiles;
        // Rebinds every row, since no finer change information is passed in.
        notifyDataSetChanged();
    }

    /**
     * Returns the same instance the adapter binds from, so a listener can turn a callback position
     * into its AssetFile.
     */
    public ArrayList<AssetFile> getAssetFiles() {
        return assetFiles;
    }

    public void setOnSetRingtoneClickListener(OnSetRingtoneClickListener onSetRingtoneClickListener) {
        this.onSetRingtoneClickListener = onSetRingtoneClickListener;
    }

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The list must be non-null by the time the RecyclerView first calls getItemCount.
     */
    public AssetFilesAdapter(ArrayList<AssetFile> assetFiles) {
        this.assetFiles = assetFiles;
    }

    @NonNull
    @Override
    public AssetFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AssetFileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.a_asset_file_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AssetFileViewHolder holder, int position) {
        // Only the title is bound here; the button listeners are attached once in the holder
        // constructor, so recycling a row needs no rewiring.
        holder.assetFileNameTextView.setText(assetFiles.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return assetFiles.size();
    }

    /**
     * Inner, not static, so it reads the adapter's listener fields at click time, and listeners
     * set after rows exist still take effect.
     */
    class AssetFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatTextView assetFileNameTextView;

        AssetFileViewHolder(@NonNull View itemView) {
            super(itemView);

            assetFileNameTextView = itemView.findViewById(R.id.asset_file_name_textView);
            AppCompatImageButton shareButton = itemView.findViewById(R.id.share_btn);
            AppCompatImageButton setRingtoneButton = itemView.findViewById(R.id.set_ringtone_btn);

            // One listener serves all three views; onClick tells them apart by view id.
            itemView.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            setRingtoneButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, not captured at bind, so it follows the row's
            // current place. RecyclerView gives NO_POSITION (-1) when the row is not laid out
            // against current data, and that value is passed through unchanged.
            if (view.getId() == R.id.share_btn) {
                if (onShareClickListener != null) onShareClickListener.onShareClick(getAdapterPosition());
            } else if (view.getId() == R.id.set_ringtone_btn) {
                if (onSetRingtoneClickListener != null)
                    onSetRingtoneClickListener.onSetRingtoneClick(getAdapterPosition());
            } else {
                // Reached for any click not on either button, that is, the row itself; when the
                // matching listener is null the click is dropped.
                if (onItemClickListener != null) onItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnShareClickListener {
        void onShareClick(int position);
    }

    public interface OnSetRingtoneClickListener {
        void onSetRingtoneClick(int position);
    }
}

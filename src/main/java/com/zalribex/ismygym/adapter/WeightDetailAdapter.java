/*
 * Shows the images of an ImagesWrapper in a RecyclerView, one _row_weight_image row per slot. A
 * subclass decides what a tap does: in edit mode onTakePhotoClicked receives the slot's ImageType,
 * and otherwise onSharePhotoClicked receives the drawable on screen. The wrapper is held by
 * reference, and getData returns the same object the rows are drawn from.
 */
package com.zalribex.ismygym.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalribex.ismygym.GlideApp;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.activities.WeightDetailActivity.ImagesWrapper;

/**
 * The four body photos and then the graphs of a weight record. In edit mode a tap on a body slot
 * asks for its photo; otherwise a tap shares the image shown.
 */
public abstract class WeightDetailAdapter extends RecyclerView.Adapter<WeightDetailAdapter.ImageViewHolder> {

    private Context context;
    private ImagesWrapper data;
    /**
     * Fixed at construction, with no setter, so switching between editing and sharing needs a new
     * adapter.
     */
    private boolean editMode;

    public WeightDetailAdapter(Context context, ImagesWrapper data, boolean editMode) {
        this.context = context;
        this.data = data;
        this.editMode = editMode;
    }

    protected abstract void onTakePhotoClicked(ImagesWrapper.ImageType imageType);

    protected abstract void onSharePhotoClicked(Drawable drawable);

    public ImagesWrapper getData() {
        return data;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout._row_weight_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {
        // A slot holds a drawable id, an image URL or a File (a photo just taken).
        Object image = data.getImage(position);
        // A drawable id goes straight to the ImageView. Every other kind of value is handed to
        // Glide, which loads URLs and files alike.
        if (image instanceof Integer) {
            holder.imageView.setImageResource((Integer) image);
        } else {
            GlideApp.with(context).load(image).into(holder.imageView);
        }

        // A new listener is set on each bind. It reads the holder's position when tapped instead
        // of capturing the bound position, which can be out of date after the list changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the holder's current place in the data, which can
                // differ from the position it was bound at.
                int pos = holder.getAdapterPosition();
                if (editMode) {
                    onTakePhotoClicked(ImagesWrapper.getImageTypeByPosition(pos));
                } else {
                    // Shares whatever drawable the ImageView holds at the moment of the tap, not
                    // the slot's source object.
                    onSharePhotoClicked(holder.imageView.getDrawable());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.getSize();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        ImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageWeight);
        }
    }
}

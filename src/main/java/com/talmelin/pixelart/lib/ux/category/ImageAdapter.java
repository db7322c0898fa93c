/*
 * Binds ImageItem cells: each cell shows either a drawable resource icon or a cached preview
 * scaled up to about 600 px, and shows a price badge while the item is not opened. Taps and long
 * presses are passed on to the ItemClickListener with the cell's adapter position; when no
 * listener is set, they are ignored.
 */
package com.talmelin.pixelart.lib.ux.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.dto.ImageItem;
import com.talmelin.pixelart.lib.dto.ItemClickListener;
import com.talmelin.pixelart.lib.llib.FileCache;

import java.io.IOException;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {
    /**
     * Starts out empty, so getItemCount is 0 until setImageItems is called.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private Context context;
    /**
     * Passed to readPreviewFromId for every preview, which picks the preview variant for all
     * cells.
     */
    private final boolean isColor;
    private Boolean isVip;

    public ImageAdapter(Context context, boolean isColor) {
        this.context = context;
        this.isColor = isColor;
    }

    public ArrayList<ImageItem> getImageItems() {
        return imageItems;
    }

    public void setImageItems(ArrayList<ImageItem> imageItems) {
        // Replaces the list reference without notifying, so the caller must call
        // notifyDataSetChanged afterwards.
        this.imageItems = imageItems;
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ImageItem imageItem = imageItems.get(position);
        // An icon resource takes precedence over a cached preview.
        if (imageItem.icoId != null) {
            viewHolder.image.setImageResource(imageItem.icoId);
        } else {
            setImageId(viewHolder.image, imageItem.imageId, isColor);
        }
        // The price badge shows only for items that are not opened, and it is hidden again when a
        // recycled cell is bound to an opened item.
        if (imageItem.isOpened()) {
            viewHolder.priceLayout.setVisibility(View.GONE);
        } else {
            viewHolder.priceLayout.setVisibility(View.VISIBLE);
            viewHolder.price.setText(String.valueOf(imageItem.price));
        }
    }

    @Override
    public int getItemCount() {
        return imageItems.size();
    }

    public void setVip(Boolean isVip) {
        this.isVip = isVip;
    }



    private void setImageId(ImageView image, String id, boolean isColor) {
        // A new cache object is created for each bind.
        FileCache fileCache = new FileCache(context);
        // A reused cell must not keep the last picture when this one cannot be read.
        image.setImageDrawable(null);
        try {
            Bitmap preview = fileCache.readPreviewFromId(id, isColor);
            // upscale small previews by an integer factor to about 600 px
            int scale = 1;
            // Integer division keeps pixels square. E.g. a 64 px preview gives scale = 9, so it is
            // drawn at 576 px. A width of 600 or more is left unscaled.
            if (preview.getWidth() < 600) scale = 600 / preview.getWidth();
            image.setImageBitmap(Bitmap.createScaledBitmap(preview, preview.getWidth() * scale, preview.getHeight() * scale, false));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Center crop fills the cell with the scaled bitmap.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ConstraintLayout priceLayout;
        TextView price;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            priceLayout = itemView.findViewById(R.id.price_layout);
            price = itemView.findViewById(R.id.price);

            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // Passes the current adapter position, not the one the cell was bound with, so
                    // the index matches the list at the moment of the tap.
                    itemClickListener.onItemClick(itemView, getAdapterPosition());

                }
            });

            itemView.setOnLongClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onLongClick(itemView, getAdapterPosition());
                }
                // Always returns true, so the long press is consumed whatever the listener
                // returns, even when no listener is set.
                return true;
            });
        }
    }
}

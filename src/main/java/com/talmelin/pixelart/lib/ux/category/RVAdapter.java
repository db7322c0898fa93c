/*
 * Binds a list of category Items into RecyclerView cells. getItemViewType marks items with x2 set
 * as type 1, which onCreateViewHolder inflates from the vip cell layout; other items use the plain
 * cell. onBindViewHolder fills title, image, vip badge and progress for both types, switching
 * between an opened look (completed/total) and a locked look (stars needed, closed overlay).
 * Clicks and long presses on a cell pass through the ViewHolder to the listener set with
 * setmClickListener, together with the cell's adapter position.
 */
package com.talmelin.pixelart.lib.ux.category;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.dto.Item;
import com.talmelin.pixelart.lib.dto.ItemClickListener;
import com.talmelin.pixelart.lib.llib.FileCache;
import com.joooonho.SelectableRoundedImageView;

import java.io.IOException;
import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.ViewHolder> {
    private List<Item> items;
    /**
     * Passed through to FileCache.readPreviewFromId for every cell.
     */
    private final boolean isColor;
    private ItemClickListener mClickListener;
    /**
     * Starts true and gates the badge of items whose vip is set; setVip changes it.
     */
    private Boolean isVip;
    /**
     * Context used for each FileCache created in setImageId.
     */
    private Context context;

    public RVAdapter(List<Item> items, Context context, boolean isColor) {
        this.items = items;
        this.context = context;
        this.isColor = isColor;
        this.isVip = true;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v;
        if (type == 1) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_category_vip, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_category, viewGroup, false);
        }
        return new ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        Item item = items.get(position);
        // A null x2 counts as false, so only a true value gives type 1.
        if (item.x2 != null && item.x2) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        Item item = items.get(pos);
        Resources res = holder.itemView.getResources();

        // The x2 branch repeats the title, image and vip logic but does not set the progress bar's
        // max and value or the new, update and new game markers.
        if (item.x2 != null && item.x2) {
            if (item.name != null) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(item.name);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            // A resource icon takes precedence over a cached preview; imageId is read only when
            // icoId is null.
            if (item.icoId != null) {
                holder.image.setImageResource(item.icoId);
            } else {
                setImageId(holder.image, item.imageId, isColor);
            }
            // The badge needs both item.vip true and isVip; a null item.vip hides it.
            if (item.vip != null && item.vip && isVip) {
                holder.vip.setVisibility(View.VISIBLE);
            } else {
                holder.vip.setVisibility(View.GONE);
            }
            // Opened: black title, active bar and completed/total text. Locked: grey title,
            // inactive bar, star icon with countStarToOpen as the text, and the closed overlay.
            if (item.isOpened) {
                holder.title.setTextColor(res.getColor(android.R.color.black));
                holder.progressBar.setProgressDrawable(res.getDrawable(R.drawable.progress_bar));

                holder.progressStar.setVisibility(View.GONE);

                holder.progressText.setText(item.countCompletedLevel + "/" + item.countTotalImages);
                holder.progressText.setTextColor(res.getColor(R.color.White));

                holder.closedLayout.setVisibility(View.GONE);
            } else {
                holder.title.setTextColor(res.getColor(R.color.gray3));
                holder.progressBar.setProgressDrawable(res.getDrawable(R.drawable.progress_bar_unactive));

                holder.progressStar.setVisibility(View.VISIBLE);

                holder.progressText.setText(String.valueOf(item.countStarToOpen));
                holder.progressText.setTextColor(res.getColor(R.color.gray3));

                holder.closedLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (item.name != null) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(item.name);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            if (item.icoId != null) {
                holder.image.setImageResource(item.icoId);
            } else {
                setImageId(holder.image, item.imageId, isColor);
            }
            if (item.vip != null && item.vip && isVip) {
                holder.vip.setVisibility(View.VISIBLE);
            } else {
                holder.vip.setVisibility(View.GONE);
            }
            if (item.isOpened) {
                holder.title.setTextColor(res.getColor(android.R.color.black));
                holder.progressBar.setProgressDrawable(res.getDrawable(R.drawable.progress_bar));

                // Example: 3 of 12 done sets max 12 and progress 3 and shows "3/12"; a locked cell
                // sets the bar to 0 of 100 so no progress from a reused cell remains.
                holder.progressBar.setMax(item.countTotalImages);
                holder.progressBar.setProgress(item.countCompletedLevel);

                holder.progressStar.setVisibility(View.GONE);

                holder.progressText.setText(item.countCompletedLevel + "/" + item.countTotalImages);
                holder.progressText.setTextColor(res.getColor(R.color.White));

                holder.closedLayout.setVisibility(View.GONE);
            } else {
                holder.title.setTextColor(res.getColor(R.color.gray3));
                holder.progressBar.setProgressDrawable(res.getDrawable(R.drawable.progress_bar_unactive));

                holder.progressStar.setVisibility(View.VISIBLE);

                holder.progressBar.setMax(100);
                holder.progressBar.setProgress(0);

                holder.progressText.setText(String.valueOf(item.countStarToOpen));
                holder.progressText.setTextColor(res.getColor(R.color.gray3));

                holder.closedLayout.setVisibility(View.VISIBLE);
            }
            // Each flag is applied both ways so a recycled cell does not keep markers from an
            // earlier item.
            holder._new.setVisibility(item._new ? View.VISIBLE : View.GONE);
            holder._upd.setVisibility(item._upd ? View.VISIBLE : View.GONE);
            holder._ngm.setVisibility(item._ngm ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the cell's views once per holder and sends clicks and long presses on the whole
     * cell to mClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView title;
        SelectableRoundedImageView image;
        ImageView vip;
        View _new;
        View _upd;
        View _ngm;
        ProgressBar progressBar;
        ConstraintLayout closedLayout;
        TextView progressText;
        ImageView progressStar;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            image = itemView.findViewById(R.id.item_image);
            vip = itemView.findViewById(R.id.item_vip);
            _new = itemView.findViewById(R.id.item_new);
            _upd = itemView.findViewById(R.id.item_update);
            _ngm = itemView.findViewById(R.id.item_new_game);
            progressBar = itemView.findViewById(R.id.progress_bar);
            closedLayout = itemView.findViewById(R.id.closed_layout);
            progressText = itemView.findViewById(R.id.progress_text);
            progressStar = itemView.findViewById(R.id.progress_star);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener the click is ignored; the position is read at click time, so it
            // follows later changes in the list.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns the listener's answer so it decides whether the long press is consumed;
            // without a listener, false lets it pass on.
            if (mClickListener != null) {
                return mClickListener.onLongClick(view, getAdapterPosition());
            }
            return false;
        }

    }

    public void setmClickListener(ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    /**
     * Affects only cells bound afterwards.
     */
    public void setVip(Boolean vip) {
        this.isVip = vip;
    }


    /**
     * Reads the preview, upscales it by a whole-number factor and shows it. Example: a 250px wide
     * preview gives 600/250 = 2 and becomes 500px wide, while anything 600px or wider keeps scale
     * 1. Filtering is off, so pixels are repeated as hard blocks.
     */
    public void setImageId(ImageView imageView, String imageId, boolean isColor) {
        FileCache fileCache = new FileCache(context);
        Bitmap b;
        // A reused cell must not keep the last picture when this one cannot be read.
        imageView.setImageDrawable(null);
        try {
            b = fileCache.readPreviewFromId(imageId, isColor);
            // Upscale small previews to at least about 600px wide
            int scale = 1;
            if (b.getWidth() < 600) {
                scale = 600 / b.getWidth();
            }
            b = Bitmap.createScaledBitmap(b, b.getWidth() * scale, b.getHeight() * scale, false);
            imageView.setImageBitmap(b);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // CENTER_CROP fills the cell and trims the overflow, and it is set even when no bitmap
        // loaded.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

}

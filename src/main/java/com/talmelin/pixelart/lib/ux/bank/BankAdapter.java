/*
 * RecyclerView adapter that shows store packs using the cell_bank layout. setItems replaces the
 * whole list; BankActivity calls it before attaching the adapter. Each row shows the pack's
 * background colour, image, reward icon chosen by type, count, name and price. Row taps go to a
 * ClickListener with the adapter position, which BankActivity uses to index getItems().
 */
package com.talmelin.pixelart.lib.ux.bank;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.dto.ClickListener;

import java.util.ArrayList;

public class BankAdapter extends RecyclerView.Adapter {

    /**
     * An inner class, so the click lambda reads the adapter's itemClickListener at tap time. A
     * listener set after holders exist still applies.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout root;
        ImageView image;
        TextView diamondCount;
        TextView name;
        TextView price;
        ImageView productIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            image = itemView.findViewById(R.id.diamonds);
            productIcon = itemView.findViewById(R.id.product_icon);
            diamondCount = itemView.findViewById(R.id.count_diamonds);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            // The whole row is clickable, not just one child view.
            itemView.setOnClickListener((v) -> {
                if (itemClickListener != null) itemClickListener.onClick(v, getAdapterPosition());
            });
        }

    }

    private ArrayList<BankItem> items = new ArrayList<>();
    private ClickListener itemClickListener;

    public void setItems(ArrayList<BankItem> items){
        // Stores the caller's list itself and does not call notifyDataSetChanged. Rows change only
        // when the list is next bound.
        this.items = items;
    }

    public ArrayList<BankItem> getItems() {
        return items;
    }

    public ClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_bank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
        ViewHolder holder = (ViewHolder) viewHolder;
        Resources resources = holder.itemView.getResources();
        BankItem item = items.get(position);
        // getBackgroundColor holds a colour resource id, resolved to an actual colour here.
        holder.root.setBackgroundColor(resources.getColor(item.getBackgroundColor()));
        holder.image.setImageResource(item.getImage());

        // The small icon follows the reward type: diamond, ticket or paint bucket.
        if(item.getRewardType() == BankItem.RewardType.diamond){
            holder.productIcon.setImageResource(R.drawable.ic_diamond2);
        }else if(item.getRewardType() == BankItem.RewardType.ticket){
            holder.productIcon.setImageResource(R.drawable.ic_ticket);
        }else if(item.getRewardType() == BankItem.RewardType.fill){
            holder.productIcon.setImageResource(R.drawable.ic_paint_bucket);
        }
        // Shows the pack's count for every reward type, despite the view's name; the piggy bank
        // shows half the diamonds at build time.
        holder.diamondCount.setText(String.valueOf(item.getCount()));
        holder.name.setText(item.getName());
        holder.price.setText(item.getPrice());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

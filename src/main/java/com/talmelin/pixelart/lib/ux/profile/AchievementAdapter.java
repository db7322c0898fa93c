/*
 * Shows a list of achievements as rows inflated from cell_achievement, one row per list index.
 * Each row's icon is at full opacity only when the achievement is completed, and is dimmed
 * otherwise. A "received" badge and a colored border mark achievements whose reward was collected.
 * Row taps go to an optional ClickListener together with the row's adapter position. The host
 * opens the detail panel from that listener.
 */
package com.talmelin.pixelart.lib.ux.profile;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.achievements.Achievement;
import com.talmelin.pixelart.lib.dto.ClickListener;

import java.util.ArrayList;

public class AchievementAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied; setAchievements swaps the list without notifying, so the
     * caller either sets it before attaching the adapter or notifies afterwards.
     */
    private ArrayList<Achievement> achievements = new ArrayList<>();
    private ClickListener clickListener;

    public ArrayList<Achievement> getAchievements() {
        return achievements;
    }

    public void setAchievements(ArrayList<Achievement> achievements) {
        this.achievements = achievements;
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_achievement, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Position indexes straight into the list, so getItemCount and this list must describe the
        // same data.
        Achievement a = achievements.get(i);
        Resources resources = holder.itemView.getResources();

        holder.icon.setImageResource(a.getIcon());
        // Completed achievements draw at alpha 1, unfinished ones at 0.3.
        if (a.isCompleted())
            holder.icon.setAlpha(1.f);
        else
            holder.icon.setAlpha(0.3f);

        // Both branches set visibility and tint, because recycled holders keep whatever the
        // previous row left on them.
        if (a.isReceived()){
            holder.received.setVisibility(View.VISIBLE);
            holder.border.setColorFilter(resources.getColor(R.color.colorWorkout));
        }
        else {
            holder.received.setVisibility(View.GONE);
            holder.border.setColorFilter(resources.getColor(R.color.gray2));
        }

    }

    @Override
    public int getItemCount() {
        return achievements.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView border;
        ConstraintLayout received;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            border = view.findViewById(R.id.border);
            received = view.findViewById(R.id.received);

            // The listener field is read at click time, so it can be set or replaced after holders
            // already exist; a null listener makes taps do nothing.
            itemView.setOnClickListener((v) -> {
                if (clickListener != null) {
                    clickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }
}

/*
 * Draws leaderboard rows from RatingCells by list position. The first three positions get gold,
 * silver and bronze medals with 5, 3 and 2 stars; every later row gets a gray round icon, its
 * 1-based rank and one star. A null name or a count of -1 shows skeleton images instead of text,
 * which is how placeholder cells render as loading rows. setCells replaces the list without
 * notifying, while setUserName updates one matching cell and its row.
 */
package com.talmelin.pixelart.lib.ux.rating;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.pixelart.lib.R;

import java.util.ArrayList;

public class RatingAdapter extends RecyclerView.Adapter {

    private ArrayList<RatingCell> cells = new ArrayList<>();

    /**
     * Indexed by position; its length sets how many top rows get medals.
     */
    public static int[] topLeaderIcons = new int[]{R.drawable.ic_gold_medal, R.drawable.ic_silver_medal, R.drawable.ic_bronze_medal};
    /**
     * Parallel to topLeaderIcons; each value must stay within the five star slots.
     */
    public static int[] topLeaderStarCount = new int[]{5, 3, 2};

    public RatingAdapter(ArrayList<RatingCell> cells) {
        this.cells = cells;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_rating, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        RatingCell cell = cells.get(i);
        Resources resources = holder.starImage.getResources();

        // top places show a medal instead of a number
        if (i < topLeaderIcons.length){
            holder.number.setText("");
            // A transparent filter clears the gray tint a recycled non-top row may carry.
            holder.starImage.setColorFilter(resources.getColor(android.R.color.transparent));
            holder.starImage.setImageResource(topLeaderIcons[i]);
            setVisibleStars(holder, topLeaderStarCount[i]);
        }
        else {
            holder.starImage.setColorFilter(resources.getColor(R.color.gray3));
            holder.starImage.setImageResource(R.drawable.ic_round);
            // Ranks are 1-based, so position 3 shows "4".
            holder.number.setText(String.valueOf(i+1));
            setVisibleStars(holder, 1);
        }

        // A null name marks a placeholder cell and shows the name skeleton.
        if (cell.getPlayerName() != null) {
            holder.name.setText(cell.getPlayerName());
            holder.namePlayerSkeleton.setVisibility(View.GONE);
        }
        else {
            holder.name.setText("");
            holder.namePlayerSkeleton.setVisibility(View.VISIBLE);
        }

        // -1 is the "no count yet" value and shows the star skeleton.
        if (cell.getCount() != -1) {
            holder.starCount.setText(String.valueOf(cell.getCount()));
            holder.starPlayerSkeleton.setVisibility(View.GONE);
        }
        else {
            holder.starCount.setText("");
            holder.starPlayerSkeleton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView number;
        TextView name;
        TextView starCount;

        ImageView namePlayerSkeleton;
        ImageView starPlayerSkeleton;

        ImageView starImage;
        /**
         * Five slots; setVisibleStars indexes up to count-1, so count must be 0 to 5.
         */
        ImageView[] stars = new ImageView[5];


        public ViewHolder(View view) {
            super(view);
            number = view.findViewById(R.id.number_player);
            name = view.findViewById(R.id.name_player);
            starCount = view.findViewById(R.id.stars_player);
            starImage = view.findViewById(R.id.star_image);

            namePlayerSkeleton = view.findViewById(R.id.player_name_skeleton);
            starPlayerSkeleton = view.findViewById(R.id.player_star_skeleton);

            stars[0] = view.findViewById(R.id.star_1);
            stars[1] = view.findViewById(R.id.star_2);
            stars[2] = view.findViewById(R.id.star_3);
            stars[3] = view.findViewById(R.id.star_4);
            stars[4] = view.findViewById(R.id.star_5);
        }
    }

    /**
     * Hides all five stars and resets their image, then shows the first count, so a recycled row
     * never keeps extra stars.
     */
    private void setVisibleStars(ViewHolder holder, int count){
        for (int i = 0; i < holder.stars.length; i++) {
            holder.stars[i].setImageResource(R.drawable.ic_rating_star);
            holder.stars[i].setVisibility(View.GONE);
        }
        for (int i = 0; i < count; i++) {
            holder.stars[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Searches linearly by user id, renames only the first match and redraws its row; with no
     * match nothing changes.
     */
    public void setUserName(String id, String name){
        for (int j = 0; j < cells.size(); j++) {
            RatingCell c = cells.get(j);
            if (c.getUserId().equals(id)) {
                c.setPlayerName(name);
                notifyItemChanged(j);
                break;
            }
        }
    }

    /**
     * Does not notify; RatingActivity calls notifyDataSetChanged after setting.
     */
    public void setCells(ArrayList<RatingCell> cells) {
        this.cells = cells;
    }
}

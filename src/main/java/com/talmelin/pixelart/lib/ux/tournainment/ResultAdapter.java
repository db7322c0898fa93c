/*
 * Binds a list of RatingCell entries to leaderboard rows, where list position is the rank. The
 * first three positions show medal icons from topLeaderIcons, and later ones show a gray round
 * icon with the 1-based rank. A name or time that is still missing is drawn as a skeleton
 * placeholder. setUserName fills in names that arrive later and refreshes only the changed row.
 */
package com.talmelin.pixelart.lib.ux.tournainment;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.ux.rating.RatingCell;

import java.util.ArrayList;

public class ResultAdapter extends RecyclerView.Adapter {
    private ArrayList<RatingCell> cells = new ArrayList<>();
    /**
     * Holds the row views and is also reused outside the adapter to fill a single result row that
     * has the same layout ids.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView number;
        TextView name;
        ImageView starImage;
        TextView starCount;
        ImageView namePlayerSkeleton;
        ImageView starPlayerSkeleton;

        public ViewHolder(View view) {
            super(view);
            number = view.findViewById(R.id.number_player);
            name = view.findViewById(R.id.name_player);
            starCount = view.findViewById(R.id.stars_player);
            starImage = view.findViewById(R.id.star_image);
            namePlayerSkeleton = view.findViewById(R.id.player_name_skeleton);
            starPlayerSkeleton = view.findViewById(R.id.player_star_skeleton);
        }
    }

    public ResultAdapter(ArrayList<RatingCell> cells) {
        this.cells = cells;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_tournainment_result, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        RatingCell cell = cells.get(position);
        Resources resources = viewHolder.starImage.getResources();
        // Both branches set the tint, icon and number because holders are recycled and would
        // otherwise keep another row's state; position 2 gets the bronze medal, and position 3
        // shows "4".
        if(position < topLeaderIcons.length) {
            viewHolder.number.setText("");
            viewHolder.starImage.setColorFilter(resources.getColor(android.R.color.transparent));
            viewHolder.starImage.setImageResource(topLeaderIcons[position]);

        } else  {
            viewHolder.starImage.setColorFilter(resources.getColor(R.color.gray3));
            viewHolder.starImage.setImageResource(R.drawable.ic_round);
            viewHolder.number.setText(String.valueOf(position+1));
        }

        if(cell.getPlayerName() != null) {
            viewHolder.name.setText(cell.getPlayerName());
            viewHolder.namePlayerSkeleton.setVisibility(View.GONE);
        } else {
            viewHolder.name.setText("");
            viewHolder.namePlayerSkeleton.setVisibility(View.VISIBLE);
        }

        // A count of -1 marks a time that is not yet known.
        if(cell.getCount() != -1) {
            viewHolder.starCount.setText(getFormattedTime(cell.getCount()));
            viewHolder.starPlayerSkeleton.setVisibility(View.GONE);
        } else {
            viewHolder.starCount.setText("");
            viewHolder.starPlayerSkeleton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits seconds into minutes and zero-padded seconds: 125 gives min 2, sec 5 and "2:05", and
     * 59 gives "0:59".
     */
    public static String getFormattedTime(int timeInSec){
        int min = timeInSec/60;
        int sec = (timeInSec - min*60);
        return min + ":" + (sec < 10 ? "0" + sec : String.valueOf(sec));
    }

    /**
     * Only the first cell with a matching user id is renamed; an unknown id changes nothing and
     * triggers no refresh.
     */
    public void setUserName(String userId, String playerName){
        for(int i = 0; i < cells.size(); i++){
            RatingCell cell = cells.get(i);
            if(cell.getUserId().equals(userId)){
                cell.setPlayerName(playerName);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must trigger a refresh.
     */
    public void setCells(ArrayList<RatingCell> cells) {
        this.cells = cells;
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    /**
     * Its length, three, sets how many top ranks get a medal instead of a number, both here and in
     * the user's own row.
     */
    public static int[] topLeaderIcons = {
            R.drawable.ic_gold_medal,
            R.drawable.ic_silver_medal,
            R.drawable.ic_bronze_medal,
    };
}

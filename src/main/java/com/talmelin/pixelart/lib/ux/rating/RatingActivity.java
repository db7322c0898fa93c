/*
 * Leaderboard screen. It first fills the list with six placeholder rows, then loads the user list
 * once through UserListLoader. The users are sorted by star count from highest to lowest, mapped
 * to RatingCells (id, name, stars), and swapped into the adapter already attached to the
 * RecyclerView. initInterface must run before loadUserList, because the load callback takes the
 * adapter back from the RecyclerView and casts it.
 */
package com.talmelin.pixelart.lib.ux.rating;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.auth.User;
import com.talmelin.pixelart.lib.data_source.loader.FirebaseLoader;
import com.talmelin.pixelart.lib.data_source.loader.UserListLoader;

import java.util.ArrayList;

public class RatingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        initInterface();
        loadUserList();
    }

    private void initInterface() {
        initBackButton();
        initRatingList();
    }

    private void initBackButton() {
        ConstraintLayout backButton = findViewById(R.id.back);
        backButton.setOnClickListener(view -> finish());
    }

    private void initRatingList() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        // Placeholder cells fill the rows until the load completes.
        RatingAdapter adapter = new RatingAdapter(getSkeletonList());
        recyclerView.setAdapter(adapter);
    }

    private void loadUserList() {
        UserListLoader loader = new UserListLoader();
        loader.startOnce(new FirebaseLoader.OnLoadListener<ArrayList<User>>() {
            @Override
            public void onLoadComplete(ArrayList<User> users) {
                // The sorted copy replaces the loaded list; rank follows list order.
                users = selectionSort(users);

                ArrayList<RatingCell> cells = new ArrayList<>();
                for (User u : users) {
                    RatingCell c = new RatingCell();
                    c.setUserId(u.getId());
                    c.setPlayerName(u.getName());
                    c.setCount(u.getStarCount());
                    cells.add(c);
                }

                RecyclerView recyclerView = findViewById(R.id.recyclerView);
                // The adapter attached in initRatingList is fetched again rather than kept in a
                // field.
                RatingAdapter adapter = (RatingAdapter) recyclerView.getAdapter();

                adapter.setCells(cells);
                // Full refresh, since the row count changes from the six placeholders.
                adapter.notifyDataSetChanged();
            }
        });
    }

    //Selection Sort
    private ArrayList<User> selectionSort(ArrayList<User> arrayList) {
        // Works on a copy. For each i it scans every j and swaps whenever a[j] < a[i], which
        // leaves the list in descending order: [3,1,2] becomes [1,3,2], then [3,1,2], then
        // [3,2,1]. Swapped entries are new User objects built from the originals.
        ArrayList<User> array = new ArrayList<>(arrayList);
        for (int i = 0; i < array.size(); i++) {
            int max = array.get(i).getStarCount();
            for (int j = 0; j < array.size(); j++) {
                int currentItem = array.get(j).getStarCount();
                if (currentItem < max) {
                    max = currentItem;
                    User oldItem = new User(array.get(j));
                    User newItem = new User(array.get(i));
                    array.set(j, newItem);
                    array.set(i, oldItem);
                }
            }
        }
        return array;
    }

    /**
     * Six empty cells, shown as loading rows.
     */
    private ArrayList<RatingCell> getSkeletonList(){
        ArrayList<RatingCell> list = new ArrayList<>();
        list.add(new RatingCell());
        list.add(new RatingCell());
        list.add(new RatingCell());
        list.add(new RatingCell());
        list.add(new RatingCell());
        list.add(new RatingCell());

        return list;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

/*
 * Runs the tournament screen: the user's ticket, diamond and fill balances, a leaderboard of
 * finish times, the user's own row, and a start button whose action depends on the tournament
 * state. TournainmentManager, started in onStart, reports back through the listener callbacks,
 * which store state in the ViewModel; its results and prize observers rebuild the list, the button
 * and the balances. An entry goes through a promo fragment and then startTournainment, which
 * charges a ticket or diamonds and opens TournainmentColorActivity. A completed run returns here
 * and shows TournainmentEndFragment, and the inner ViewHolder does all view setup by reading the
 * ViewModel directly.
 */
package com.talmelin.pixelart.lib.ux.tournainment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.pixelart.lib.App;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.auth.User;
import com.talmelin.pixelart.lib.tournainment.Prize;
import com.talmelin.pixelart.lib.tournainment.Result;
import com.talmelin.pixelart.lib.tournainment.TournainmentListener;
import com.talmelin.pixelart.lib.tournainment.TournainmentManager;
import com.talmelin.pixelart.lib.ux.bank.BankActivity;
import com.talmelin.pixelart.lib.ux.rating.RatingCell;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class TournainmentActivity extends AppCompatActivity implements TournainmentListener {

    /**
     * Request codes that tell onActivityResult whether a result came from the coloring screen or
     * from the promo flow.
     */
    private int TOURNAINMENT_COLOR_ACTIVITY = 1123;
    private int REQUEST_PROMO = 1023;

    private ViewHolder viewHolder;
    private TournainmentManager tournainmentManager;
    private ViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournainment);
        // The order matters: initInterface reads the ViewModel's prize and in-play values, so the
        // manager and ViewModel are created before it, and observers are attached last.
        initViewHolder(findViewById(R.id.root));
        initTournainmentManager();
        initViewModel();
        viewHolder.initInterface();
        bindViewModel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The progress overlay stays up until onPrizeLoaded hides it, and this step runs again
        // each time the screen returns to the foreground.
        viewHolder.showProgress();
        tournainmentManager.start();
    }

    private void initTournainmentManager() {
        // The manager is tied to the signed-in user's id and reports to this activity.
        tournainmentManager = new TournainmentManager(AuthManager.getUser().getId(), this);
    }

    private void initViewHolder(View root) {
        viewHolder = new ViewHolder(root);
    }

    private void initViewModel() {
        viewModel = new ViewModel();
    }

    private void bindViewModel(){
        // Each results change builds a fresh adapter from the stored results.
        viewModel.getResults().observe(this, new Observer<ArrayList<Result>>() {
            @Override
            public void onChanged(ArrayList<Result> results) {
                viewHolder.initResultList();
            }
        });

        // A prize change switches the start button's mode and redraws the balances, which
        // giveUserPrize depends on after a payout.
        viewModel.getPrize().observe(this, new Observer<Prize>() {
            @Override
            public void onChanged(Prize prize) {
                viewHolder.initTournainmentButton();
                viewHolder.initBalanceLayout();
            }
        });
    }

    @Override
    public void onTournainmentStateLoaded(boolean isInPlay) {
        viewModel.setIsTournainmentInProcess(isInPlay);
    }

    @Override
    public void onTournainmentImagesLoaded(ArrayList<String> tournainmentImages) {
        // The list is copied into a shared static list that startTournainment consumes from the
        // front, one image per entry.
        App.tournainmentImages = new ArrayList<>(tournainmentImages);
    }

    @Override
    public void onResultLoaded(ArrayList<Result> results) {
        viewModel.setResults(results);
        // The user's own row is refreshed directly here, not through an observer.
        viewHolder.initUserResultCell();
    }

    @Override
    public void onPrizeLoaded(Prize prize) {
        Log.v("lol", "onPrizeLoaded");
        Log.v("lol", "prize == null" + (prize == null));

        // Loading the prize is treated as the end of loading, so the overlay is hidden here even
        // when prize is null.
        viewModel.setPrize(prize);
        viewHolder.hideProgress();
    }

    @Override
    public void onUserNameLoaded(String userId, String name) {
        // Names can arrive before the list exists; with no adapter yet, the name is dropped.
        if(viewHolder == null) return;
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        ResultAdapter adapter = (ResultAdapter) recyclerView.getAdapter();
        if(adapter == null) return;
        adapter.setUserName(userId, name);
    }

    /**
     * Pays with a ticket if one is held, otherwise with 100 diamonds. For example, 0 tickets and
     * 150 diamonds leaves 50 diamonds; under 100 shows a toast. With no image left, nothing is paid.
     */
    private void startTournainment(){
        // Only the ticket and diamond branches set this, so an image is taken and the coloring
        // screen opened only after a payment.
        boolean canStartTournainment = false;
        User user = AuthManager.getUser();
        if(App.tournainmentImages.size() == 0) {
            Toast.makeText(this, R.string.tournaiment_activity_toast_2, Toast.LENGTH_SHORT).show();

        } else if(user.getTicketCount() > 0) {
            canStartTournainment = true;
            user.addTicket(-1);
            user.saveTicketCountToDatabase();

        } else if (user.getDiamondCount() < 100) {
            Toast.makeText(this, R.string.tournaiment_activity_toast_1, Toast.LENGTH_SHORT).show();
        } else {
            canStartTournainment = true;
            user.addDiamond(-100);
            user.saveDiamondCountToDatabase();
        }

        if (canStartTournainment) {
            // Removing the first image means each paid entry gets the next image in the list.
            String imageUrl = App.tournainmentImages.get(0);
            App.tournainmentImages.remove(0);

            Intent intent = new Intent(this, TournainmentColorActivity.class);
            intent.putExtra(TournainmentColorActivity.EX_COLOR_IMAGE_ID, imageUrl);
            intent.putExtra(TournainmentColorActivity.EX_COLOR_IMAGE_NAME, "Tournainment Image");
            intent.putExtra("isFirst", true);
            startActivityForResult(intent, TOURNAINMENT_COLOR_ACTIVITY);
        }
    }

    /**
     * Pays out the pending prize: it adds diamonds, tickets, fill and one victory to the user and
     * saves each counter. It then clears the prize in the ViewModel so the button leaves the
     * reward state, and deletes the record under Tournainment/Prizes/<user id> in Firebase
     * Realtime Database. Without a prize, it only shows a toast.
     */
    private void giveUserPrize(){
        Prize prize = viewModel.getPrize().getValue();
        User user = AuthManager.getUser();
        if(prize != null){

            user.addDiamond(prize.getDiamond());
            user.addTicket(prize.getTicket());
            user.addTournainmentVictory(1);
            user.addFill(prize.getFill());

            user.saveDiamondCountToDatabase();
            user.saveTicketCountToDatabase();
            user.saveTournainmentVictoryCount();
            user.saveFillCount();

            viewModel.setPrize(null);
            FirebaseDatabase.getInstance().getReference("Tournainment").child("Prizes").child(user.getId()).removeValue();

        } else {
            Toast.makeText(this, R.string.tournaiment_activity_toast_3, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onBackPressed() {
        // While the promo is showing, back runs the REQUEST_PROMO branch as if the bank had
        // returned, which attempts startTournainment and its payment, and then removes the promo.
        if(viewHolder.tournainmentPromoFragment != null && viewHolder.tournainmentPromoFragment.isVisible()){
            onActivityResult(REQUEST_PROMO, 0, null);
            getSupportFragmentManager().beginTransaction().remove(viewHolder.tournainmentPromoFragment).commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for REQUEST_PROMO proceeds to startTournainment, whatever the resultCode.
        if(requestCode == REQUEST_PROMO){
            startTournainment();

        } else if (requestCode == TOURNAINMENT_COLOR_ACTIVITY && data != null && data.getBooleanExtra("isCompleted", false)) {
            // Reached only when the coloring screen returned isCompleted true; the end fragment
            // goes on the back stack so that back closes it.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            TournainmentEndFragment tournainmentEndFragment = new TournainmentEndFragment();
            fragmentTransaction.addToBackStack("TournainmentEndFragment");
            fragmentTransaction.add(R.id.frame_layout, tournainmentEndFragment).commit();
        }
    }

    /**
     * Non-static inner class that uses the activity's findViewById, fragment manager and viewModel
     * directly.
     */
    class ViewHolder {
        View root;
        public ViewHolder(View root) {
            this.root = root;
        }
        /**
         * Set when the start button opens the promo; onBackPressed checks it to decide whether
         * back should close the promo.
         */
        public TournainmentPromoFragment tournainmentPromoFragment;

        /**
         * Called once from onCreate before the observers exist, so it draws the initial state;
         * later updates come from the observers and callbacks.
         */
        private void initInterface(){
            initBalanceLayout();
            initBackButton();
            initHelpButton();
            initTournainmentButton();
            initUserResultCell();
        }
        private void initBackButton(){
            ConstraintLayout back = findViewById(R.id.back);
            back.setOnClickListener((view)->{finish();});
        }

        private void initHelpButton(){
            ConstraintLayout help = findViewById(R.id.help);
            help.setOnClickListener((view)->{
                TournainmentInstructionFragment tournainmentInstructionFragment = new TournainmentInstructionFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack("InstructionFragment");
                fragmentTransaction.add(R.id.frame_layout, tournainmentInstructionFragment).commit();
            });
        }

        /**
         * The states are checked in this order. A pending prize shows "Get reward" and pays it
         * out. Otherwise, if no tournament is running, the button only shows a toast. Otherwise it
         * opens the promo fragment with the entry price visible. A pending prize therefore wins
         * even while a tournament is running.
         */
        private void initTournainmentButton(){

            Prize prize = viewModel.getPrize().getValue();
            boolean isTournainmentInProgress = viewModel.getIsTournainmentInProcess().getValue();

            TextView startTextButton = root.findViewById(R.id.start_text_button);
            LinearLayout tournainmentPriceLayout = root.findViewById(R.id.tournainment_price);
            ConstraintLayout startButton = root.findViewById(R.id.start_button);

            if(prize != null){
                startTextButton.setText("Get reward");
                tournainmentPriceLayout.setVisibility(View.GONE);
                startButton.setOnClickListener((v)-> {
                    giveUserPrize();
                });

            } else if (!isTournainmentInProgress){
                startTextButton.setText("Wait start");
                tournainmentPriceLayout.setVisibility(View.GONE);
                startButton.setOnClickListener((v)-> {
                    Toast.makeText(TournainmentActivity.this, R.string.tournaiment_activity_toast_4, Toast.LENGTH_SHORT).show();
                });

            } else {
                startTextButton.setText("Take part");
                tournainmentPriceLayout.setVisibility(View.VISIBLE);
                startButton.setOnClickListener((v)-> {

                    tournainmentPromoFragment = new TournainmentPromoFragment();
                    tournainmentPromoFragment.setBuyClickListener(view -> {
                        Intent intent = new Intent(getBaseContext(), BankActivity.class);
                        // The bank opens with the fill_1000 item preselected, and its result
                        // arrives under REQUEST_PROMO; the promo is removed at once so it is gone
                        // on return.
                        intent.putExtra(BankActivity.PREPEARED_SKU_ID, "fill_1000");
                        startActivityForResult(intent, REQUEST_PROMO);
                        getSupportFragmentManager().beginTransaction().remove(tournainmentPromoFragment).commit();
                    });
                    tournainmentPromoFragment.setCloseClickListener((view)->{
                        // Closing goes through the back handling, which still tries to start an
                        // entry.
                        onBackPressed();
                    });
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, tournainmentPromoFragment).commit();
                });
            }
        }

        /**
         * Each result becomes a cell holding only the user id and time; names stay null, so rows
         * show a name skeleton until onUserNameLoaded fills them.
         */
        private void initResultList(){
            RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
            ArrayList<Result> results = viewModel.getResults().getValue();
            ArrayList<RatingCell> cells = new ArrayList<>();
            for(int i = 0; i < results.size(); i++){
                RatingCell cell = new RatingCell();
                cell.setUserId(results.get(i).getUserId());
                cell.setCount(results.get(i).getTime());
                cells.add(cell);
            }
            recyclerView.setAdapter(new ResultAdapter(cells));
        }

        /**
         * Shows the user's counters as read at call time; the prize observer calls it again after
         * a payout.
         */
        private void initBalanceLayout(){
            TextView ticketCountTextView = root.findViewById(R.id.ticket_count);
            TextView diamondCountTextView = root.findViewById(R.id.diamond_count);
            TextView fillCountTextView = root.findViewById(R.id.fill_count);
            User user = AuthManager.getUser();
            ticketCountTextView.setText(String.valueOf(user.getTicketCount()));
            diamondCountTextView.setText(String.valueOf(user.getDiamondCount()));
            fillCountTextView.setText(String.valueOf(user.getFillCount()));
        }

        /**
         * Finds the user's entry by id to get its rank; the loop has no break, so with duplicate
         * ids the last match wins. The name comes from the local user rather than from name
         * loading.
         */
        private void initUserResultCell() {
            User user = AuthManager.getUser();
            ArrayList<Result> results = viewModel.getResults().getValue();
            RatingCell ratingCell = null;
            int position = -1;
            for(int i = 0; i < results.size(); i++){
                Result result = results.get(i);
                if(result.getUserId().equals(user.getId())){
                    ratingCell = new RatingCell();
                    position = i;
                    ratingCell.setUserId(result.getUserId());
                    ratingCell.setCount(result.getTime());
                    ratingCell.setPlayerName(user.getName());
                }
            }
            View viewUserResult = root.findViewById(R.id.you_result);
            // Reuses the adapter's ViewHolder on the fixed you_result row and repeats
            // onBindViewHolder's rules: a medal for ranks 1 to 3, a gray number after that, and
            // skeletons for missing parts.
            ResultAdapter.ViewHolder viewHolder = new ResultAdapter.ViewHolder(viewUserResult);
            // When the user has no entry, the texts are cleared and both skeletons are shown.
            if(ratingCell == null){
                viewHolder.name.setText("");
                viewHolder.namePlayerSkeleton.setVisibility(View.VISIBLE);
                viewHolder.starCount.setText("");
                viewHolder.starPlayerSkeleton.setVisibility(View.VISIBLE);
                viewHolder.number.setText("");
            } else {
                Resources resources = viewHolder.starImage.getResources();

                if(position < ResultAdapter.topLeaderIcons.length) {
                    viewHolder.number.setText("");
                    viewHolder.starImage.setColorFilter(resources.getColor(android.R.color.transparent));
                    viewHolder.starImage.setImageResource(ResultAdapter.topLeaderIcons[position]);

                } else {
                    viewHolder.starImage.setColorFilter(resources.getColor(R.color.gray3));
                    viewHolder.starImage.setImageResource(R.drawable.ic_round);
                    viewHolder.number.setText(String.valueOf(position+1));
                }

                if(ratingCell.getPlayerName() != null) {
                    viewHolder.name.setText(ratingCell.getPlayerName());
                    viewHolder.namePlayerSkeleton.setVisibility(View.GONE);
                } else {
                    viewHolder.name.setText("");
                    viewHolder.namePlayerSkeleton.setVisibility(View.VISIBLE);
                }

                if(ratingCell.getCount() != -1) {
                    viewHolder.starCount.setText(ResultAdapter.getFormattedTime(ratingCell.getCount()));
                    viewHolder.starPlayerSkeleton.setVisibility(View.GONE);
                } else {
                    viewHolder.starCount.setText("");
                    viewHolder.starPlayerSkeleton.setVisibility(View.VISIBLE);
                }
            }
        }

        private void showProgress() {
            ConstraintLayout progressLayout = findViewById(R.id.progress_layout);
            progressLayout.setVisibility(View.VISIBLE);
        }

        private void hideProgress() {
            ConstraintLayout progressLayout = findViewById(R.id.progress_layout);
            progressLayout.setVisibility(View.GONE);
        }
    }
}

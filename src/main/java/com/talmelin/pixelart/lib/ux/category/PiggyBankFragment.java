/*
 * Shows a piggy bank offer with a diamond figure, a close button and a buy button. Both buttons
 * remove the fragment through its parent FragmentManager, and buy first opens BankActivity with
 * the piggy_bank product preselected.
 */
package com.talmelin.pixelart.lib.ux.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.ux.bank.BankActivity;

public class PiggyBankFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_piggy_bank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView count_diamonds = view.findViewById(R.id.count_diamonds);
        // Shows half of the user's diamonds, rounded down by integer division: 7 diamonds show 3.
        count_diamonds.setText(String.valueOf(AuthManager.getUser().getDiamondCount() / 2));

        view.findViewById(R.id.close).setOnClickListener(v -> {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        });
        view.findViewById(R.id.buy).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), BankActivity.class);
            intent.putExtra(BankActivity.PREPEARED_SKU_ID, "piggy_bank");
            startActivity(intent);
            // The fragment is removed right after the bank opens, so the offer is gone when the
            // user returns.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        });
    }
}

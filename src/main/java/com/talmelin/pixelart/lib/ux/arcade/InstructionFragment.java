/*
 * Start screen for arcade mode: a single button opens the colouring activity for the user's
 * current arcade image. If the user's index is past the end of the list, it shows a toast instead.
 * Either way the fragment then removes itself from its parent fragment manager. It reads the
 * shared static list App.arcadeImages and the static current user held by AuthManager.
 */
package com.talmelin.pixelart.lib.ux.arcade;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.talmelin.pixelart.lib.App;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.auth.AuthManager;

public class InstructionFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_arcade, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConstraintLayout button = view.findViewById(R.id.button);
        button.setOnClickListener(v ->{
            // The user's arcade image number is used as a position in App.arcadeImages. For
            // example, with 5 images, values 0 to 4 open an image and 5 or more fall through to
            // the toast.
            if(App.arcadeImages.size() > AuthManager.getUser().getArcadeImage()) { //открываем текущую картинку
                String imageId = App.arcadeImages.get(AuthManager.getUser().getArcadeImage()); //пробуем открыть картинку

                Intent intent = new Intent(getContext(), ArcadeColorActivity.class);
                intent.putExtra(ArcadeColorActivity.EX_COLOR_IMAGE_ID, imageId);
                // The title passed to the colouring screen is a fixed label, not taken from the
                // image.
                intent.putExtra(ArcadeColorActivity.EX_COLOR_IMAGE_NAME, "Arcade Image");
                startActivity(intent);
            }
            else{
                Toast.makeText(getContext(), R.string.category_activity_toast_2, Toast.LENGTH_SHORT).show();
            }
            // Runs in both branches, so the instruction panel goes away whether or not an image
            // was opened.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        });
    }
}

/*
 * Robolectric tests for the screen that lists one level's pictures. Each test builds a level from
 * the bundled picture data and starts the activity with that level and a level index through
 * intent extras. It then clicks, long-clicks or rebinds the RecyclerView cells. It checks the
 * started colouring activity, the toasts, the signed-in user's diamonds and the records read back
 * through TestWorld.
 */
package com.talmelin.pixelart.lib.ux.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmelin.pixelart.lib.App;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.TestWorld;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.dto.ImageItem;
import com.talmelin.pixelart.lib.dto.Item;
import com.talmelin.pixelart.lib.dto.Modal;
import com.talmelin.pixelart.lib.fs.FcSingle;
import com.talmelin.pixelart.lib.ux.color.ColorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A level's pictures, opening, buying and clearing them. */
@RunWith(RobolectricTestRunner.class)
public class ImageArrayActivityTest {

    @Before
    public void setUp() {
        // The first argument is the diamond balance the purchase assertions start from: 7 − 5
        // leaves the 2 checked after buying.
        TestWorld.signedInUser(7, 0);
    }

    /** A level of n pictures taken from data.dat, as CategoryActivity hands it over. */
    private static Item level(int n) throws Exception {
        // Reads data_json through FcSingle and parses it with Gson; the TypeToken keeps the
        // List<Modal> element type that a plain class literal would lose to erasure.
        List<Modal> modals = new Gson().fromJson(new String(FcSingle.getInst().readFile("data_json")),
                new TypeToken<List<Modal>>() {}.getType());
        Item item = new Item();
        item.name = "5 lvl";
        item.image = new ArrayList<>();
        // Concatenates every group's pictures in file order, so a level is the first n pictures of
        // the whole data set; subList throws if fewer than n exist.
        for (Modal m : modals) item.image.addAll(m.images);
        // Copying the subList into a new ArrayList leaves the item holding its own list rather
        // than a view backed by the larger one.
        item.image = new ArrayList<>(item.image.subList(0, n));
        item.countTotalImages = n;
        return item;
    }

    /**
     * setup() takes the activity through create, start, resume and visible; callers that need
     * queued work finished still call TestWorld.idle().
     */
    private static ImageArrayActivity launch(Item item, int index) {
        Intent intent = new Intent().putExtra(ImageArrayActivity.EX_ITEM, item).putExtra(ImageArrayActivity.EX_ITEM_INDEX, index);
        return Robolectric.buildActivity(ImageArrayActivity.class, intent).setup().get();
    }


    /**
     * Buys a locked cell: the click is expected to raise an AlertDialog, its positive button
     * confirms, and idling lets the purchase and what follows it run before the caller asserts.
     */
    private static void unlock(View cell) {
        cell.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestWorld.idle();
    }

    // Open picture starts colouring, locked one is bought for its price, too few diamonds charges nothing, clear.
    @Test
    public void openBuyAndClearPictures() throws Exception {
        // Five pictures at index 4: by the rules in the next test only positions 0–2 are open, so
        // positions 3 and 4 are locked at price 5.
        Item item = level(5);
        ImageArrayActivity a = launch(item, 4);
        TestWorld.idle();
        // The cells are looked up only after TestWorld.laidOut, because
        // findViewHolderForAdapterPosition returns null for positions with no bound view.
        RecyclerView rv = TestWorld.laidOut(a.findViewById(R.id.category_recycler));
        View open = rv.findViewHolderForAdapterPosition(0).itemView;
        View locked = rv.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.GONE, open.findViewById(R.id.price_layout).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.price_layout).getVisibility());
        assertEquals("5", ((TextView) locked.findViewById(R.id.price)).getText().toString());

        // An open picture starts ColorActivity directly with its hash and name; the default of
        // true passed to getBooleanExtra makes the last check prove that false was really sent.
        open.performClick();
        Intent color = shadowOf(a).getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), color.getComponent().getClassName());
        assertEquals(item.image.get(0).hash, color.getStringExtra("color image ID"));
        assertEquals(item.image.get(0).name, color.getStringExtra("color image NAME"));
        assertFalse(color.getBooleanExtra("color is admob", true));

        // Buying the price-5 picture with 7 diamonds leaves 2, both on the local user and under
        // Users/uid-1. It writes a Buy record of 1 for the hash and then opens the picture for
        // colouring.
        String bought = item.image.get(3).hash;
        unlock(locked);
        assertEquals(2, AuthManager.getUser().getDiamondCount());
        assertEquals(2, (int) TestWorld.read("Users/uid-1/diamondCount", Integer.class));
        assertEquals(1, (int) TestWorld.read("Images/ByUsers/uid-1/Buy/" + bought, Integer.class));
        assertEquals(bought, shadowOf(a).getNextStartedActivity().getStringExtra("color image ID"));

        // Picture 4 also costs 5, but only 2 diamonds remain: the toast is shown, the balance
        // stays 2, no Buy record is written and no activity starts.
        String poor = item.image.get(4).hash;
        unlock(rv.findViewHolderForAdapterPosition(4).itemView);
        assertEquals(a.getString(R.string.image_array_activity_toast_1), ShadowToast.getTextOfLatestToast());
        assertEquals(2, AuthManager.getUser().getDiamondCount());
        assertNull(TestWorld.read("Images/ByUsers/uid-1/Buy/" + poor, Integer.class));
        assertNull(shadowOf(a).getNextStartedActivity());

        // The open picture's colouring file under the external files dir exists at this point; the
        // img_clear item, fetched from the shadow popup's listener and invoked directly, must
        // delete it.
        File saved = new File(a.getExternalFilesDir(null), "color/" + item.image.get(0).hash);
        assertTrue(saved.exists());
        open.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.img_clear));
        assertFalse(saved.exists());
    }

    // Opening and price rules by level index: all / first five / first three open; price 5, index-1, max 10; bought stay open.
    @Test
    public void openingAndPriceRules() throws Exception {
        // Eleven pictures, so position 10 exists at every index; picture 8 is in App.buyImages
        // before each launch, which is why its column reads o in every row.
        Item item = level(11);
        App.buyImages.add(item.image.get(8).hash);
        int[] index = {0, 1, 3, 4, 6, 7, 11, 12};
        // Index 1 and 3 open the first five and index 4 onward the first three. Position 10's
        // price stays 5 while index − 1 is at most 5 (index 6 gives 5); index 7 gives 6, index 11
        // gives 10 and index 12 is held at 10.
        String[] expected = {"ooooooooooo 5", "ooooo---o-- 5", "ooooo---o-- 5", "ooo-----o-- 5",
                "ooo-----o-- 5", "ooo-----o-- 6", "ooo-----o-- 10", "ooo-----o-- 10"};
        // Each case launches a fresh activity and reads the adapter's items right after setup,
        // without idling.
        for (int k = 0; k < index.length; k++) {
            ArrayList<ImageItem> items = ((ImageAdapter) ((RecyclerView) launch(item, index[k])
                    .findViewById(R.id.category_recycler)).getAdapter()).getImageItems();
            StringBuilder s = new StringBuilder();
            for (ImageItem i : items) s.append(i.isOpened() ? 'o' : '-');
            // Pattern and price are joined into one string, with the index as the message, so a
            // failure shows the whole row.
            assertEquals("index " + index[k], expected[k], s + " " + items.get(10).price);
        }
    }

    // A reused cell bound to a picture whose preview cannot be read shows no picture, not the last one.
    @Test
    public void reusedCellWithUnreadablePreviewShowsNothing() throws Exception {
        // Index 0 leaves both pictures open; the second is then given an imageId that has no
        // stored preview.
        RecyclerView rv = launch(level(2), 0).findViewById(R.id.category_recycler);
        ImageAdapter adapter = (ImageAdapter) rv.getAdapter();
        adapter.getImageItems().get(1).imageId = "no-such-picture";
        // Binding one holder first to position 0 and then to 1 is how RecyclerView reuses a cell;
        // the second bind must clear the drawable the first one set.
        RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(rv, 0);
        ImageView image = cell.itemView.findViewById(R.id.item_image);
        adapter.onBindViewHolder(cell, 0);
        assertNotNull(image.getDrawable());
        adapter.onBindViewHolder(cell, 1);
        assertNull(image.getDrawable());
    }
}

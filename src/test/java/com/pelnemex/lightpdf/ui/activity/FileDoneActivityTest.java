/*
 * Drives the converted-files screen. launch starts FileDoneActivity with paths in newFiles,
 * reaches the FileGridFragment held by DoneFragment, and waits until its adapter lists the
 * expected count. Files are written into StorageUtil.appFilePath after FilesTestSupport mounts
 * storage. Cells are built fresh from the adapter, so each check sees the file's current model
 * state. Tests cover newest-first order, new badges, opening, select mode with share and delete,
 * back handling and image thumbnails.
 */
package com.pelnemex.lightpdf.ui.activity;

import static com.pelnemex.lightpdf.ui.activity.FilesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovan.odbc.model.FileModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.paroz.barnert.R;
import com.pelnemex.lightpdf.browse.FileGridFragment;
import com.pelnemex.lightpdf.storage.StorageUtil;
import com.pelnemex.lightpdf.ui.fragment.DoneFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The converted-files screen, through its host FileDoneActivity. */
@RunWith(RobolectricTestRunner.class)
public class FileDoneActivityTest {

    private File dir;
    private FileDoneActivity activity;
    private FileGridFragment list;
    private GridView grid;

    @Before
    public void setUp() {
        // Storage is mounted before dir is taken from appFilePath, the folder every test writes
        // into.
        mountStorage();
        dir = new File(StorageUtil.appFilePath);
    }

    /**
     * count is how many files the screen should list; loading is asynchronous, so waitFor polls
     * the adapter.
     */
    private void launch(ArrayList<String> newFiles, int count) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDoneActivity.class)
                .putStringArrayListExtra("newFiles", newFiles);
        activity = Robolectric.buildActivity(FileDoneActivity.class, intent).setup().get();
        DoneFragment fragment = (DoneFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DoneFragment.class.getName());
        list = fragment.delegate;
        waitFor(() -> list.adapter.getCount() == count);
        grid = activity.findViewById(R.id.gv_grid);
    }

    private View cell(String name) {
        // Builds a new view for the named file with no view reused, so badges and radios reflect
        // the model as it is now.
        return list.adapter.getView(indexOf(list.adapter, name), null, grid);
    }

    /**
     * Running the main looper lets posted work finish before the test asserts.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.tv_count)).getText().toString();
    }

    @Test
    public void listsNewestFirstWithNewBadgesAndOpensAFile() throws Exception {
        File old = write(new File(dir, "old.pdf"), "old");
        // The old file is dated an hour back so the fresh one sorts first; only paths passed in
        // newFiles get the new badge.
        old.setLastModified(System.currentTimeMillis() - 3600_000);
        File fresh = write(new File(dir, "fresh.pdf"), "fresh");
        launch(new ArrayList<>(Arrays.asList(fresh.getAbsolutePath())), 2);

        assertEquals("Converted files", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(fresh.getAbsolutePath(), ((FileModel) list.adapter.getItem(0)).mPath);
        assertEquals(View.VISIBLE, cell("fresh.pdf").findViewById(R.id.tv_new).getVisibility());
        assertEquals(View.GONE, cell("old.pdf").findViewById(R.id.tv_new).getVisibility());

        // Clicking opens a view intent; describe gives the name and size (5 bytes for "fresh"),
        // and opening clears the badge.
        grid.performItemClick(cell("fresh.pdf"), 0, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("fresh.pdf 5", describe(opened.getData()));
        assertEquals(View.GONE, cell("fresh.pdf").findViewById(R.id.tv_new).getVisibility());
    }

    @Test
    public void selectsSharesAndDeletesAfterConfirm() throws Exception {
        File a = write(new File(dir, "a.pdf"), "aaa");
        File b = write(new File(dir, "b.pdf"), "bbbb");
        launch(null, 2);
        View bottomBar = activity.findViewById(R.id.rl_bottom_bar);
        // The bottom bar is INVISIBLE outside select mode and VISIBLE inside it, where tv_count
        // shows selected/total.
        assertEquals(View.INVISIBLE, bottomBar.getVisibility());

        tap(R.id.tv_select);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertEquals("0/2", count());
        tap(R.id.tv_select_all);
        assertEquals("2/2", count());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_cancel_all).getVisibility());
        tap(R.id.tv_cancel_all);
        assertEquals("0/2", count());
        // Ticking one cell's radio selects just that file, giving 1/2.
        cell("a.pdf").findViewById(R.id.iv_radio).performClick();
        assertEquals("1/2", count());

        tap(R.id.tv_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends the one selected file, a.pdf with its 3 bytes, wrapped in a chooser.
        assertEquals("a.pdf 3", describe((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));

        tap(R.id.tv_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Nothing is deleted until tv_confirm is clicked; deletion then runs asynchronously, so
        // waitFor polls, and select mode stays on with 0/1.
        assertTrue(a.exists());
        confirm.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> !a.exists() && list.adapter.getCount() == 1);
        assertTrue(b.exists());
        assertEquals("0/1", count());

        // back leaves select mode first, then the screen
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.INVISIBLE, bottomBar.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageThumbnailsLoadThroughTheImageLoader() throws Exception {
        // The application must already have initialised ImageLoader for thumbnails to load.
        assertTrue(ImageLoader.getInstance().isInited());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "pic.png"));
        launch(null, 1);

        ImageView icon = cell("pic.png").findViewById(R.id.iv_icon);
        // The icon ends up holding a 40 by 30 bitmap, so the picture was decoded from the written
        // PNG.
        waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 40
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight() == 30);
    }
}

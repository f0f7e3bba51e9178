/*
 * Drives FileSelectActivity under Robolectric on mounted storage, writing files first and then
 * checking that what a user taps comes back as the activity's result. Each test launches the
 * activity with one type in the "AcceptTypes" extra and finds the shown fragment through the
 * fragment manager by its class-name tag. It taps rows by name only once the background listing
 * has finished. The storage browser is driven through StorageFragment's delegate, and the type
 * lists through CategoryFragment and PhotoFragment after the folder icon is tapped. Chosen Uris
 * are read back through their content provider as "name size" strings.
 */
package com.pelnemex.lightpdf.ui.activity;

import static com.pelnemex.lightpdf.ui.activity.FilesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovan.odbc.model.FileModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.paroz.barnert.R;
import com.pelnemex.lightpdf.browse.StorageFragment2;
import com.pelnemex.lightpdf.ui.adapter.FileGridAdapter;
import com.pelnemex.lightpdf.ui.fragment.CategoryFragment;
import com.pelnemex.lightpdf.ui.fragment.PhotoFragment;
import com.pelnemex.lightpdf.ui.fragment.StorageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The picker behind the page's file input, through its host FileSelectActivity. */
@RunWith(RobolectricTestRunner.class)
public class FileSelectActivityTest {

    /**
     * The external storage directory, mounted again before each test. Files are written under it
     * before the activity is launched, so its first listing already sees them.
     */
    private File root;

    @Before
    public void setUp() {
        root = mountStorage();
    }

    /**
     * Starts the picker for a single accept type such as ".pdf". setup() drives it through create,
     * start and resume, so its fragments exist when this returns.
     */
    private FileSelectActivity launch(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectActivity.class)
                .putExtra("AcceptTypes", new String[]{type});
        return Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
    }

    /**
     * Fragments are tagged with their class name, so this lookup and cast give the shown instance.
     * It gives null if no fragment of that class was added.
     */
    private <T> T fragment(Activity activity, Class<T> type) {
        return type.cast(((FileSelectActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(type.getName()));
    }

    /** Taps the storage list's item of that name once it is shown. */
    private void open(StorageFragment2 browser, String name) throws Exception {
        // Waits until the name is listed and loading has ended. The position is looked up again
        // after the wait, because a reload can refill the adapter.
        waitFor(() -> indexOf(browser.adapter, name) >= 0 && !browser.loading);
        ListView list = browser.getContentView().findViewById(R.id.lv_list);
        list.performItemClick(null, indexOf(browser.adapter, name), 0);
    }

    @Test
    public void storageBrowserReturnsTheChosenFiles() throws Exception {
        write(new File(root, "Docs/a.pdf"), "pdf a");
        write(new File(root, "Docs/b.pdf"), "pdf b");
        FileSelectActivity activity = launch(".pdf");
        // With ".pdf" as the only accept type, the title bar reads "PDF".
        assertEquals("PDF", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The fragment hands browsing to its delegate, whose adapter and loading flag are what the
        // waits poll.
        StorageFragment2 browser = fragment(activity, StorageFragment.class).delegate;

        // the storage roots, with their free space
        waitFor(() -> browser.adapter.getCount() == 1 && !browser.loading);
        ListView list = browser.getContentView().findViewById(R.id.lv_list);
        // Builds the row for position 0 on its own, so its name and free-space text can be read.
        View rootRow = browser.adapter.getView(0, null, list);
        assertEquals("Phone storage", ((TextView) rootRow.findViewById(R.id.tv_item_name)).getText().toString());
        // Only the " free of " wording is checked, because the amounts are not set by the test.
        assertTrue(((TextView) rootRow.findViewById(R.id.tv_item_count)).getText().toString().contains(" free of "));

        // Enters the storage root, then Docs; each tap first waits for its listing.
        open(browser, "Phone storage");
        open(browser, "Docs");
        waitFor(() -> indexOf(browser.adapter, "a.pdf") >= 0);
        // The path bar holds one child per folder level, so its last child names the folder now
        // shown.
        LinearLayout pathBar = browser.getContentView().findViewById(R.id.ll_path);
        TextView last = pathBar.getChildAt(pathBar.getChildCount() - 1).findViewById(R.id.tv_path_item);
        assertEquals("Docs", last.getText().toString());

        // the back key goes up to the parent folder, then into Docs again
        activity.onBackPressed();
        // Back inside a subfolder climbs one level and keeps the activity open, so Docs has to be
        // entered again.
        assertFalse(activity.isFinishing());
        open(browser, "Docs");
        // Each file tap adds that file to the selection, so the two taps give two chosen items.
        open(browser, "a.pdf");
        open(browser, "b.pdf");
        activity.findViewById(R.id.tv_done).performClick();

        // Done finishes with RESULT_OK. The result carries every chosen file in its ClipData, and
        // its data Uri is the first of them, served by the app's file provider.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getClipData().getItemCount());
        assertEquals("com.paroz.barnert.fileProvider", result.getData().getAuthority());
        // Each Uri resolves to the file's name and byte count: 5 for the five-character text
        // written above.
        assertEquals("a.pdf 5", describe(result.getData()));
        assertEquals("b.pdf 5", describe(result.getClipData().getItemAt(1).getUri()));
    }

    /** A recycled row keeps its icon through an item without a path and a photo still loading. */
    @Test
    public void recycledRowsShowTheirOwnIcons() throws Exception {
        write(new File(root, "a.pdf"), "pdf a");
        StorageFragment2 pdfs = fragment(launch(".pdf"), StorageFragment.class).delegate;
        open(pdfs, "Phone storage");
        waitFor(() -> indexOf(pdfs.adapter, "a.pdf") >= 0 && !pdfs.loading);
        // This list only serves as the parent passed to getView, here and later for the photo
        // adapter.
        ListView list = pdfs.getContentView().findViewById(R.id.lv_list);
        int a = indexOf(pdfs.adapter, "a.pdf");
        View row = pdfs.adapter.getView(a, null, list);
        ImageView icon = row.findViewById(R.id.iv_item_icon);
        // The row built fresh for a.pdf gives the reference icon resource.
        int pdfIcon = shadowOf(icon.getDrawable()).getCreatedFromResId();
        // An item with an empty path is appended and drawn into the same row. The row is then
        // reused for a.pdf, and the pdf icon must come back.
        FileModel noPath = new FileModel();
        noPath.mShowName = "?";
        noPath.mPath = "";
        pdfs.adapter.getDataList().add(noPath);
        pdfs.adapter.getView(pdfs.adapter.getCount() - 1, row, list);
        pdfs.adapter.getView(a, row, list);
        assertEquals(pdfIcon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A real 4x4 JPEG is written, so a thumbnail can actually be decoded from it.
        try (FileOutputStream jpg = new FileOutputStream(new File(root, "p.jpg"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        }
        StorageFragment2 photos = fragment(launch(".jpg"), StorageFragment.class).delegate;
        open(photos, "Phone storage");
        waitFor(() -> indexOf(photos.adapter, "p.jpg") >= 0 && !photos.loading);
        int p = indexOf(photos.adapter, "p.jpg");
        // Clearing the memory cache makes the thumbnail load afresh, not come from an earlier
        // load.
        ImageLoader.getInstance().clearMemoryCache();
        View photoRow = photos.adapter.getView(p, null, list);
        // The same row is bound twice for the same photo while its load is pending. The wait
        // passes once the drawable is no longer the ic_jpg resource.
        photos.adapter.getView(p, photoRow, list);
        ImageView thumb = photoRow.findViewById(R.id.iv_item_icon);
        waitFor(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.mipmap.ic_jpg);
    }

    @Test
    public void cancelReturnsNoFiles() throws Exception {
        write(new File(root, "c.pdf"), "pdf c");
        FileSelectActivity activity = launch(".pdf");
        StorageFragment2 browser = fragment(activity, StorageFragment.class).delegate;
        open(browser, "Phone storage");
        open(browser, "c.pdf");
        // The back icon, unlike Done, finishes with RESULT_CANCELED and no result Intent, even
        // though c.pdf was selected.
        activity.findViewById(R.id.iv_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void typeListsReturnTheChosenFileFromTheMediaStore() throws Exception {
        // There are three files of three types. With ".pdf" accepted only x.pdf may be listed;
        // with ".jpg" only p.jpg.
        write(new File(root, "Docs/x.pdf"), "pdf x");
        write(new File(root, "Docs/y.doc"), "doc y");
        write(new File(root, "Pics/p.jpg"), "jpg p");

        FileSelectActivity activity = launch(".pdf");
        // The folder icon switches from the storage browser to the list by type.
        activity.findViewById(R.id.iv_folder).performClick();
        // The fragment is looked up again on every poll, because it may not exist until the switch
        // has run. The NullPointerException that gives meanwhile is absorbed by waitFor.
        waitFor(() -> fragment(activity, CategoryFragment.class).getFiles().size() == 1);
        CategoryFragment category = fragment(activity, CategoryFragment.class);
        assertEquals("x.pdf", category.getFiles().get(0).mShowName);
        ((ListView) category.getView().findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        activity.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("x.pdf 5", describe(shadowOf(activity).getResultIntent().getData()));

        FileSelectActivity photos = launch(".jpg");
        photos.findViewById(R.id.iv_folder).performClick();
        waitFor(() -> fragment(photos, PhotoFragment.class).getFiles().size() == 1);
        PhotoFragment photo = fragment(photos, PhotoFragment.class);
        FileGridAdapter adapter = photo.delegate.adapter;
        // The grid is only the parent passed to getView; the cell's radio icon is what selects the
        // photo.
        View cell = adapter.getView(0, null, (GridView) photo.getView().findViewById(R.id.gv_grid));
        cell.findViewById(R.id.iv_radio).performClick();
        photos.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        assertEquals("p.jpg 5", describe(shadowOf(photos).getResultIntent().getData()));
    }
}

/*
 * Runs the real MainActivity under Robolectric against ImageSearchServer, a local HTTP server that
 * answers the app's image query, with logging ad classes and a centre-cropping CropImageView. Each
 * test first starts the server on a folder of images and then sets up the activity, which sends
 * its query at once. waitFor then pumps the main looper while Volley, the server and the crop view
 * work on their own threads. Ad calls are read back from log lines and the wallpaper from a
 * shadow. The server is stopped after each test.
 */
package com.belrivan.mcpe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.belrivan.mcpe.Core.ImageModel;
import com.belrivan.mcpe.Core.ImagesLogic;
import com.belrivan.mcpe.UI.UIMasters.DisplayMaster;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import imagesearch.ImageSearchServer;

/**
 * Native graphics make bitmaps decode and scale with real pixels, which the size checks on
 * previews and on the wallpaper need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MainActivityTest.ShadowWallpaperManager.class)
public class MainActivityTest {

    /** Robolectric's own shadow of WallpaperManager does not load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaperManager {
        /**
         * The last bitmap handed to setBitmap; it is static, so tests read it without the manager
         * instance.
         */
        static Bitmap wallpaper;

        /**
         * WallpaperManager.setBitmap(Bitmap) ends in this four-argument overload, so the app's
         * call lands here; a nonzero return means success.
         */
        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which){
            wallpaper = fullImage;
            return 1;
        }
    }

    /**
     * Relative to the directory the tests run in; the grid tests expect four decodable images
     * here.
     */
    static final File SAMPLES = new File("stubs/imagesearch/samples");

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    ImageSearchServer server;
    MainActivity activity;
    GridView grid;

    /** Runs the main looper, so Volley's answers and animations, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 s. The sleep gives the worker threads real time,
        // and idleFor advances the main looper's clock so posted answers and 200 ms fades run.
        for(int i = 0; i < 400 && !condition.getAsBoolean(); i ++){
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    static Bitmap preview(GridView grid, int position){
        // Builds a fresh cell for the position; the waits rely on its bitmap being null until that
        // preview has arrived.
        return ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(position, null, grid)).getDrawable()).getBitmap();
    }

    void start(File folder) throws Exception {
        // The server binds to the host and port of the app's own query string, so it must be up
        // before setupActivity sends the query.
        server = new ImageSearchServer(folder, RuntimeEnvironment.getApplication().getString(R.string.images_query));
        activity = Robolectric.setupActivity(MainActivity.class);
        grid = activity.findViewById(R.id.grid_images);
    }

    @After
    public void stopServer(){
        // Null in tests that never call start.
        if(server != null){
            server.stop();
        }
    }

    static List<String> adCalls(){
        // Keeps the first word of each ad log line, for example loadAd from a line that also
        // carries the ad unit id.
        return ShadowLog.getLogsForTag("MobileAds").stream().map(item -> item.msg.split(" ")[0]).collect(Collectors.toList());
    }

    @Test
    public void startShowsTheBarAndTheGridOfPreviews() throws Exception {
        start(SAMPLES);
        // Waits for four entries and for the last preview to decode before checking the screen.
        waitFor(() -> grid.getAdapter().getCount() == 4 && preview(grid, 3) != null);

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(activity.topBarFragment.v, activity.topBarContainer.getChildAt(0));
        assertEquals(grid, activity.mainFragmentContainer.getChildAt(0));
        assertEquals(Arrays.asList("initialize", "loadAd"), adCalls());
        // For samples larger than 200 px, the server scales the longer side to 200; for example,
        // 640×480 becomes 200×150. Volley decodes the result unscaled.
        assertEquals(200, Math.max(preview(grid, 0).getWidth(), preview(grid, 0).getHeight()));
    }

    @Test
    public void emptyAnswerShowsTheErrorToast() throws Exception {
        // An empty folder gives an answer with no entries, which showImages turns into one error
        // toast.
        start(temporaryFolder.getRoot());
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersThatBreakKeepTheImagesBeforeTheFault(){
        ImagesLogic logic = new ImagesLogic(RuntimeEnvironment.getApplication());
        String image = "{'path':'http://h/a.png','thumbs':{'small':'http://h/s.png'},'dimension_x':640,'dimension_y':480}";
        // Text that is not JSON yields an empty list rather than an exception.
        assertTrue(logic.convertResponseToImages("<html>").isEmpty());

        // The second entry has no thumbs, so parsing stops there: the first image is kept and the
        // third is not.
        ArrayList<ImageModel> images = logic.convertResponseToImages("{'data':[" + image + ",{'path':'http://h/b.png'}," + image + "]}");
        assertEquals(1, images.size());
        assertEquals("http://h/a.png http://h/s.png 640x480", images.get(0).fullImageUrl + " " + images.get(0).previewUrl + " " + images.get(0).width + "x" + images.get(0).height);

        // getImages must leave no more live threads than there were before the call.
        int threads = Thread.activeCount();
        logic.getImages(list -> {});
        assertTrue(Thread.activeCount() <= threads);
    }

    @Test
    public void backClosesTheCropStepAndDoneSetsTheCroppedWallpaper() throws Exception {
        start(SAMPLES);
        View back = activity.findViewById(R.id.button_back);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        grid.performItemClick(null, 0, 0);
        // The crop step is up once its view is in the container and the back button has grown to
        // 44 dp.
        waitFor(() -> activity.fragmentContainer.getChildCount() == 1 && back.getLayoutParams().width == DisplayMaster.dp(activity, 44));

        // The crop step's listener takes this press, so the step closes and the activity keeps
        // running.
        activity.onBackPressed();
        waitFor(() -> activity.fragmentContainer.getChildCount() == 0 && back.getLayoutParams().width == 0);
        assertFalse(activity.isFinishing());

        grid.performItemClick(null, 1, 1);
        // Waits for the crop view to show the downloaded image before done is pressed.
        waitFor(() -> activity.fragmentContainer.getChildCount() == 1 && ((ImageView) activity.findViewById(R.id.crop_image_view)).getDrawable() != null);
        activity.findViewById(R.id.button_done).performClick();
        waitFor(() -> ShadowWallpaperManager.wallpaper != null && activity.fragmentContainer.getChildCount() == 0 && back.getLayoutParams().width == 0);
        // With the step's listener gone and no other listener left, back is disabled again.
        assertFalse(back.isEnabled());

        int height = DisplayMaster.getScreenHeight(activity);
        assertEquals(height, ShadowWallpaperManager.wallpaper.getHeight());
        // The wallpaper is screen high and 9:16 wide by integer division; for example, a height of
        // 470 gives 4230 / 16 = 264.
        assertEquals(height * 9 / 16, ShadowWallpaperManager.wallpaper.getWidth());
        // One show after the wallpaper is set, followed by a fresh loadAd.
        assertEquals(Arrays.asList("initialize", "loadAd", "show", "loadAd"), adCalls());
    }

    @Test
    public void imageThatDoesNotLoadClosesTheCropStepWithTheErrorToast() throws Exception {
        File image = new File(temporaryFolder.getRoot(), "sunset.png");
        // Served while it is still a real image, since the search lists only files that decode.
        Files.copy(new File(SAMPLES, image.getName()).toPath(), image.toPath());
        start(temporaryFolder.getRoot());
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // Overwritten after the listing with 12 bytes of text, so the download succeeds but
        // decoding in the crop view fails.
        Files.write(image.toPath(), "not an image".getBytes());
        grid.performItemClick(null, 0, 0);
        File download = new File(activity.getCacheDir(), "full_image");
        // The 12-byte cache file shows the download finished; the failed decode must then close
        // the step and show the toast.
        waitFor(() -> ShadowToast.shownToastCount() == 1 && download.length() == 12 && activity.fragmentContainer.getChildCount() == 0);
    }

    @Test
    public void backGoesToTheNewestListenerAndFinishesWhenNoneIsLeft() throws Exception {
        start(SAMPLES);
        View back = activity.findViewById(R.id.button_back);
        List<String> calls = new ArrayList<>();
        activity.addOnBackPressedListener(() -> calls.add("older"));
        activity.addOnBackPressedListener(() -> calls.add("newer"));
        // With two listeners registered, the back button is enabled and 44 dp wide once its
        // animation ends.
        waitFor(() -> back.isEnabled() && back.getLayoutParams().width == DisplayMaster.dp(activity, 44));

        // The button and the system back both go to the newest listener, and each press uses one
        // listener up.
        back.performClick();
        activity.onBackPressed();
        waitFor(() -> !back.isEnabled() && back.getLayoutParams().width == 0);
        assertEquals(Arrays.asList("newer", "older"), calls);
        assertFalse(activity.isFinishing());

        // With no listener left, back falls through to finishing the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void likeOpensTheStoreAppOrElseTheWebPage() throws Exception {
        start(SAMPLES);
        activity.findViewById(R.id.button_like).performClick();
        // Activities are not checked yet, so the store-app intent starts even though nothing
        // resolves it.
        assertEquals("market://details?id=com.belrivan.mcpe", shadowOf(activity).getNextStartedActivity().getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.belrivan.mcpe"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // From here, an intent with no matching activity throws, so the store-app intent fails and
        // the button falls back to the web intent registered above.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.button_like).performClick();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOffersTheStoreLink() throws Exception {
        start(SAMPLES);
        activity.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=com.belrivan.mcpe"));
    }

    @Test
    public void everyPermissionListenerRunsOnce() throws Exception {
        start(SAMPLES);
        int[] runs = new int[2];
        activity.addOnRequestPermissionsResultListener(1, (permissions, grantResults) -> runs[0]++);
        activity.addOnRequestPermissionsResultListener(2, (permissions, grantResults) -> runs[1]++);
        // Each result reaches only the listener registered for its own request code.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);

        assertArrayEquals(new int[]{1, 1}, runs);
    }

    /** The README's start; not part of the test run. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class StartApp {

        @Test
        public void start() throws Exception {
            // The folder comes from the images system property, or else the samples.
            new ImageSearchServer(new File(System.getProperty("images", SAMPLES.getPath())), RuntimeEnvironment.getApplication().getString(R.string.images_query));
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            GridView grid = activity.findViewById(R.id.grid_images);
            // Waits until the last preview is drawn, so the screenshot shows the whole grid.
            waitFor(() -> grid.getAdapter().getCount() > 0 && preview(grid, grid.getAdapter().getCount() - 1) != null);

            View screen = activity.getWindow().getDecorView();
            // Draws the whole window into an ARGB bitmap and saves it as a PNG under target.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Prints the preview URLs in the grid's order.
            for(int i = 0; i < grid.getAdapter().getCount(); i ++){
                System.out.println("Shown: " + ((ImageModel) grid.getAdapter().getItem(i)).previewUrl);
            }
        }
    }
}

/*
 * Robolectric tests of the trick content screens: learned marks and how required tricks gate them,
 * premium locks lifted by pro or a paid category, the navigation from categories to tricks to the
 * paywall, and localized content with a reload on a language change. Each test starts from
 * TestApp.reset(null), which rebuilds the app singletons and points the API at a loopback address
 * on port 9 instead of a started backend. Helpers open the basics TricksActivity, take its
 * ListView as the first child of android.R.id.content, and walk view trees depth-first to find
 * learn buttons and shown texts. Assertions check both the TrickService model and what the views
 * display.
 */
package dv.rollerschool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dv.rollerschool.activity.*;
import dv.rollerschool.model.TrickCategory;
import dv.rollerschool.service.CurrentProfile;
import dv.rollerschool.service.TrickService;
import dv.rollerschool.view.LearnTrickButton;
import dv.rollerschool.view.ProgressBar;
import dv.rollerschool.view.trick.TrickView;
import dv.rollerschool.view.tricks_list.TrickCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static fields between tests, so without this rebuild a trick learned
        // in one test would still be learned in the next.
        TestApp.reset(null);
    }

    private static TrickCategory basics() {
        // Looks the category up through the singleton on every call, so after a TestApp.reset it
        // returns the rebuilt service's category and not an object held from before.
        return TrickService.sharedInstance().getCategory("basics");
    }

    private static ActivityController<TricksActivity> basicsScreen() {
        Intent intent = new Intent().putExtra(TricksActivity.kCategoryIdKey, "basics");
        // setup() drives the activity through create, start, resume and visible, so the list and
        // its adapter exist on return.
        return Robolectric.buildActivity(TricksActivity.class, intent).setup();
    }

    private static ListView openBasics() {
        return (ListView) content(basicsScreen().get());
    }

    private static View content(Activity activity) {
        // The first child of the content frame is the root view the activity set as its content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The row as the list binds it (a laid-out child when shown, else a fresh bind). */
    private static TrickCell row(ListView list, int position) throws InterruptedException {
        // With a condition that is already true, idleUntil runs the main looper once and returns,
        // which lets pending layout and adapter rebinds finish before a row is read.
        TestApp.idleUntil(() -> true);
        // Child indexes count from the first visible row, so position 6 with first visible 0 is
        // child 6; a row that is not laid out gives null.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        // A row outside the laid-out range is bound fresh from the adapter with no view to reuse,
        // so it still reflects the current model.
        return (TrickCell) (child != null ? child : list.getAdapter().getView(position, null, list));
    }

    private static View find(View view, Predicate<View> match) {
        // Pre-order depth-first search that returns the first matching view, or null when nothing
        // in the tree matches.
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    private static LearnTrickButton learnButton(View root) {
        return (LearnTrickButton) find(root, v -> v instanceof LearnTrickButton);
    }

    private static int icon(View root) {
        // Relies on the button's first child being an ImageView; the drawable shadow reports the
        // resource id its background was inflated from, which is how the icons are compared.
        ImageView image = (ImageView) learnButton(root).getChildAt(0);
        return shadowOf(image.getBackground()).getCreatedFromResId();
    }

    private static ArrayList<String> texts(View root) {
        ArrayList<String> out = new ArrayList<>();
        // ArrayList.add always returns true, so the predicate is always false and find visits the
        // whole tree, collecting the text of every shown TextView in tree order.
        find(root, v -> v instanceof TextView && v.isShown() && !out.add(((TextView) v).getText().toString()));
        return out;
    }

    @Test
    public void learnButtonFlipsTheMarkAndTheProgressFollows() throws Exception {
        ListView list = openBasics();
        // Row 0 holds ready_position; after the click the row must rebind with the selected check
        // icon.
        learnButton(row(list, 0)).performClick();
        assertTrue(basics().trickWithId("ready_position").isLearned());
        assertEquals(R.drawable.check_selected, icon(row(list, 0)));

        // Rebuilding the singletons and then reading a count of 1 shows the learned mark outlives
        // the TrickService instance that set it.
        TestApp.reset(null);
        assertEquals(1, basics().learnedTricksCount());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idleUntil(() -> true);
        // The category cell's third child is taken as its ProgressBar; with ready_position
        // learned, the basics cell is expected to report 1.0.
        ViewGroup cell = (ViewGroup) ((ListView) content(main)).getChildAt(0);
        assertEquals(1.0, ((ProgressBar) cell.getChildAt(2)).getProgress(), 0);

        // A second click on the same row clears the mark, and after another rebuild the count is
        // back to 0.
        learnButton(row(list, 0)).performClick();
        TestApp.reset(null);
        assertEquals(0, basics().learnedTricksCount());
    }

    @Test
    public void requiredTricksGateLearning() throws Exception {
        ListView list = openBasics();
        // Row 1 is forward_stride, which requires ready_position; with that still unlearned the
        // click leaves it unlearned and the row shows the disabled check.
        learnButton(row(list, 1)).performClick();
        assertFalse(basics().trickWithId("forward_stride").isLearned());
        assertEquals(R.drawable.check_disabled, icon(row(list, 1)));

        // Learning row 0 first turns row 1's icon into the plain enabled check, and only then does
        // its click take effect.
        learnButton(row(list, 0)).performClick();
        assertEquals(R.drawable.check, icon(row(list, 1)));
        learnButton(row(list, 1)).performClick();
        assertTrue(basics().trickWithId("forward_stride").isLearned());

        // crossovers needs turning too
        assertFalse(basics().trickWithId("crossovers").canLearn());
        // Marks turning learned in the model directly, with no view involved, to show that
        // canLearn needs every required trick.
        basics().trickWithId("turning").setLearned(true);
        assertTrue(basics().trickWithId("crossovers").canLearn());
    }

    @Test
    public void premiumFollowsTheOrderAndIsLiftedByProOrABoughtCategory() throws Exception {
        // Keeps the controller so the screen can be paused and resumed later, which rebinds the
        // rows after the profile changes.
        ActivityController<TricksActivity> screen = basicsScreen();
        ListView list = (ListView) content(screen.get());
        // Index 5 is the last free trick and index 6 the first premium one, so the lock icon must
        // first appear on row 6.
        assertFalse(basics().tricks.get(5).isPremium());
        assertTrue(basics().tricks.get(6).isPremium());
        assertNotEquals(R.mipmap.icon_locked, icon(row(list, 5)));
        assertEquals(R.mipmap.icon_locked, icon(row(list, 6)));

        CurrentProfile.instance.setPro(true);
        // Pro leaves isPremium true on the trick; only the row icon stops being locked after the
        // resume, so the lock depends on the profile and not on isPremium alone.
        assertTrue(basics().tricks.get(6).isPremium());
        screen.pause().resume();
        assertNotEquals(R.mipmap.icon_locked, icon(row(list, 6)));

        CurrentProfile.instance.setPro(false);
        // Buying the basics category makes its tricks non-premium, and row 7 past the first
        // premium one is unlocked as well.
        CurrentProfile.instance.setPaidCategories(Collections.singleton("basics"));
        assertFalse(basics().tricks.get(6).isPremium());
        screen.pause().resume();
        assertNotEquals(R.mipmap.icon_locked, icon(row(list, 7)));
    }

    @Test
    public void learningALockedTrickOpensBuyPro() throws Exception {
        ListView list = openBasics();
        learnButton(row(list, 6)).performClick();
        // The list's context is the TricksActivity, whose shadow records the intent it tried to
        // start.
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(BuyProActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("basics", next.getStringExtra(BuyProActivity.kCategoryIdKey));
        assertNotNull(next.getStringExtra(BuyProActivity.kIntentBuyProSource));
        // Taking the paywall route must not mark the locked trick learned.
        assertFalse(basics().tricks.get(6).isLearned());
    }

    @Test
    public void trickPageShowsTheRequiredTricksOfTheTrickItIsGiven() throws Exception {
        Intent intent = new Intent().putExtra(TricksActivity.kCategoryIdKey, "basics")
                .putExtra(TricksActivity.kTrickIdKey, "ready_position");
        TrickView page = (TrickView) content(Robolectric.buildActivity(TrickActivity.class, intent).setup().get());
        // The expected label is the required-tricks prefix, one space, then the localized name of
        // ready_position, the trick that forward_stride requires.
        String required = page.getContext().getString(R.string.required_tricks_label_prefix) + " "
                + basics().trickWithId("ready_position").localizedName;
        // ready_position requires nothing, so the label is absent; texts only collects shown
        // views, so a hidden label does not count.
        assertFalse(texts(page).contains(required));
        page.setViewModel(basics().trickWithId("forward_stride"));
        assertTrue(texts(page).contains(required));
        // setViewModel rebinds the same page, and switching back to a trick with no requirements
        // must hide the label again.
        page.setViewModel(basics().trickWithId("ready_position"));
        assertFalse(texts(page).contains(required));
    }

    @Test
    @Config(qualifiers = "ru")
    public void contentIsRussianForARussianSystem() throws Exception {
        TestApp.reset(null);
        assertEquals("Основы", basics().localizedName);
        // Index 0 of basics is ready_position, whose Russian name is checked here.
        assertEquals("Стойка готовности", basics().tricks.get(0).localizedName);
    }

    @Test
    public void profileLanguageReloadsTheContent() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicInteger updates = new AtomicInteger();
        // The counter receives one call per content reload notification from TrickService.
        TrickService.sharedInstance().addObserver(updates::incrementAndGet);
        assertTrue(texts(main.getWindow().getDecorView()).contains("Basics"));

        CurrentProfile.instance.setLanguage("ru");
        // The reload is posted to the main looper, so it is run before counting.
        TestApp.idleUntil(() -> true);
        assertEquals(1, updates.get());
        assertEquals("Основы", basics().localizedName);
        ArrayList<String> shown = texts(main.getWindow().getDecorView());
        // The shown list is put in the assertion message so a failure prints what the screen held;
        // both Russian category names must be on screen.
        assertTrue(shown.toString(), shown.contains("Основы") && shown.contains("Слалом"));
    }

    @Test
    public void browsingOpensCategoryTrickAndPaywall() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView categories = (ListView) content(main);
        TestApp.idleUntil(() -> true);
        // One laid-out row for each of the three categories.
        assertEquals(3, categories.getChildCount());
        assertTrue(texts(categories).containsAll(List.of("Basics", "Slalom", "Slides")));
        // Clicks position 2 with id 2, the slides row, which must start TricksActivity for the
        // slides category.
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        Intent toTricks = shadowOf(main).getNextStartedActivity();
        assertEquals(TricksActivity.class.getName(), toTricks.getComponent().getClassName());
        assertEquals("slides", toTricks.getStringExtra(TricksActivity.kCategoryIdKey));

        // Robolectric only records started intents, so the next screen is built from the recorded
        // one.
        Activity tricks = Robolectric.buildActivity(TricksActivity.class, toTricks).setup().get();
        String slides = TrickService.sharedInstance().getCategory("slides").localizedName;
        assertEquals(slides, ((AppCompatActivity) tricks).getSupportActionBar().getTitle());
        ListView list = (ListView) content(tricks);
        // Row 1 of slides is powerslide, which must open TrickActivity with that trick id.
        list.performItemClick(row(list, 1), 1, 1);
        Intent toTrick = shadowOf(tricks).getNextStartedActivity();
        assertEquals(TrickActivity.class.getName(), toTrick.getComponent().getClassName());
        assertEquals("powerslide", toTrick.getStringExtra(TricksActivity.kTrickIdKey));

        Activity trick = Robolectric.buildActivity(TrickActivity.class, toTrick).setup().get();
        // The trick page uses its category's name as the action bar title.
        assertEquals(slides, ((AppCompatActivity) trick).getSupportActionBar().getTitle());
        assertTrue(texts(content(trick)).contains(
                TrickService.sharedInstance().getCategory("slides").tricks.get(1).localizedName));
        String label = main.getString(R.string.settings_buy_pro);
        // Finds the view whose text equals the buy-pro label and clicks it, which must start
        // PaywallActivity.
        find(content(trick), v -> v instanceof TextView && label.contentEquals(((TextView) v).getText())).performClick();
        assertEquals(PaywallActivity.class.getName(),
                shadowOf(trick).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Builds each widget inside a Robolectric activity and drives it as a user or caller would:
 * clicks, touch sequences from touch, and direct onTouchEvent calls. Animations run on the main
 * looper, so idle advances the clock until they finish, while frames runs one queued task at a
 * time to stop one partway. Callbacks append to calls, and calendar background queries to bg.
 * Helpers such as j, vis and at turn view state into short strings, so one assertion compares
 * several values. Windows that attach to the activity are looked up through decor.
 */
package com.velsadex.slib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsadex.period.Statics;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.pay.SPayActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.widget.SSidePanelInterface.HideDirection;
import com.velsadex.slib.widget.recycleview.SRecyclerView;
import com.velsadex.slib.widget.setuplist.SSetupList;
import com.velsadex.slib.widget.setuplist.SSetupListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The library's widgets, built in an activity and driven as their callers drive them. */
@RunWith(RobolectricTestRunner.class)
public class SWidgetsTest {
    /**
     * The activity under test; its decor view hosts the windows that the prompt and guide widgets
     * add.
     */
    private SActivityBase act;
    private ViewGroup decor;
    /**
     * calls logs every callback in order across a test; bg logs each date the calendar asks a
     * background for.
     */
    private final List<String> calls = new ArrayList<>(), bg = new ArrayList<>();
    /**
     * Shared effect listener: only finished is logged, so the number of "finished" entries is the
     * number of completed effects.
     */
    private final SOnEffectPlaying effect = new SOnEffectPlaying() {
        @Override
        public void started() {
        }

        @Override
        public void finished() {
            calls.add("finished");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Static state is reset and the guide map cleared before the activity is built, so values
        // such as the stored guide step start fresh in each test.
        Statics.reset();
        new SPayActivity().clearGuideMap();
        act = Robolectric.buildActivity(SPayActivity.class).setup().get();
        decor = (ViewGroup) act.getWindow().getDecorView();
    }

    static void layout(View v, int w, int h) {
        // Width is always exact; a height of 0 measures unspecified, so the view picks its own
        // height, as the calendar does.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, h > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED));
        // Laid at the origin, so the view's coordinates and its parent's agree for the touches
        // below.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /** DOWN at the first point, a move to each further one 40 ms apart, UP at the last. */
    static boolean touch(View v, float... xy) {
        long t = 0;
        // n is the index of the last x in xy. Four points give moves at 40, 80 and 120 ms and UP
        // at 140 ms on the last point. A single point gives no move and UP 20 ms later, a tap.
        int n = xy.length - 2;
        boolean r = v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i <= n; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * n + 20, MotionEvent.ACTION_UP, xy[n], xy[n + 1], 0));
        // Half a second lets page turns, flings and posted click handling finish before the caller
        // checks.
        idle(500);
        return r;
    }

    static MotionEvent ev(int action) {
        // Sent straight to onTouchEvent in the button checks, bypassing dispatch and hit testing.
        return MotionEvent.obtain(0, 0, action, 5, 5, 0);
    }

    /** An idle runs an animation to its end; frames() steps one 15 ms frame at a time. */
    static void idle(long ms) {
        // Posted animation frames run only when the test advances the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each call runs just the next queued task, so a test can stop partway through an
            // animation and interrupt it.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** The values joined by spaces. */
    static String j(Object... values) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // A blank value still takes its place between spaces, so " 1 29 " shows two blank
            // cells around two numbers.
            b.append(i > 0 ? " " : "").append(values[i]);
        }
        return b.toString();
    }

    /** V(isible), I(nvisible) or G(one) for each view. */
    static String vis(View... views) {
        StringBuilder b = new StringBuilder();
        for (View v : views) {
            b.append("VIG".charAt(v.getVisibility() / 4));
        }
        return b.toString();
    }

    static boolean shows(ImageView iv, int resId) {
        // Drawables loaded from the same resource share a ConstantState, so this tells which
        // resource is shown without comparing instances.
        return iv.getDrawable().getConstantState() == iv.getResources().getDrawable(resId, null).getConstantState();
    }

    private TextView t(int id) {
        return decor.findViewById(id);
    }

    private View v(int id) {
        return decor.findViewById(id);
    }

    private int fill(int id) {
        // Reads the solid fill of a GradientDrawable background as its default colour; any other
        // background type fails the cast.
        return ((GradientDrawable) v(id).getBackground()).getColor().getDefaultColor();
    }

    static ViewGroup cell(SCalendarView cv, int i) {
        // The grid is the first child of slib_cv_lay_calendar, with rows of seven cells, so index
        // i is row i / 7, column i % 7; cell 33 is row 4, column 5.
        ViewGroup table = (ViewGroup) ((ViewGroup) cv.findViewById(R.id.slib_cv_lay_calendar)).getChildAt(0);
        return (ViewGroup) ((ViewGroup) table.getChildAt(i / 7)).getChildAt(i % 7);
    }

    static TextView day(SCalendarView cv, int i) {
        return (TextView) cell(cv, i).getChildAt(0);
    }

    static void tapCell(SCalendarView cv, int i) {
        float x = cell(cv, i).getWidth() / 2f, y = cell(cv, i).getHeight() / 2f;
        // Adds each ancestor's offset up to, but not including, the calendar, turning the cell's
        // centre into calendar coordinates for touch.
        for (View v = cell(cv, i); v != cv; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        touch(cv, x, y);
    }

    static String month(Calendar c) {
        // Locale.US keeps the digits ASCII whatever the default locale.
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(c.getTime());
    }

    private SCalendarView calendar() {
        SCalendarView cv = new SCalendarView(act);
        cv.setEventHandler(new SCalendarView.EventHandler() {
            @Override
            public int onSetBg(String date) {
                bg.add(date);
                // Only the fifth of each month gets a background; 0 asks for none.
                return date.endsWith("-05") ? R.drawable.img_bg_period : 0;
            }

            @Override
            public void onClick(String date) {
                calls.add(date);
            }

            @Override
            public void onMonthChanged(String date) {
                calls.add("month " + date);
            }
        });
        layout(cv, 700, 0);
        return cv;
    }

    static String title(SCalendarView cv) {
        return j(((TextView) cv.findViewById(R.id.slib_cv_tv_month)).getText(), vis(cv.findViewById(R.id.slib_cv_sis_return_today)));
    }

    @Test
    public void calendarShowsMonthTurnsPagesAndReportsTappedDay() {
        SCalendarView cv = calendar();
        Calendar m = Calendar.getInstance();
        m.set(Calendar.DATE, 1);
        String cur = month(m);
        // DAY_OF_WEEK is 1 for Sunday, so blanks is the number of empty cells before day 1 in a
        // grid whose weeks start on Sunday.
        int blanks = m.get(Calendar.DAY_OF_WEEK) - 1, days = m.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(cur + " I", title(cv));
        assertEquals(j(1, days), j(day(cv, blanks).getText(), day(cv, blanks + days - 1).getText()));
        // One background query per real day, starting with the first; blank cells are not asked.
        assertEquals(days + " " + cur + "-01", bg.size() + " " + bg.get(0));
        // blanks + 14 is the cell of day 15.
        tapCell(cv, blanks + 14);
        assertEquals(cur + "-15", calls.get(0));
        cv.findViewById(R.id.slib_cv_sib_next).performClick();
        m.add(Calendar.MONTH, 1);
        assertEquals(month(m) + " V", title(cv));
        // Turning the page reports the first of the new month; calls[0] holds the tapped day.
        assertEquals("month " + month(m) + "-01", calls.get(1));
        cv.findViewById(R.id.slib_cv_sib_priv).performClick();
        cv.findViewById(R.id.slib_cv_sib_priv).performClick();
        m.add(Calendar.MONTH, -2);
        assertEquals(month(m) + " V", title(cv));
        cv.findViewById(R.id.slib_cv_sis_return_today).performClick();
        // Return-today jumps back however many pages away the calendar is, and hides itself again.
        assertEquals(cur + " I", title(cv));
        // Lower in its parent, it still takes the tap in its own coordinates.
        cv.offsetTopAndBottom(100);
        // blanks + 15 is day 16. tapCell gives calendar-local coordinates and touch dispatches
        // straight to the calendar, so the 100 px offset must not change the cell hit.
        tapCell(cv, blanks + 15);
        assertEquals(cur + "-16", calls.get(calls.size() - 1));
    }

    @Test
    public void calendarGridColoursBlankCellsSwipesAndDoubleTap() {
        SCalendarView cv = calendar();
        // February 2024 starts on a Thursday and has 29 days.
        cv.setCurDate(2024, Calendar.FEBRUARY, 29);
        cv.update();
        assertEquals("2024-02 V", title(cv));
        // Four blank cells, Sunday to Wednesday, put day 1 in cell 4 and day 29 in cell 32, with
        // cell 33 blank again.
        assertEquals(" 1 29 ", j(day(cv, 3).getText(), day(cv, 4).getText(), day(cv, 32).getText(), day(cv, 33).getText()));
        // Cell 8 is day 5, which onSetBg gives a background, and cell 9 is day 6, which gets none;
        // the two are expected in different text colours.
        assertEquals(j(0xFF333333, 0xFF666666), j(day(cv, 8).getCurrentTextColor(), day(cv, 9).getCurrentTextColor()));
        tapCell(cv, 3);
        tapCell(cv, 40);
        // Cells 3 and 40 are blank, so only the tap on cell 10, day 7, is reported.
        tapCell(cv, 10);
        assertEquals("2024-02-07", calls.get(0));
        assertTrue(cell(cv, 10).getBackground() != null);
        // The tapped cell gets a background, while cell 32, day 29, untapped and without an
        // onSetBg background, has none.
        assertNull(cell(cv, 32).getBackground());
        // Dragging upward 300 px over 120 ms turns to the next month; the two downward drags after
        // it go back two months.
        touch(cv, 350, 600, 350, 500, 350, 400, 350, 300);
        assertEquals("2024-03 V", title(cv));
        touch(cv, 350, 300, 350, 400, 350, 500, 350, 600);
        touch(cv, 350, 300, 350, 400, 350, 500, 350, 600);
        assertEquals("2024-01 V", title(cv));
        // calls holds the tap, then one month entry per page turn, so index 3 is the third turn.
        assertEquals("month 2024-01-01", calls.get(3));
        for (int i = 0; i < 4; i++) {
            // DOWN, UP, DOWN, UP all at time 0 make a double tap, which goes back to the current
            // month.
            cv.dispatchTouchEvent(MotionEvent.obtain(0, 0, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 350, 300, 0));
        }
        idle(500);
        assertEquals(month(Calendar.getInstance()) + " I", title(cv));
    }

    @Test
    public void buttonsTintWhilePressedAndShowTheDisabledColour() {
        SImageButton ib = new SImageButton(act), same = new SImageButton(act);
        ib.setImageResource(R.drawable.img_dot_big);
        same.setImageResource(R.drawable.img_dot_big);
        ib.setResponseColor(0xFF00FF00);
        ib.setDisableColor(0xFF0000FF);
        ib.onTouchEvent(ev(MotionEvent.ACTION_DOWN));
        // Pressing applies the response colour as a MULTIPLY filter on the image.
        assertEquals(new PorterDuffColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY), ib.getDrawable().getColorFilter());
        ib.setEnabled(false);
        ib.onTouchEvent(ev(MotionEvent.ACTION_UP));
        // Released while disabled, the filter becomes the disable colour rather than clearing.
        assertEquals(new PorterDuffColorFilter(0xFF0000FF, PorterDuff.Mode.MULTIPLY), ib.getDrawable().getColorFilter());
        ib.setEnabled(true);
        // Re-enabling removes the filter entirely.
        assertNull(ib.getDrawable().getColorFilter());
        // Each button on the same image keeps its own tint.
        same.setDisableColor(0xFFFF0000);
        same.setEnabled(false);
        // If the two buttons shared one drawable state, pressing and releasing ib would also reset
        // the filter shown on same.
        ib.onTouchEvent(ev(MotionEvent.ACTION_DOWN));
        ib.onTouchEvent(ev(MotionEvent.ACTION_UP));
        assertEquals(new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY), same.getDrawable().getColorFilter());
        assertNull(ib.getDrawable().getColorFilter());

        STextButton tb = new STextButton(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.responseColor, "#FF00FF00").addAttribute(R.attr.disableColor, "#FF0000FF").build());
        tb.setTextColor(0xFF123456);
        tb.setEnabled(true);
        assertEquals(0xFF123456, tb.getCurrentTextColor());
        tb.onTouchEvent(ev(MotionEvent.ACTION_DOWN));
        // While pressed, the text takes the response colour in place of its own.
        assertEquals(0xFF00FF00, tb.getCurrentTextColor());
        tb.onTouchEvent(ev(MotionEvent.ACTION_CANCEL));
        tb.setEnabled(false);
        // Disabling twice must not save the disabled colour as the normal one, or re-enabling
        // would bring back blue instead of 0xFF123456.
        tb.setEnabled(false);
        tb.onTouchEvent(ev(MotionEvent.ACTION_DOWN));
        // A press on a disabled button keeps the disable colour.
        assertEquals(0xFF0000FF, tb.getCurrentTextColor());
        tb.setEnabled(true);
        assertEquals(0xFF123456, tb.getCurrentTextColor());
    }

    @Test
    public void switcherFlipsAndSelectorKeepsOneOptionSelected() {
        SImageSwitcher sw = new SImageSwitcher(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.srcSideA, "@drawable/img_switch_off").addAttribute(R.attr.srcSideB, "@drawable/img_switch_on").build());
        sw.setOnSideChangedListener(a -> calls.add("side " + a));
        sw.setOnClickListener(v -> calls.add("click"));
        assertTrue(sw.isOnSideA() && shows(sw, R.drawable.img_switch_off));
        // Each click flips the side and the image; the side listener gets the new isOnSideA value
        // before the click listener runs.
        sw.performClick();
        assertTrue(!sw.isOnSideA() && shows(sw, R.drawable.img_switch_on));
        sw.performClick();
        assertTrue(sw.isOnSideA() && shows(sw, R.drawable.img_switch_off));
        assertEquals("[side false, click, side true, click]", calls.toString());

        SSelector sel = new SSelector(act);
        STextOption t1 = new STextOption(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textSideA, "one").addAttribute(R.attr.textSideB, "ONE")
                .addAttribute(R.attr.textColorSideA, "#FF111111").addAttribute(R.attr.textColorSideB, "#FF222222").build());
        STextOption t2 = new STextOption(act);
        SImageOption i3 = new SImageOption(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.srcSideA, "@drawable/img_t0_g").addAttribute(R.attr.srcSideB, "@drawable/img_t0").build());
        SOnOptionSelected l = new SOnOptionSelected() {
            @Override
            public void onOptionSelected(View v) {
                calls.add("sel " + sel.indexOfChild(v));
            }

            @Override
            public void onOptionClicked(View v) {
                calls.add("click " + sel.indexOfChild(v));
            }
        };
        sel.addView(t1);
        sel.addView(t2);
        sel.addView(i3);
        t1.setOnOptionSelected(l);
        t2.setOnOptionSelected(l);
        i3.setOnOptionSelected(l);
        // Drops the switcher's entries so the log holds only the selector's.
        calls.clear();
        assertEquals(j("one", 0xFF111111), j(t1.getText(), t1.getCurrentTextColor()));
        t1.performClick();
        // Selecting switches an option to side B, with its B text and colour.
        assertEquals(j("ONE", 0xFF222222), j(t1.getText(), t1.getCurrentTextColor()));
        t2.performClick();
        // Clicking the selected option again reports a click but no selection, and it stays on
        // side B.
        t2.performClick();
        // Selecting another option puts the previous one back on side A.
        assertTrue(t1.isOnSideA() && !t2.isOnSideA());
        assertEquals("one", t1.getText().toString());
        i3.performClick();
        // Image options follow the same rule, showing their B image when selected.
        assertTrue(t2.isOnSideA() && !i3.isOnSideA() && shows(i3, R.drawable.img_t0));
        assertEquals("[click 0, sel 0, click 1, sel 1, click 1, click 2, sel 2]", calls.toString());
    }

    @Test
    public void textEditorReportsTextOnceWhenEditingEnds() {
        FrameLayout root = new FrameLayout(act);
        STextEditor ed = new STextEditor(act);
        root.addView(ed, new FrameLayout.LayoutParams(10, 10));
        act.setContentView(root);
        ed.setOnEditListener(calls::add);
        ed.open(act);
        ed.setText("note");
        // 6 is EditorInfo.IME_ACTION_DONE; it ends editing, clears focus and reports the text.
        ed.onEditorAction(6);
        assertFalse(ed.hasFocus() || ed.isOpened());
        ed.open(act);
        ed.setText("again");
        // Moving focus elsewhere also ends editing and reports the text; each session reports
        // once, as the list shows.
        root.requestFocus();
        assertEquals("[note, again]", calls.toString());
    }

    @Test
    public void codeInputSliderAlphabetLocatorAndVineFruit() {
        SCodeInput ci = new SCodeInput(act, Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLength, "4").build());
        ci.setOnInputFinishedCallback(calls::add);
        ci.setText("12");
        // maxLength 4 cuts the appended text at 1234 and reports the finished code.
        ci.append("3456");
        SCodeInput def = new SCodeInput(act);
        // Without the attribute the limit is 6.
        def.setText("12345678");
        assertEquals("1234 123456", j(ci.getText(), def.getText()));

        SSlider sl = new SSlider(act, Robolectric.buildAttributeSet().addAttribute(R.attr.value, "50").build());
        SeekBar sb = sl.findViewById(R.id.slib_sb_level_sel);
        assertEquals(50, sb.getProgress());
        sl.setOnValueChangedListener((s, v) -> calls.add("" + v));
        sl.setRange(0, 10, 1);
        sl.setValue(3.4f);
        // With range 0..10 and step 1, 3.4 snaps to 3, and 3 of 10 shows as 30 on the bar.
        assertEquals(30, sb.getProgress());
        sl.setValue(11);
        sl.setRange(5, 5, 1);
        sl.setRange(0, 10, 10);
        sb.setProgress(47);
        // Only the snapped 3.0 and the bar move to 47 report. setValue(11) and the later setRange
        // calls report nothing, and progress 47 comes back as 5.0.
        assertEquals("[1234, 3.0, 5.0]", calls.toString());
        // Without a listener the value still follows the bar.
        SSlider quiet = new SSlider(act);
        ((SeekBar) quiet.findViewById(R.id.slib_sb_level_sel)).setProgress(70);
        // With the default range, progress 70 reads back as value 70.
        assertEquals(70f, quiet.getValue(), 0f);

        SAlphabetLocator al = new SAlphabetLocator(act);
        StringBuilder got = new StringBuilder();
        al.setOnLocPointedListener(got::append);
        // 26 letters in 260 px: rows of 10 px.
        layout(al, 20, 260);
        // y 5 and 8 are both row 0, so A is reported once; y 15 is B and y 255 is Z.
        touch(al, 10, 5, 10, 8, 10, 15, 10, 255);
        al.setAlphabetChar(new char[] {'7', 'b', '!', '\u0663', '\uff17'}, false);
        al.setAlphabetChar(new char[] {'7'}, true);
        al.setPlusChar(SAlphabetLocator.COLUMN_TOP_PLUS1, '#');
        al.setPlusChar(SAlphabetLocator.COLUMN_BOTTOM_PLUS2, '*');
        // Now "#7ACD...Z*": 28 rows of 9 px, starting 4 px down.
        touch(al, 10, 6, 10, 14, 10, 23, 10, 255);
        // The touches above hit rows 0, 1, 2 and 27, since (255 - 4) / 9 is 27.9: #, 7, A and *.
        // The 4 px start is half of the 8 px left after 28 rows of 9. Once disabled, a touch
        // reports nothing.
        al.setEnabled(false);
        touch(al, 10, 100);
        assertEquals("ABZ#7A*", got.toString());

        SVineFruitView vf = new SVineFruitView(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.anchorTop, "#FF000001").addAttribute(R.attr.anchorBottom, "#FF000002")
                .addAttribute(R.attr.anchorStart, "#FF000003").addAttribute(R.attr.anchorEnd, "#FF000004")
                .addAttribute(R.attr.anchorX, "#FF000005").addAttribute(R.attr.anchorY, "#FF000006").build());
        // Masking with 7 keeps the low digit, showing that each getter reads its own attribute.
        assertEquals("1 2 3 4 5 6", j(vf.getAnchorTop() & 7, vf.getAnchorBottom() & 7, vf.getAnchorStart() & 7,
                vf.getAnchorEnd() & 7, vf.getAnchorX() & 7, vf.getAnchorY() & 7));
    }

    @Test
    public void promptWindowOpensAndReportsTheAnswer() {
        SPromptWindow pw = new SPromptWindow(act);
        pw.setOnWindowClosed(a -> calls.add("closed " + a));
        // The empty first label is skipped, so No and Yes fill the first two slots and the third
        // is gone.
        pw.setupButtons("", SPromptWindow.BUTTON_HIGHLIGHT, "No", SPromptWindow.BUTTON_DIMMED, "Yes", SPromptWindow.BUTTON_HIGHLIGHT);
        pw.open(SPromptWindow.TYPE_SIMPLE, "Title", "Desc");
        TextView no = t(R.id.slib_pmt_stb_answer1), yes = t(R.id.slib_pmt_stb_answer2);
        assertEquals("Title Desc No Yes G", j(t(R.id.slib_pmt_tv_title).getText(), t(R.id.slib_pmt_tv_desc).getText(),
                no.getText(), yes.getText(), vis(t(R.id.slib_pmt_stb_answer3))));
        // Each answer takes the text colour of its style, dimmed or highlight.
        assertEquals(j(act.getColor(R.color.colorPromptWindowDimmedButton), act.getColor(R.color.colorPromptWindowHighlightButton)),
                j(no.getCurrentTextColor(), yes.getCurrentTextColor()));
        // Opened again while shown, the prompt stays where it was.
        idle(100);
        float y = v(R.id.slib_pmt_lay_prompt).getY();
        pw.open(SPromptWindow.TYPE_SIMPLE, "Title", "Desc");
        idle(100);
        assertEquals(y, v(R.id.slib_pmt_lay_prompt).getY(), 0f);
        // Yes sits in slot 2, and the closing callback reports the slot number; afterwards the
        // window is gone from the decor.
        yes.performClick();
        assertEquals("[closed 2]", calls.toString());
        assertNull(v(R.id.slib_lay_prompt_window));
    }

    @Test
    public void promptWindowKindsColoursAndBackdrop() {
        SPromptWindow pw = new SPromptWindow(act);
        pw.setOnWindowClosed(a -> calls.add("closed " + a));
        pw.setupColors(0xFF000001, 0xFF000002, 0xFF0000AA, 0xFF0000BB, 0xFF00CC00, 0xFF000003);
        pw.setupButtons("A", SPromptWindow.BUTTON_HIGHLIGHT, "B", SPromptWindow.BUTTON_DIMMED, "C", 9);
        pw.open(SPromptWindow.TYPE_VERTICAL, "", "Only desc");
        // The vertical kind fills highlighted answers with the highlight colour, others with the background.
        assertEquals(j("G", 0xFF0000AA, 0xFF00CC00), j(vis(t(R.id.slib_pmt_tv_title)), fill(R.id.slib_pmt_lay_answer1),
                fill(R.id.slib_pmt_lay_answer2)));
        // C, in slot 3, closes the window with 3.
        t(R.id.slib_pmt_stb_answer3).performClick();
        // Out-of-range kinds open the flat one, whose buttons share the width.
        pw.setupDimen(0, 0, 300);
        pw.setupButtons("A", 0, "B", 0, "C", 0);
        pw.open(7, "T", "");
        // 300 / 3 = 100 per button; the empty description is gone and the second vertical divider
        // is shown.
        assertEquals("GV 100", j(vis(t(R.id.slib_pmt_tv_desc), v(R.id.slib_pmt_lay_ver_line2)),
                t(R.id.slib_pmt_stb_answer1).getLayoutParams().width));
        v(R.id.slib_lay_prompt_window).performClick();
        // With buttons present, a tap on the backdrop does not close the window.
        assertEquals(1, calls.size());
        // The open window is removed by hand so that the next lookup by id finds the new one.
        decor.removeView((View) v(R.id.slib_lay_prompt_window).getParent());
        // Without buttons a tap on the backdrop closes it.
        pw = new SPromptWindow(act);
        pw.setOnWindowClosed(a -> calls.add("closed " + a));
        pw.setupButtons(null, 0, "", 0, null, 0);
        pw.open(SPromptWindow.TYPE_FLAT, "T", "D");
        // Null and empty labels both count as no button, so the horizontal divider is hidden.
        assertEquals("G", vis(v(R.id.slib_pmt_lay_hor_line)));
        v(R.id.slib_lay_prompt_window).performClick();
        // A backdrop tap reports 0.
        assertEquals("[closed 3, closed 0]", calls.toString());
        assertNull(v(R.id.slib_lay_prompt_window));
    }

    @Test
    public void waitingWindowOpensSpinsAndCloses() {
        FrameLayout owner = new FrameLayout(act);
        SWaitingWindow ww = new SWaitingWindow(owner, SWaitingWindow.ANIM_TYPE_SPINNING);
        ww.setOnWindowClosed(a -> calls.add("closed " + a));
        ww.open("Wait");
        // A second open while shown only replaces the text; the owner still holds one child.
        ww.open("Still waiting");
        assertEquals("1 Still waiting", j(owner.getChildCount(), ((TextView) owner.findViewById(R.id.slib_ww_tv_info)).getText()));
        View mark = owner.findViewById(R.id.slib_ww_iv_waiting);
        // While it spins the looper never idles.
        frames(40);
        // After 40 tasks the mark has turned some way; the exact angle depends on frame timing.
        float r = mark.getRotation();
        assertTrue(r > 0);
        ww.close();
        idle(700);
        // Closing leaves the mark at the angle where it stopped, removes the window from the owner
        // and reports 0.
        assertEquals(j(r, 0, "[closed 0]"), j(mark.getRotation(), owner.getChildCount(), calls));
    }

    static String at(View v) {
        // Rounded so that animation end values compare as whole pixels.
        return Math.round(v.getTranslationX()) + "," + Math.round(v.getTranslationY());
    }

    @Test
    public void panelSlidesOutAndBack() {
        SPanel p = new SPanel(act);
        p.setOnPanelEffectPlaying(effect);
        FrameLayout parent = new FrameLayout(act);
        parent.addView(p);
        layout(parent, 300, 500);
        // Placed at 100,200 with size 50x40 inside a 300x500 parent, so each direction has its own
        // off-screen distance.
        p.layout(100, 200, 150, 240);
        HideDirection[] dirs = {HideDirection.TOP, HideDirection.START, HideDirection.BOTTOM, null};
        // Each hide moves the panel just past the parent's edge. Top 200 + height 40 gives -240,
        // left 100 + width 50 gives -150, and 500 - 200 gives 300 down. 300 - 100 gives 200 to the
        // end when the direction is null.
        String[] to = {"0,-240", "-150,0", "0,300", "200,0"};
        for (int i = 0; i < 4; i++) {
            p.hide(dirs[i]);
            idle(600);
            assertEquals(to[i], at(p));
            p.hide(dirs[(i + 1) % 4]);
            p.show();
            // A hide cut short by show, and a repeated show, still end at the panel's own place.
            p.show();
            idle(600);
            assertEquals("0,0", at(p));
        }
        // Four rounds with two finished calls each.
        assertEquals(8, calls.size());
    }

    private SButtonBox box(STextButton... kids) {
        SButtonBox box = new SButtonBox(act);
        for (int i = 0; i < kids.length; i++) {
            // Children 50x50 at x 0, 100 and 200; the third also sits 100 px down, so folding it
            // needs a move on both axes.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(50, 50);
            lp.leftMargin = 100 * i;
            lp.topMargin = i == 2 ? 100 : 0;
            box.addView(kids[i], lp);
        }
        layout(box, 300, 300);
        return box;
    }

    @Test
    public void buttonBoxFoldsOntoItsAnchorAndUnfolds() {
        STextButton a = new STextButton(act), b = new STextButton(act), c = new STextButton(act);
        c.setTextColor(0xFF123456);
        c.setEnabled(false);
        SButtonBox box = box(a, b, c);
        box.setup(null, false, false, false, 100);
        box.setOnEffectPlaying(effect);
        box.foldUp();
        idle(200);
        // Folding moves b and c onto a, the first child, by their offsets (-100,0 and -200,-100)
        // and hides them; enabled states are left as they were.
        assertEquals("true -100,0 -200,-100 VII", j(box.isFolded(), at(b), at(c), vis(a, b, c)));
        assertTrue(a.isEnabled() && b.isEnabled() && !c.isEnabled());
        box.setVisibility(c, View.INVISIBLE);
        // c was set invisible while folded, and unfolding keeps it so.
        box.unfold();
        idle(200);
        assertEquals("false 0,0 VVI [finished, finished]", j(box.isFolded(), at(c), vis(a, b, c), calls));
        c.setEnabled(true);
        // c's own text colour returns on enable, so folding did not overwrite it.
        assertEquals(0xFF123456, c.getCurrentTextColor());
        // Without animation; the child hidden before stays hidden after.
        STextButton d = new STextButton(act), e = new STextButton(act), f = new STextButton(act);
        SButtonBox quick = box(d, e, f);
        f.setVisibility(View.INVISIBLE);
        quick.setup(null, true, false, false, 0);
        quick.showMin();
        // Expected: f moved by -200 on x only, with e hidden and f still invisible.
        assertEquals("true -200,0 VII", j(quick.isFolded(), at(f), vis(d, e, f)));
        quick.showMax();
        // showMax puts f back at 0,0 with no idling.
        assertEquals("0,0 VVI", j(at(f), vis(d, e, f)));
    }

    @Test
    public void buttonBoxFoldsAgainOntoItsAnchorWhenFoldedOrUnfolding() {
        STextButton a = new STextButton(act), b = new STextButton(act), c = new STextButton(act);
        SButtonBox box = box(a, b, c);
        box.setup(null, false, false, false, 100);
        box.foldUp();
        idle(200);
        box.unfold();
        // Four tasks leave the unfold partway, with b and c between their folded and normal
        // places.
        frames(4);
        box.foldUp();
        idle(200);
        // The new fold ends at the same offsets as a fold from rest, so it aims at the anchor and
        // not at where the unfold stopped.
        assertEquals("-100,0 -200,-100", j(at(b), at(c)));
        box.foldUp();
        idle(200);
        // Folding an already folded box leaves it unchanged.
        assertEquals("-100,0 -200,-100 VII", j(at(b), at(c), vis(a, b, c)));
        box.unfold();
        idle(200);
        // Unfolding from here shows all three, since the caller hid none of them.
        assertEquals("0,0 VVV", j(at(c), vis(a, b, c)));
    }

    @Test
    public void bonusAndTotalScoreReplayTheirEffect() {
        SBonusView bv = new SBonusView(act);
        bv.setOnFinished(effect);
        // At top 20 inside its parent, the view can rise only 20 px before reaching the top edge.
        bv.layout(0, 20, 50, 40);
        bv.setText("+5");
        idle(2000);
        // The rise of 30 px is cut at the top edge.
        assertEquals("I 0,-20 1.0 [finished]", j(vis(bv), at(bv), bv.getScaleX(), calls));
        // A new bonus during the fade-out starts over and stays shown.
        bv.setText("+6");
        // 50 tasks into the replay the bonus is scaled up.
        frames(50);
        assertTrue(bv.getScaleX() > 1f);
        bv.setText("+7");
        frames(20);
        // A third bonus 20 tasks later restarts at scale 1 and is visible.
        assertEquals("V 1.0", j(vis(bv), bv.getScaleX()));
        idle(2000);
        // Left to run, it ends hidden again.
        assertEquals("I", vis(bv));

        STotalScoreView ts = new STotalScoreView(act, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "#FF000011").addAttribute(android.R.attr.textColorHint, "#FF000022").build());
        ts.setText("10");
        frames(12);
        // textColor and textColorHint come from attributes; a new score shows in the hint colour
        // first.
        assertEquals(0xFF000022, ts.getCurrentTextColor());
        idle(500);
        // At the end of the pulse the normal text colour returns.
        assertEquals(0xFF000011, ts.getCurrentTextColor());
        // A new score during the shrink starts a whole new pulse in the hint colour.
        ts.setText("20");
        frames(25);
        ts.setText("30");
        frames(5);
        assertEquals(0xFF000022, ts.getCurrentTextColor());
        idle(500);
        // The interrupted pulse still ends at scale 1 and in the normal colour.
        assertEquals(j(0xFF000011, 1.0), j(ts.getCurrentTextColor(), ts.getScaleX()));
    }

    private SGuideView openGuide(SGuideView.OnGuideElementClicked handler, RectF... rects) {
        SGuideView.GuideInfo info = new SGuideView.GuideInfo();
        // Any inflatable layout serves as guide content; the platform's one-line list item is
        // used.
        info.layoutResId = android.R.layout.simple_list_item_1;
        info.onElementClicked = handler;
        info.rectList.addAll(Arrays.asList(rects));
        SGuideView.open(act, info);
        // The guide is expected as the last child added to the decor.
        SGuideView gv = (SGuideView) decor.getChildAt(decor.getChildCount() - 1);
        // Laid out at 400x600, the size that negative area coordinates are counted back from.
        layout(gv, 400, 600);
        return gv;
    }

    @Test
    public void guideViewTurnsTapsOnItsAreasIntoSteps() {
        SGuideView.OnGuideElementClicked handler = i -> {
            calls.add("tap " + i);
            // The handler's return becomes the new guide step, so tapping area 1 gives 7 + 1 = 8.
            return 7 + i;
        };
        RectF corner = new RectF(-100, -100, -1, -1);
        SGuideView gv = openGuide(handler, new RectF(0, 0, 100, 100), corner);
        // Negative coordinates count back from the right and bottom: -100 is 400 - 100 = 300
        // across and 600 - 100 = 500 down, and -1 is 399 and 599. The rect passed in is rewritten
        // in place.
        assertEquals(new RectF(300, 500, 399, 599), corner);
        // 200,300 lies in neither area and reports nothing.
        touch(gv, 200, 300);
        touch(gv, 350, 550);
        assertEquals("[tap 1] 8", j(calls, SConfigsBase.getGuideStepId()));
        // Without a handler a tap closes every guide; with no areas any tap counts.
        touch(openGuide(null, new RectF(0, 0, 100, 100)), 50, 50);
        // Closing every guide sets the step to -1 and removes the earlier guide too.
        assertEquals("-1 -1", j(SConfigsBase.getGuideStepId(), decor.indexOfChild(gv)));
        touch(openGuide(handler), 200, 300);
        // With no areas the tap is reported as -1, and 7 - 1 = 6 becomes the step.
        assertEquals("tap -1 6", j(calls.get(calls.size() - 1), SConfigsBase.getGuideStepId()));
    }

    static Bitmap bitmap(Object drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void colorfulImageIsRebuiltForColourAndBackground() {
        SColorfulImageView v = new SColorfulImageView(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.srcForeground, "@drawable/img_egg").addAttribute(R.attr.color, "#FFFF0000").build());
        Bitmap red = bitmap(v.getDrawable());
        // Robolectric's shadow bitmap describes the resources it was built from, so the
        // description names the source image.
        assertTrue(shadowOf(red).getDescription().contains("img_egg"));
        v.setColor(Color.BLUE);
        v.setup(R.drawable.img_egg, R.drawable.img_bg_period);
        // setup builds a new bitmap from the foreground and background rather than reusing the old
        // one.
        assertTrue(bitmap(v.getDrawable()) != red && shadowOf(bitmap(v.getDrawable())).getDescription().contains("img_bg_period"));
        assertEquals(Color.BLUE, v.getColor());
    }

    static String size(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }

    @Test
    public void clipFrameCutsTheFramedPartOut() {
        SClipFrame cf = new SClipFrame(act);
        Bitmap pic = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        pic.setPixel(67, 128, Color.GREEN);
        cf.setup(pic, Color.BLUE, 0x80000000);
        cf.setOnClickListener(v -> calls.add("click"));
        layout(cf, 300, 600);
        idle(600);
        // At 0.6 the picture shows 240x480 at (30,60); the 16:9 frame is 240 wide.
        assertEquals("400x711", size(cf.getBitmap()));
        // The 240 px wide frame is 240 * 16 / 9 = 426.7 high, which is 400 by 711 picture pixels
        // at 0.6. A tap inside the frame counts as a click.
        touch(cf, 150, 300);
        assertEquals("[click]", calls.toString());
        // Resizing keeps the ratio; too small a frame is refused.
        touch(cf, 270, 513, 250, 480, 210, 450);
        // The drag starts at the frame's bottom-right corner (270, 513), the frame's top being 300
        // - 426.7 / 2 = 86.7. Moving to x 210 leaves 180 px, 300 picture pixels, and the height
        // follows at 320 px, 533.
        assertEquals("300x533", size(cf.getBitmap()));
        touch(cf, 210, 410, 100, 200);
        // The corner is now at 210,406.7; dragging it to 100,200 would leave only 70 px of width,
        // so the size stays.
        assertEquals("300x533", size(cf.getBitmap()));
        // Dragging the frame 40 right and 50 down moves the cut by 67 and 83 pixels.
        touch(cf, 100, 200, 100, 250, 140, 250);
        // 40 / 0.6 = 66.7 and 50 / 0.6 = 83.3. The frame's top at picture y 44.4 moves to 127.8,
        // so the cut's first pixel is the green one at 67,128.
        assertEquals(Color.GREEN, cf.getBitmap().getPixel(0, 0));
        cf.rotate(90);
        idle(600);
        // Turned a quarter, the picture is 800 wide and 400 high, so a frame of the same shape
        // spans its height: 400 high and 225 wide.
        assertEquals("225x400", size(cf.getBitmap()));
    }

    @Test
    public void clipFramePanMovesThePictureWithTheFinger() {
        SClipFrame cf = new SClipFrame(act);
        // Each pixel's blue and green hold its column.
        int[] px = new int[400 * 800];
        for (int i = 0; i < px.length; i++) {
            // Columns 0..399 fit in the low 16 bits, read back with & 0xFFFF.
            px[i] = 0xFF000000 | i % 400;
        }
        Bitmap pic = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        pic.setPixels(px, 0, 400, 0, 0, 400, 800);
        cf.setup(pic, Color.BLUE, 0x80000000);
        layout(cf, 300, 600);
        idle(600);
        for (int i = 0; i < 4; i++) {
            // DOWN and UP twice at the centre, all at time 0, make the double tap that zooms.
            cf.dispatchTouchEvent(MotionEvent.obtain(0, 0, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 150, 300, 0));
        }
        idle(600);
        // Zoomed to 2.25: a drag of 30 px above the frame is 13.3 picture pixels.
        int left = cf.getBitmap().getPixel(0, 0) & 0xFFFF;
        touch(cf, 150, 40, 180, 40);
        // Moving right brings columns from further left into view, so the first column drops by
        // 13.
        assertEquals(left - 13, cf.getBitmap().getPixel(0, 0) & 0xFFFF);
        // 18 slow 1 px steps: 8 more, with the rest of the first drag kept (21.3 in all).
        for (int i = 0; i <= 19; i++) {
            // Event time i ms and x from 150 to 168: moves at 151..168 and UP at 168, 18 px in
            // all, 8 picture pixels at 2.25.
            cf.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : i < 19 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 150 + Math.min(i, 18), 40, 0));
        }
        idle(500);
        assertEquals(left - 21, cf.getBitmap().getPixel(0, 0) & 0xFFFF);
    }

    /**
     * A list of strings with default view type 3 and the two-line layout for type 5; each row
     * shows its data followed by its type.
     */
    static class Names extends SRecyclerView<String> {
        Names(Context c) {
            super(c);
            mDefaultViewType = 3;
            setLayoutManager(new LinearLayoutManager(c));
        }

        @Override
        public int getItemViewId(int viewType) {
            return viewType == 5 ? android.R.layout.simple_list_item_2 : android.R.layout.simple_list_item_1;
        }

        @Override
        public void bind(String data, int viewType, View v) {
            ((TextView) v.findViewById(android.R.id.text1)).setText(data + viewType);
        }
    }

    static String rows(ViewGroup list) {
        // Laid out afresh at 300x400 so that pending changes are drawn before the rows are read.
        layout(list, 300, 400);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            b.append(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void recyclerViewShowsBindsAndReportsClicks() {
        Names list = new Names(act);
        list.setOnClickListener((item, type, v) -> calls.add(item + type));
        // A type list shorter than the data covers the first items; the rest take the default 3.
        list.init(new ArrayList<>(Arrays.asList("a", "b", "c")), Collections.singletonList(5));
        assertEquals("a5 b3 c3", rows(list));
        // Row 1 reports its item and type through the click listener.
        list.getChildAt(1).performClick();
        list.resetData(Arrays.asList("x", "y"), Arrays.asList(5, 5));
        assertEquals("x5 y5", rows(list));
        // setData keeps the row's view type, 5 here.
        list.setData(1, "z");
        // The changed row's old view stays on a moment for the change animation.
        assertTrue(rows(list).startsWith("x5 z5"));
        list.getChildAt(1).performClick();
        assertEquals("[b3, z5]", calls.toString());
    }

    @Test
    public void recyclerViewLoopsAndChecksBounds() {
        Names list = new Names(act);
        list.init(new ArrayList<>(Arrays.asList("a", "b", "c")), new ArrayList<Integer>());
        list.setLoopedCnt(2);
        // With a loop count of 2 the three items are shown twice.
        assertEquals("a3 b3 c3 a3 b3 c3", rows(list));
        // Positions fold onto the data modulo its size: 4 % 3 = 1 puts d second. With four items,
        // 6 % 4 = 2 replaces b, and getItem(5) is item 1.
        list.addData(4, "d", 5);
        list.setData(6, "e");
        assertEquals("d e", list.getItem(5) + " " + list.getItem(2));
        list.setLoopedCnt(0);
        // e keeps b's type 3.
        assertEquals("a3 d5 e3 c3", rows(list));
        // Out of range with four items and no loop: getItem and removeData at 4, and addData at 5.
        for (Runnable r : new Runnable[] {() -> list.getItem(4), () -> list.removeData(4), () -> list.addData(5, "f", 0)}) {
            try {
                r.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        list.removeData(0);
        assertEquals("d5 e3 c3", rows(list));
        // An endless loop over no items shows no rows.
        Names empty = new Names(act);
        empty.setLoopedCnt(SRecyclerView.LOOP_UNLIMITED);
        empty.init(new ArrayList<>(), new ArrayList<Integer>());
        assertEquals("", rows(empty));
    }

    private SSetupListItem item(SSetupListItem.Type type, String content, int blank) {
        SSetupListItem it = new SSetupListItem();
        it.type = type;
        it.labelResId = R.string.slib_ok;
        it.content = content;
        it.blank = blank;
        // The listener logs the content and the on state, so each entry tells which row was used
        // and its side.
        it.itemClickListener = (on, c) -> calls.add(c + " " + on);
        return it;
    }

    static String visIn(View row, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append("VIG".charAt(row.findViewById(id).getVisibility() / 4));
        }
        return b.toString();
    }

    @Test
    public void setupListShowsRowsByTypeAndReportsTaps() {
        SSetupList list = new SSetupList(act);
        SSetupListItem sw = item(SSetupListItem.Type.SWITCHER, "sw", 0);
        sw.on = true;
        SSetupListItem text = item(SSetupListItem.Type.TEXT_GOTO, "Mon", 0);
        text.iconResId = R.drawable.img_dot_big;
        list.init(Arrays.asList(sw, text));
        layout(list, 300, 400);
        View r0 = list.getChildAt(0), r1 = list.getChildAt(1);
        int[] ids = {R.id.slib_setup_list_iv_icon, R.id.slib_setup_list_tv_content, R.id.slib_setup_list_sis_switch, R.id.slib_setup_list_iv_goto};
        // The switcher row shows only its switch; the text-and-go row shows icon, content and
        // arrow, with no switch.
        assertEquals("GGVG VVGV", visIn(r0, ids) + " " + visIn(r1, ids));
        SImageSwitcher s = r0.findViewById(R.id.slib_setup_list_sis_switch);
        // on = true shows the switch on side B.
        assertTrue(!s.isOnSideA());
        s.performClick();
        touch(r1.findViewById(R.id.slib_setup_list_lay_item), 5, 5);
        // Clicking the switch turns it off and reports false; a tap on the text row reports its on
        // flag, false.
        assertEquals("[sw false, Mon false]", calls.toString());
    }

    @Test
    public void setupListRowsKeepTheirSpacingWhenRecycled() {
        List<SSetupListItem> items = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // Even rows have a small top and big bottom blank and no line; odd rows have the
            // reverse, with a line.
            SSetupListItem it = item(SSetupListItem.Type.TEXT, "" + i, i % 2 == 0
                    ? SSetupListItem.TOP_SMALL_BLANK | SSetupListItem.BOTTOM_BIG_BLANK : SSetupListItem.TOP_BIG_BLANK | SSetupListItem.BOTTOM_SMALL_BLANK);
            it.line = i % 2 == 1;
            items.add(it);
        }
        SSetupList list = new SSetupList(act);
        list.init(items);
        layout(list, 300, 400);
        for (int pass = 0; pass < 3; pass++) {
            // The passes scroll up (already at the top), then down, then up again, so rows are
            // bound into views last used by other items.
            list.scrollBy(0, pass == 1 ? 1500 : -1500);
            // Sizes in px at mdpi: rows 50, blanks 2 and 10.
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                boolean even = Integer.parseInt(((TextView) v.findViewById(R.id.slib_setup_list_tv_content)).getText().toString()) % 2 == 0;
                RelativeLayout.LayoutParams row = (RelativeLayout.LayoutParams) v.findViewById(R.id.slib_setup_list_lay_item).getLayoutParams();
                RelativeLayout.LayoutParams line = (RelativeLayout.LayoutParams) v.findViewById(R.id.slib_setup_list_lay_line).getLayoutParams();
                // Even rows expect 62 = 50 + 2 + 10, and odd rows 60 = 50 + 10 with a 2 px margin
                // below. A recycled view that kept another row's sizes would fail here.
                assertEquals(even ? "62 0 I 10" : "60 2 V 0", row.height + " " + row.bottomMargin + " "
                        + visIn(v, R.id.slib_setup_list_lay_line) + " " + line.bottomMargin);
            }
        }
    }

    @Test
    public void alphabetLocatorRefitsItsRowsAndHighlightsInTheTextColour() {
        SAlphabetLocator al = new SAlphabetLocator(act);
        StringBuilder got = new StringBuilder();
        al.setOnLocPointedListener(got::append);
        layout(al, 20, 260);
        // Taller, the 26 rows are 15 px: y 160 is K, not the J of 10 px rows.
        layout(al, 20, 390);
        // y 160 over 15 px rows is row 10.7, K.
        al.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 160, 0));
        List<Integer> colors = new ArrayList<>();
        // Only this drawText overload is recorded; the indexes assume one call per letter in row
        // order, so colors[10] is K and colors[0] is A. 0xCC000000 is the black text colour at
        // alpha 0xCC.
        al.onDraw(new Canvas() {
            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        // On black text the pointed letter is a lighter black, not dark red.
        assertEquals(j("K", 0xCC000000, 0xFF000000), j(got, colors.get(10), colors.get(0)));
    }

    @Test
    public void clipFrameCutsUpToThePictureEdge() {
        SClipFrame cf = new SClipFrame(act);
        cf.setup(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888), Color.BLUE, 0x80000000);
        layout(cf, 300, 600);
        idle(600);
        // The top-left corner 7.5 px in: the cut starts 12.5 picture pixels in and ends at the right edge.
        touch(cf, 30, 87, 37.5f, 87);
        // The frame's left edge was at x 30; moving it 7.5 px is 12.5 picture pixels at 0.6. That
        // leaves 387.5, rounded to 388 wide, and 689 high at the frame's ratio.
        assertEquals("388x689", size(cf.getBitmap()));
    }
}

/*
 * Tests of the exercise lists, routine navigation, the stopwatch and the video lists, after
 * signing in against the stub server. List screens are driven through their ZSListView: tap clicks
 * a row by position and runs the main looper, so any screen it starts can be taken with next() or
 * shown to be absent. shown waits for a given text before reading the whole screen, because the
 * lists fill in later. The stopwatch tests move the Robolectric clock by hand and run the
 * stopwatch's runnable directly instead of letting the looper run it.
 */
package com.zalribex.ismygym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalribex.ismygym.activities.ExerciseDetailActivity;
import com.zalribex.ismygym.activities.ExercisesListActivity;
import com.zalribex.ismygym.activities.MusclesListActivity;
import com.zalribex.ismygym.activities.RoutineCategoriesListActivity;
import com.zalribex.ismygym.activities.RoutineDetailActivity;
import com.zalribex.ismygym.activities.RoutineWeeksListActivity;
import com.zalribex.ismygym.activities.RoutinesListActivity;
import com.zalribex.ismygym.activities.SettingsActivity;
import com.zalribex.ismygym.activities.StopWatchActivity;
import com.zalribex.ismygym.activities.VideoCategoriesActivities;
import com.zalribex.ismygym.activities.WebLinkActivity;
import com.zalribex.ismygym.activities.YoutubePlayerActivity;
import com.zalribex.ismygym.dto.RoutineExerciseDto;
import com.zalribex.zs.custom.ZSListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 31–33: exercises, routines with the stopwatch, and videos.
 */
public class TrainingTest extends AppTestCase {

    private static Activity open(Class<? extends Activity> screen, String title) {
        // The screen title travels in the "extraScreenTitle" extra.
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("extraScreenTitle", title));
    }

    /** The screen's texts once the given one shows. */
    private static List<String> shown(Activity activity, String text) {
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains(text));
        // The texts are read again after the wait, so the list holds everything shown at that
        // point, not only the awaited text.
        return texts(activity.getWindow().getDecorView());
    }

    private static ZSListView list(Activity activity) {
        // The list is taken to be the first child of wrapperList. Any other layout makes this cast
        // fail.
        return (ZSListView) ((ViewGroup) activity.findViewById(R.id.wrapperList)).getChildAt(0);
    }

    private static void tap(Activity activity, int position) {
        // Only the position matters here, so the view is null and the id is 0. Idling then runs
        // the click's posted work, so a started screen is recorded.
        list(activity).performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNothingOpened() {
        // getNextStartedActivity takes the next recorded start, so null means no screen was
        // started since the last one was taken.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aMuscleListsItsExercisesAndOneShowsItsDetailAndVideo() {
        signIn("A1B2C3");
        Activity muscles = open(MusclesListActivity.class, "Ejercicios");
        shown(muscles, "Pectoral");
        tap(muscles, 0);
        Activity exercises = next();
        assertEquals(ExercisesListActivity.class, exercises.getClass());
        List<String> texts = shown(exercises, "Press de banca");
        // A muscle with a description shows it in the list. "Sentadilla" is absent because it is
        // not listed under this muscle.
        assertTrue(texts.contains("Músculo del pecho que acerca y rota el brazo hacia dentro."));
        assertTrue(texts.contains("Fondos en paralelas"));
        assertFalse(texts.contains("Sentadilla"));
        // Position 1 is the first exercise, because position 0 is the description row, as the next
        // test shows.
        tap(exercises, 1);
        Activity detail = next();
        assertEquals(ExerciseDetailActivity.class, detail.getClass());
        texts = shown(detail, "Press de banca");
        assertTrue(texts.contains("Baja la barra al pecho y empuja hasta estirar los brazos."));
        // The detail lists its muscles as lines joined by newlines, each one starting with a
        // middle dot.
        assertTrue(texts.contains("\u00b7 Pectoral\n\u00b7 Tríceps"));
        clickView(detail, R.id.btnSeeVideoFullScreen);
        Intent video = nextIntent();
        assertEquals(WebLinkActivity.class.getName(), video.getComponent().getClassName());
        // The full-screen video opens in the web link screen, with its address in "extraWebLink".
        assertEquals("https://videos.example.com/press-banca", video.getStringExtra("extraWebLink"));
    }

    @Test
    public void onlyAMuscleWithADescriptionHasAHeaderRow() {
        signIn("A1B2C3");
        // The muscle is passed as JSON. With a description, row 0 is the header and opens nothing.
        // Without one, row 0 is the first exercise.
        Activity withDescription = launch(ExercisesListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExercisesListActivity.class)
                .putExtra("extraMuscleString", "{\"muscleId\":1,\"title\":\"Pectoral\",\"description\":\"Pecho\"}"));
        shown(withDescription, "Press de banca");
        tap(withDescription, 0);
        assertNothingOpened();
        Activity without = launch(ExercisesListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExercisesListActivity.class)
                .putExtra("extraMuscleString", "{\"muscleId\":2,\"title\":\"Bíceps\"}"));
        shown(without, "Curl de bíceps");
        tap(without, 0);
        assertEquals("Curl de bíceps", text(next(), R.id.textNombreEjercicio));
    }

    @Test
    public void aRoutineOfSeveralWeeksLeadsThroughItsWeeksToTheDayPlanAndTheStopwatch() {
        signIn("A1B2C3");
        Activity categories = open(RoutineCategoriesListActivity.class, "Rutinas");
        shown(categories, "Movilidad");
        tap(categories, 0);
        Activity routines = next();
        assertEquals(RoutinesListActivity.class, routines.getClass());
        List<String> texts = shown(routines, "Fuerza avanzada");
        assertTrue(texts.contains("Descansa dos minutos entre series."));
        // Row 2 leads to a routine with several weeks, which opens the week list rather than the
        // plan.
        tap(routines, 2);
        Activity weeks = next();
        assertEquals(RoutineWeeksListActivity.class, weeks.getClass());
        shown(weeks, "Semana 2");
        tap(weeks, 1);
        Activity detail = next();
        assertEquals(RoutineDetailActivity.class, detail.getClass());
        texts = shown(detail, "Fondos en paralelas");
        // The plan's title is the routine title and the week title, joined by " - ".
        assertTrue(texts.contains("Fuerza avanzada - Semana 2"));
        assertTrue(texts.contains("Miércoles") && texts.contains("Viernes"));
        // Row 0 of the plan is a day heading, so row 1 is the first exercise.
        tap(detail, 1);
        Activity exercise = next();
        assertEquals(ExerciseDetailActivity.class, exercise.getClass());
        // The exercise screen also shows the routine's series and repetitions for that exercise.
        assertEquals("Series: 4", text(exercise, R.id.textSeriesEjercicio));
        assertEquals("Repeticiones: 8", text(exercise, R.id.textRepeticionesEjercicio));
        // The stopwatch is opened from the plan screen, which is still available after the
        // exercise screen has opened.
        clickView(detail, R.id.btnStopwatch);
        assertEquals(StopWatchActivity.class, next().getClass());
    }

    @Test
    public void aRoutineWithOneWeekOpensItsDetailAndOneWithoutWeeksNothing() {
        signIn("A1B2C3");
        Activity routines = launch(RoutinesListActivity.class, new Intent(RuntimeEnvironment.getApplication(), RoutinesListActivity.class)
                .putExtra("extraRoutineCategoryString", "{\"routineCategoryId\":1,\"title\":\"Fuerza\",\"description\":\"Cargas altas\"}"));
        shown(routines, "Fuerza en preparación");
        tap(routines, 0);
        assertNothingOpened();
        // Neither row 0 nor row 3 opens anything. Row 1, a routine with a single week, goes
        // straight to its plan.
        tap(routines, 3);
        assertNothingOpened();
        tap(routines, 1);
        Activity detail = next();
        assertEquals(RoutineDetailActivity.class, detail.getClass());
        shown(detail, "Fuerza inicial - Semana única");
    }

    @Test
    public void theDayPlanListsEachExerciseUnderEveryDayItIsDoneInWeekOrder() {
        signIn("A1B2C3");
        Activity detail = launch(RoutineDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), RoutineDetailActivity.class)
                .putExtra("extraRoutineString", "{\"title\":\"Fuerza inicial\"}")
                .putExtra("extraWeekString", "{\"weekId\":1001,\"title\":\"Semana única\"}"));
        waitFor(() -> list(detail).getSize() > 0);
        List<String> plan = new ArrayList<>();
        for (Object item : list(detail).getData()) {
            // The list mixes day names, as Strings, with RoutineExerciseDto rows. Each row is
            // reduced to a String so the whole plan can be compared at once.
            plan.add(item instanceof String ? (String) item : ((RoutineExerciseDto) item).getExercise().getTitle());
        }
        // Each exercise comes under every day it is done, with the days in week order, so "Press
        // de banca" appears under both Lunes and Jueves.
        assertEquals(List.of("Lunes", "Press de banca", "Martes", "Sentadilla", "Jueves", "Press de banca"), plan);
    }

    @Test
    public void settingsOpensTheMembersOwnRoutine() {
        signIn("A1B2C3");
        Activity settings = open(SettingsActivity.class, "Ajustes");
        clickView(settings, R.id.btnMiRutina);
        Activity detail = next();
        assertEquals(RoutineDetailActivity.class, detail.getClass());
        List<String> texts = shown(detail, "Curl de bíceps");
        // Settings opens the member's own routine at its week, with the heading built the same way
        // as any other plan.
        assertTrue(texts.contains("Rutina de Lucía - Semana 1"));
        assertTrue(texts.contains("Miércoles"));
    }

    private static void press(Activity activity, int id) {
        // No looper run while the stopwatch runs: its runnable posts itself again at once.
        activity.findViewById(id).performClick();
    }

    private static void tick(StopWatchActivity stopWatch, long millis) {
        // Moving the clock and then running the runnable once updates the display for exactly that
        // elapsed time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        // The runnable posts itself again. Running it by hand keeps that repost from looping
        // forever.
        stopWatch.runnable.run();
    }

    /** The laps' texts, once the stopwatch is stopped or paused. */
    private static List<String> laps(Activity stopWatch) {
        // Idling lets the list updates posted by stop or pause land before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(stopWatch.findViewById(R.id.wrapperList));
    }

    @Test
    public void theStopwatchRunsPausesTakesLapsAndResets() {
        StopWatchActivity stopWatch = launch(StopWatchActivity.class);
        // The time reads hours:minutes:seconds:milliseconds.
        assertEquals("00:00:00:000", text(stopWatch, R.id.textTime));
        press(stopWatch, R.id.btnPlay);
        assertEquals(View.VISIBLE, stopWatch.findViewById(R.id.layoutWatchOn).getVisibility());
        tick(stopWatch, 61_234);
        // 61_234 ms is 0 h, 1 min, 1 s and 234 ms, so the display reads "00:01:01:234".
        assertEquals("00:01:01:234", text(stopWatch, R.id.textTime));
        press(stopWatch, R.id.btnLap);
        press(stopWatch, R.id.btnPause);
        // The 30 s that pass while paused are not counted: after resuming and 1_000 ms more, the
        // display reads 61_234 + 1_000 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        press(stopWatch, R.id.btnPause);
        tick(stopWatch, 1_000);
        assertEquals("00:01:02:234", text(stopWatch, R.id.textTime));
        press(stopWatch, R.id.btnLap);
        press(stopWatch, R.id.btnStop);
        // The laps are listed as number and time pairs. Stopping resets the display to zero and
        // brings back the play button.
        assertEquals(List.of("1", "00:01:01:234", "2", "00:01:02:234"), laps(stopWatch));
        assertEquals("00:00:00:000", text(stopWatch, R.id.textTime));
        assertEquals(View.VISIBLE, stopWatch.findViewById(R.id.btnPlay).getVisibility());
        press(stopWatch, R.id.btnPlay);
        tick(stopWatch, 5);
        assertEquals("00:00:00:005", text(stopWatch, R.id.textTime));
        press(stopWatch, R.id.btnStop);
        // The earlier laps are gone, so a new run starts with an empty lap list.
        assertEquals(List.of(), laps(stopWatch));
    }

    @Test
    public void leavingARunningStopwatchStopsIt() throws ReflectiveOperationException {
        // setup() takes the screen through create, start and resume, so the later pause, stop and
        // destroy make a real exit.
        ActivityController<StopWatchActivity> controller = Robolectric.buildActivity(StopWatchActivity.class).setup();
        StopWatchActivity stopWatch = controller.get();
        press(stopWatch, R.id.btnPlay);
        controller.pause().stop().destroy();
        Field handler = StopWatchActivity.class.getDeclaredField("updateHandler");
        handler.setAccessible(true);
        // updateHandler is private and is read by reflection. hasCallbacks shows whether the
        // runnable is still queued after destroy.
        assertFalse(((Handler) handler.get(stopWatch)).hasCallbacks(stopWatch.runnable));
    }

    @Test
    public void aLapWhilePausedIsIgnored() {
        StopWatchActivity stopWatch = launch(StopWatchActivity.class);
        press(stopWatch, R.id.btnPlay);
        tick(stopWatch, 2_000);
        press(stopWatch, R.id.btnPause);
        press(stopWatch, R.id.btnLap);
        // The lap taken while paused adds no row.
        assertEquals(List.of(), laps(stopWatch));
        press(stopWatch, R.id.btnPause);
        tick(stopWatch, 500);
        press(stopWatch, R.id.btnLap);
        press(stopWatch, R.id.btnPause);
        // The only lap comes at 2_000 + 500 ms, which reads "00:00:02:500". Pausing also shows the
        // laps.
        assertEquals(List.of("1", "00:00:02:500"), laps(stopWatch));
    }

    @Test
    public void aVideoCategoryListsItsVideosWhichPlayOnYoutubeOrAsALink() {
        signIn("A1B2C3");
        Activity categories = open(VideoCategoriesActivities.class, "Vídeos");
        shown(categories, "Pilates");
        tap(categories, 0);
        Activity videos = next();
        // Categories and their videos use the same screen class, so a category tap opens another
        // VideoCategoriesActivities.
        assertEquals(VideoCategoriesActivities.class, videos.getClass());
        List<String> texts = shown(videos, "Saludo al sol");
        assertTrue(texts.contains("Yoga"));
        assertTrue(texts.contains("Estiramientos"));
        tap(videos, 0);
        Intent youtube = nextIntent();
        assertEquals(YoutubePlayerActivity.class.getName(), youtube.getComponent().getClassName());
        // A YouTube video opens the player with its id in "streamingVideoId". The next row is a
        // plain link and opens in the web link screen instead.
        assertEquals("saludoSol01", youtube.getStringExtra("streamingVideoId"));
        tap(videos, 1);
        Intent link = nextIntent();
        assertEquals(WebLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://videos.example.com/estiramientos", link.getStringExtra("extraWebLink"));
    }
}

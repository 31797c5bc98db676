/*
 * A stopwatch with play, pause/resume, lap and stop controls, listing laps in a ZSListView. The
 * shown time is timeBuffer, the time run before the last pause, plus the time since startTime,
 * both measured with SystemClock.uptimeMillis. While running, the Runnable reposts itself with no
 * delay and recalculates the hour, minute, second and millisecond fields that laps copy. The
 * buttons are bound to public methods by name through aq.clicked(this, "name"), so those methods
 * must keep those exact names.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.LapDto;
import com.zalribex.ismygym.partials.RowLap;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;

import java.util.ArrayList;
import java.util.List;

public class StopWatchActivity extends MenuNotificationsParentActivity {

    private RelativeLayout wrapperList;
    private Handler updateHandler;
    private boolean isPaused = false;
    /**
     * startTime is the start of the current running segment, timeBuffer holds the total of earlier
     * segments, timeInMillis is the current segment, and updateTime is their sum.
     */
    private long startTime, timeBuffer, timeInMillis, updateTime;
    private ZSListView listView;
    private List<Object> data;
    private int hours, minutes, seconds, milliseconds, numberOfLaps = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_watch);

        wrapperList = (RelativeLayout) findViewById(R.id.wrapperList);
        updateHandler = new Handler();

        setupTexts();
        setupButtons();
        setupLapsList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A running watch posts itself again and again, so it stops with the screen.
        updateHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("cronometro");
    }

    // ----------------------------------------------------------------------------------------
    // Functional Methods
    // ----------------------------------------------------------------------------------------

    public Runnable runnable = new Runnable() {

        public void run() {
            // Obtenemos el tiempo en milisegundos desde que se puso en marcha el cronómetro
            timeInMillis = SystemClock.uptimeMillis() - startTime;

            // Sumamos dicho tiempo con el buffertime para obtener el tiempo exacto que el cronómetro ha estado en marcha
            updateTime = timeBuffer + timeInMillis;

            // Worked example: an updateTime of 3,723,456 ms gives 3723 seconds, 62 minutes and 1
            // hour, which wraps to 01:02:03:456.
            seconds = (int) (updateTime / 1000);
            minutes = seconds / 60;
            hours = minutes / 60;
            minutes = minutes % 60;
            seconds = seconds % 60;
            milliseconds = (int) (updateTime % 1000);
            // Hours are not wrapped, so %02d widens past 99 hours.
            aq.id(R.id.textTime).text(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ":" + String.format("%03d", milliseconds));

            // Se vuelve a lanzar el runnable para actualizar el tiempo
            updateHandler.postDelayed(this, 0);
        }

    };

    private void setupTexts() {
        aq.id(R.id.textTime).text("00:00:00:000");
        aq.id(R.id.labelLaps).text(AppUtils.getString("vueltas"));
        aq.id(R.id.labelNumberOfLap).text(AppUtils.getString("numero_vuelta"));
        aq.id(R.id.labelLapTime).text(AppUtils.getString("tiempo"));
    }

    private void setupButtons() {

        aq.id(R.id.btnPlay).clicked(this, "btnPlayClicked");
        aq.id(R.id.btnPause).clicked(this, "btnPauseClicked");
        aq.id(R.id.btnLap).clicked(this, "btnLapClicked");
        aq.id(R.id.btnStop).clicked(this, "btnStopClicked");

    }

    public void btnPlayClicked() {
        // Play starts a new session: the lap count goes back to zero and data is replaced, and
        // because getData returns this field the reload shows an empty list.
        numberOfLaps = 0;
        data = new ArrayList<Object>();
        listView.reloadContenidos();

        aq.id(R.id.btnPlay).gone();
        aq.id(R.id.layoutWatchOn).visible();

        // timeBuffer is 0 here, either from its initial value or because stop cleared it.
        startTime = SystemClock.uptimeMillis();
        updateHandler.postDelayed(runnable, 0);
    }

    public void btnPauseClicked() {
        if (!isPaused) {
            isPaused = true;
            // The running segment is added to the buffer, and resume resets startTime, so paused
            // time is never counted. For example, run 5 s, pause for 10 s, then run 2 s: the
            // display shows 7 s.
            timeBuffer += timeInMillis;
            updateHandler.removeCallbacks(runnable);
            aq.id(R.id.imagePause).image(R.drawable.ic_play);
        } else {
            isPaused = false;
            aq.id(R.id.imagePause).image(R.drawable.ic_pause);
            startTime = SystemClock.uptimeMillis();
            updateHandler.postDelayed(runnable, 0);
        }
    }

    public void btnLapClicked() {
        // Laps are ignored while paused, and each lap copies the fields most recently set by the
        // Runnable.
        if (!isPaused) {
            numberOfLaps++;
            LapDto lap = new LapDto(numberOfLaps, hours, minutes, seconds, milliseconds);
            data.add(lap);
            listView.reloadContenidos();
        }
    }

    public void btnStopClicked() {

        timeBuffer += timeInMillis;
        updateHandler.removeCallbacks(runnable);
        // Clearing isPaused and restoring the pause icon means the next play starts in the running
        // state.
        isPaused = false;

        aq.id(R.id.imagePause).image(R.drawable.ic_pause);
        aq.id(R.id.btnPlay).visible();
        aq.id(R.id.layoutWatchOn).gone();

        // Every counter goes back to zero so the next play starts from 00:00:00:000; the lap list
        // stays on screen until the next play.
        timeInMillis = 0;
        startTime = 0;
        timeBuffer = 0;
        updateTime = 0;
        seconds = 0;
        minutes = 0;
        milliseconds = 0;
        hours = 0;
        aq.id(R.id.textTime).text("00:00:00:000");
    }

    private void setupLapsList() {

        data = new ArrayList<Object>();

        // Paging, refresh and selection are no-ops here; only the row binding does work.
        listView = new ZSListView(this) {

            @Override
            public void loadNextPageList(Object lastObject, int currentPage) {
            }

            @Override
            public void onRefresh(ZSListView listView) {
            }

            @Override
            public void onSelectedItem(Object selectedObject, View view, int position, long id) {
            }

            @Override
            public void bindDataList(AQuery aq, Object rowObject, int position, View convertView, ViewGroup parent) {
                ((RowLap) convertView).setLap((LapDto) rowObject);
            }

            @Override
            public RelativeLayout getRelativeLayoutWrapper() {
                return wrapperList;
            }

            @Override
            public List<Object> getData() {
                return data;
            }

            @Override
            public int[] getListViewItemLayoutIds() {
                return new int[] { R.layout._row_lap };
            }

        };
        // No placeholder row is shown while there are no laps.
        listView.setShowNoResultsCell(false);
        listView.reloadContenidos();
    }

}

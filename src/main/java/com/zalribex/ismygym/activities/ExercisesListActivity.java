/*
 * Shows the exercises for one muscle, which arrives as JSON in the "extraMuscleString" extra and
 * is saved under the same key across recreation. The muscle's description decides the list's
 * shape: when it has one, position 0 is a header row holding the muscle itself and the exercises
 * follow. onResume requests the list whenever data holds no exercise rows. The response callback
 * rebuilds data, which the ZSListView reads through getData, and then reloads the list. Tapping an
 * exercise row opens ExerciseDetailActivity with that exercise as JSON.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ExerciseDto;
import com.zalribex.ismygym.dto.MuscleDto;
import com.zalribex.ismygym.partials.RowExercise;
import com.zalribex.ismygym.partials.RowMuscleHeader;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class ExercisesListActivity extends MenuNotificationsParentActivity {
	private ZSListView listView; 
	private MuscleDto muscle;
	/**
	 * Null until the first successful response. When muscleHasDescription is true, index 0 is the
	 * MuscleDto and the rest are ExerciseDto objects; otherwise every element is an ExerciseDto.
	 */
	private List<Object> data;
	/**
	 * Read by bindDataList, onSelectedItem and getItemViewType, so it must be set before the list
	 * binds any rows.
	 */
	private boolean muscleHasDescription=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercises_list);

		RelativeLayout wrapperList = (RelativeLayout) findViewById(R.id.wrapperList);
		String extraMuscleString = getIntent().getStringExtra("extraMuscleString");
		if (!TextUtils.isEmpty(extraMuscleString)) {
			muscle = new Gson().fromJson(extraMuscleString, MuscleDto.class);
		
			// Muestro el nombre del musculo.
			aq.id(R.id.textNombreMusculo).text(muscle.getTitle());
			
			if (muscle != null && !TextUtils.isEmpty(muscle.getDescription()))
				muscleHasDescription=true;
		}
		setupExercisesList(wrapperList);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("extraMuscleString", new Gson().toJson(muscle, MuscleDto.class));
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Android runs this after onCreate and before onResume, so the flag is set again before
		// onResume decides whether to request.
		String musculoString = savedInstanceState.getString("extraMuscleString");
		if (!TextUtils.isEmpty(musculoString)) {
			muscle = new Gson().fromJson(musculoString, MuscleDto.class);
			
			if (muscle != null && !TextUtils.isEmpty(muscle.getDescription()))
				muscleHasDescription=true;
		}
	}
	
	/**
	 * Data is requested only when it is null, or when its size shows no exercise rows: at most
	 * one row with a header, zero without.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// The observer is added here and removed in onPause, so only a resumed screen reacts to
		// lost connectivity.
		ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
		
		// Pido únicamente si necesito cargar los datos.
		if (data == null || (muscleHasDescription && data.size() <= 1) || (!muscleHasDescription && data.size() == 0)) {
			// Pido los ejercicios.
			requestExercises();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		
		// Assumes every notification delivered to this observer carries a ZSNotification.
		ZSNotification notification = (ZSNotification) data;

		// Sin internet
		if ("notificationNoInternetConnection".equals(notification.getNotification())) {
			openNoInternetConnection();
		}
	}
	
	@Override
	protected String getActionBarTitle() {
		return AppUtils.getString("ejercicios");
	}
	
	private void setupExercisesList(RelativeLayout wrapperList) {
		listView = new ZSListView(this) {

			@Override
			public void bindDataList(AQuery aq, Object dto, int position, View view, ViewGroup parent) {
				// The view type from getItemViewType guarantees the view here is a RowMuscleHeader
				// at position 0 with a header, and a RowExercise otherwise.
				if (muscleHasDescription && position == 0) {
					((RowMuscleHeader) view).setMuscle((MuscleDto) dto);
				} 
				else {
					((RowExercise) view).setExercise((ExerciseDto) dto);
				}
			}

			@Override
			public void onSelectedItem(Object dto, View v, final int position, long id) {
				// Taps on the header row are ignored; only exercise rows open the detail screen.
				if (!muscleHasDescription || position > 0) {
					// Pido detalle de exercise.
					String excString = new Gson().toJson(dto, ExerciseDto.class);
					// Creo el bundle con el dto.
					Bundle bun = new Bundle();
					bun.putString("extraExerciseString", excString);			
					
					// Añado el screenName
					if (!TextUtils.isEmpty(mScreenName)) {
						bun.putString("extraScreenTitle", mScreenName);
					}
					openIntent(ExerciseDetailActivity.class, bun);
				}
			}

			@Override
			public void loadNextPageList(Object dtoLastCell, int pageAboutToLoad) {
			}

			@Override
			public List<Object> getData() {
				return data;
			}

			@Override
			public int[] getListViewItemLayoutIds() {
				// The order must match getItemViewType: index 0 is the header layout and index 1
				// is the exercise layout.
				return new int[] { R.layout._row_muscle_header, R.layout._row_exercise };
			}

			@Override
			public RelativeLayout getRelativeLayoutWrapper() {
				return wrapperList;
			}

			@Override
			public int getItemViewType(int position) {
				if (muscleHasDescription && position == 0) {
					return 0;
				}
				return 1;
			}

			@Override
			public void onRefresh(ZSListView view) {
				
			}
		};
		
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dimen1));
	}
	
	private void requestExercises() {
		// Muestro el diálogo de carga.
		showLoading();
		
		ExerciseDto dto = new ExerciseDto();

		// For a muscle id of 12 this gives "ejercicio/list?id=12".
		String url = String.format("ejercicio/list?id=%d", muscle.getMuscleId());
		dto.getAndCache(url, ExerciseDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
			
			@Override
			public void remoteDtoServerFinish(List<Object> dtoObjects, int serverResponseCode, String serverResponseString, String total,
					JSONObject serverJSONResponse) {
				
				// Quito el diálogo de carga.
				hideLoading();
				// A fresh list replaces the old one. If the response is null or empty, data stays
				// empty and no header is added, so the next onResume requests again. With a header
				// and 5 exercises, the size is 6.
				data = new ArrayList<Object>();

				if (dtoObjects != null && dtoObjects.size() > 0) {
					if (muscleHasDescription) {
						data.add(muscle);
					}
					data.addAll(dtoObjects);
				}

				listView.setShowNoResultsCell(true);
				listView.reloadContenidos();
			}
			
			@Override
			public void remoteDtoServerError(String serverResponseString, int serverResponseCode, String serverResponseError) {
				//Quito el diálogo de carga
				hideLoading();
				// data is left as it was, so if the first load fails it stays null and the next
				// onResume tries again.
				showFinishingErrorDialog(serverResponseError);
			}
		});
	}
}

/*
 * Shows the exercises of one week of a routine, grouped by weekday. The routine and the week
 * arrive as Gson JSON extras and are written back to the saved state. On resume, if no rows are
 * loaded yet, the week's exercises are fetched and split into seven per-day lists by each
 * exercise's day flags. These are then flattened into the shared data list, with a day-name String
 * before each non-empty group. The list view reads data through getData, and String entries are
 * drawn as headers. Tapping an exercise opens its detail screen.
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
import com.zalribex.ismygym.dto.RoutineDto;
import com.zalribex.ismygym.dto.RoutineExerciseDto;
import com.zalribex.ismygym.dto.WeekDto;
import com.zalribex.ismygym.partials.RowRoutineExercise;
import com.zalribex.ismygym.partials.RowWeekDay;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class RoutineDetailActivity extends MenuNotificationsParentActivity
{
	/**
	 * Filled from the intent extras in onCreate and read again in onRestoreInstanceState. The
	 * week's id picks which exercises are requested.
	 */
	private RoutineDto routineDto;
	private WeekDto weekDto;
	/**
	 * Listado por dia de semana de los ejercicios
	 */
	private List<RoutineExerciseDto> mondayExercises;
	/**
	 * Rebuilt on each successful response. An exercise flagged for several days is added to each
	 * of those lists.
	 */
	private List<RoutineExerciseDto> tuesdayExercises;
	private List<RoutineExerciseDto> wednesdayExercises;
	private List<RoutineExerciseDto> thursdayExercises;
	private List<RoutineExerciseDto> fridayExercises;
	private List<RoutineExerciseDto> saturdayExercises;
	private List<RoutineExerciseDto> sundayExercises;
	/**
	 * Listado global de ejercicios con los nombres de los días intercalados con cada grupo de ejercicios correspondiente a cada día.<br/>
	 * La separación de los ejercicios para cada día se hace según las propiedades booleanas de cada ejercicio.
	 */
	private List<Object> data;
	/**
	 * Built in setupExercisesList. It reads the data field through getData, so reassigning data
	 * followed by reloadContenidos shows the new rows.
	 */
	private ZSListView listView;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routine_detail);
		
		// The same keys are filled by RoutinesListActivity and RoutineWeeksListActivity when they
		// open this screen.
		String routineString = getIntent().getStringExtra("extraRoutineString");
		// Obtenemos la rutina seleccionada de este extra
		if(!TextUtils.isEmpty(routineString))
		{
			routineDto = new Gson().fromJson(routineString, RoutineDto.class);
		}
		
		String weekString = getIntent().getStringExtra("extraWeekString");
		// Obtenemos la semana seleccionada de este extra
		if(!TextUtils.isEmpty(weekString))
		{
			weekDto = new Gson().fromJson(weekString, WeekDto.class);
		}
		
		// The title set below dereferences both routineDto and weekDto, so both extras must be
		// present at this point.
		RelativeLayout wrapperList = (RelativeLayout) findViewById(R.id.wrapperList);
		
		// Título de la rutina y la semana
		aq.id(R.id.textNombreRutina).text(routineDto.getTitle() + " - " + weekDto.getTitle());
		
		// Lista
		setupExercisesList(wrapperList);
		
		// AQuery finds the handler by its method name, so btnStopwatchClicked must stay public and
		// keep that exact name.
		aq.id(R.id.btnStopwatch).clicked(this, "btnStopwatchClicked");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Guardamos los objetos modelo del activity
		Gson gson = new Gson();
		// Only the two model objects are saved, not the exercise rows. After the activity is
		// recreated, data is null, so onResume requests the exercises again.
		outState.putString("extraRoutineString", gson.toJson(routineDto, RoutineDto.class));
		outState.putString("extraWeekString", gson.toJson(weekDto, WeekDto.class));
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Recuperamos los objetos modelo del activity
		Gson gson = new Gson();
		String routineString = savedInstanceState.getString("extraRoutineString");
		if(!TextUtils.isEmpty(routineString))
		{
			routineDto = gson.fromJson(routineString, RoutineDto.class);
		}
		
		String weekString = savedInstanceState.getString("extraWeekString");
		if(!TextUtils.isEmpty(weekString))
		{
			weekDto = gson.fromJson(weekString, WeekDto.class);
		}
	}

	@Override
	protected void onResume ()
	{
		// An empty data list counts as not loaded. A week whose response has no exercises is
		// therefore requested again on every resume.
		super.onResume();
		// The observer is registered only while the screen is resumed and removed in onPause, so
		// update only reacts to the no-connection notification while the screen is visible.
		ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
		
		// Si ya tenemos los datos cargados no volvemos a hacer el request
		if(data == null || data.size() == 0)
		{
			// Obtenemos los ejercicios de la semana
			requestExercises();
		}
	}

	@Override
	protected void onPause ()
	{
		super.onPause();
		ZSNotificationCenter.getInstance().removeObserver("notificationNoInternetConnection", this);
	}

	@Override
	public void update (Observable observable, Object object)
	{
		super.update(observable, object);
		
		// The cast assumes every object delivered to this observer is a ZSNotification.
		ZSNotification notification = (ZSNotification) object;
		if("notificationNoInternetConnection".equals(notification.getNotification()))
		{
			openNoInternetConnection();
		}
	}

	@Override
	protected String getActionBarTitle ()
	{
		return AppUtils.getString("rutinas");
	}
	
	private void setupExercisesList(RelativeLayout wrapperList)
	{
		// Refresh and paging are no-ops, so the list shows exactly what data holds when
		// reloadContenidos is called.
		listView = new ZSListView(this)
		{
			@Override
			public void onRefresh (ZSListView listView)
			{
			}
			
			@Override
			public void loadNextPageList (Object dto, int pageNumber)
			{
			}
			
			@Override
			public void bindDataList (AQuery aq2, Object dto, int position, View view, ViewGroup parent)
			{
				// A String is a day header and is bound to a RowWeekDay. Anything else is bound as
				// a RoutineExerciseDto. This matches the row type chosen in getItemViewType.
				if(dto instanceof String)
				{
					String dayName = (String) dto;
					((RowWeekDay)view).setDayName(dayName);
				}
				else
				{
					RoutineExerciseDto routineExercise = (RoutineExerciseDto) dto;
					((RowRoutineExercise)view).setRoutineExercise(routineExercise);
				}
			}
			
			@Override
			public void onSelectedItem (Object modeloLista, View view, int position, long id)
			{
				// Taps on day headers are ignored. An exercise tap passes its series, repetitions
				// and exercise JSON to ExerciseDetailActivity.
				if(modeloLista instanceof RoutineExerciseDto)
				{
					RoutineExerciseDto routineExercise = (RoutineExerciseDto) modeloLista;
					String series = routineExercise.getSeries();
					String repetitions = routineExercise.getRepetitions();
					ExerciseDto exercise = routineExercise.getExercise();
					String exerciseString = new Gson().toJson(exercise, ExerciseDto.class);
					
					Bundle bundle = new Bundle();
					bundle.putString("extraExerciseSeries", series);
					bundle.putString("extraExerciseRepetitions", repetitions);
					bundle.putString("extraExerciseString", exerciseString);
					
					openIntent(ExerciseDetailActivity.class, bundle);
				}
			}
			
			@Override
			public int[] getListViewItemLayoutIds ()
			{
				// Index 0 is the day-header layout and index 1 is the exercise layout, matching
				// the values returned by getItemViewType.
				return new int[] { R.layout._row_week_day, R.layout._row_routine_exercise };
			}
			
			@Override
			public List<Object> getData ()
			{
				return data;
			}
			
			@Override
			public RelativeLayout getRelativeLayoutWrapper ()
			{
				return wrapperList;
			}
			
			@Override
			public int getItemViewType (int position)
			{
				// For example, data of [header, A, B, header, A] gives the types 0, 1, 1, 0, 1.
				if(data.get(position) instanceof String)
				{
					return 0;
				}
				else
				{
					return 1;
				}
			}
		};
	}

	/**
	 * Obtiene los ejercicios de la semana y los agrupa por día
	 */
	private void requestExercises()
	{
		// Each of the two response callbacks calls hideLoading, so the indicator is cleared on
		// success and on error.
		showLoading();
		
		// The week id is put into the query string. With %d it must be an integral value, and
		// weekDto must be non-null.
		String urlService = String.format("rutina/ejercicios?id=%d", weekDto.getWeekId());
		
		new RoutineExerciseDto().getAndCache(urlService, RoutineExerciseDto.class, new ZSRemoteDto.RemoteDtoResponseListener()
		{
			@Override
			public void remoteDtoServerFinish (List<Object> objetos, int httpStatus, String msg, String total, JSONObject rawdata)
			{
				hideLoading();
				
				// cada vez que se vuelva a los contenidos de este menú, limpiamos el data de todas formas
				data = new ArrayList<Object>();
				// On an empty or null response, data stays an empty list. The no-results cell is
				// then shown, and the next resume requests again.
				if(objetos != null && objetos.size() > 0)
				{
					// Inicializamos las listas por día
					mondayExercises = new ArrayList<RoutineExerciseDto>();
					tuesdayExercises = new ArrayList<RoutineExerciseDto>();
					wednesdayExercises = new ArrayList<RoutineExerciseDto>();
					thursdayExercises = new ArrayList<RoutineExerciseDto>();
					fridayExercises = new ArrayList<RoutineExerciseDto>();
					saturdayExercises = new ArrayList<RoutineExerciseDto>();
					sundayExercises = new ArrayList<RoutineExerciseDto>();
					
					@SuppressWarnings("unchecked")
					List<RoutineExerciseDto> requestExercisesList = (List<RoutineExerciseDto>) (List<?>) objetos;
					for(RoutineExerciseDto routineExercise : requestExercisesList)
					{
						// These are separate ifs, not else-ifs. An exercise flagged for Monday and
						// Thursday appears under both headers.
						if(routineExercise.isOnMonday())
						{
							mondayExercises.add(routineExercise);
						}
						if(routineExercise.isOnTuesday())
						{
							tuesdayExercises.add(routineExercise);
						}
						if(routineExercise.isOnWednesday())
						{
							wednesdayExercises.add(routineExercise);
						}
						if(routineExercise.isOnThursday())
						{
							thursdayExercises.add(routineExercise);
						}
						if(routineExercise.isOnFriday())
						{
							fridayExercises.add(routineExercise);
						}
						if(routineExercise.isOnSaturday())
						{
							saturdayExercises.add(routineExercise);
						}
						if(routineExercise.isOnSunday())
						{
							sundayExercises.add(routineExercise);
						}
					}
					
					// Appends to the data list just created above, so the rows are built only from
					// this response.
					organizeDataList();
				}
				
				// Mostramos la vista de no hay resultados si la lista está vacía
				listView.setShowNoResultsCell(true);
				
				// Volvemos a cargar el listado
				listView.reloadContenidos();
			}
			
			@Override
			public void remoteDtoServerError (String status, int httpStatus, String mensaje)
			{
				// The server's message is shown in the error dialog, and data is left as it was.
				hideLoading();
				showFinishingErrorDialog(mensaje);
			}
		});
	}
	
	/**
	 * Organiza el listado de datos global según los días de la semana
	 */
	private void organizeDataList()
	{
		// Days are always added Monday to Sunday, and a day with no exercises gets no header.
		// Example: Monday with e1 and e2, Tuesday empty, Wednesday with e3 gives [lunes, e1, e2,
		// miercoles, e3], with the headers resolved through AppUtils.getString.
		if(mondayExercises.size() > 0)
		{
			data.add(AppUtils.getString("lunes"));
			data.addAll(mondayExercises);
		}
		if(tuesdayExercises.size() > 0)
		{
			data.add(AppUtils.getString("martes"));
			data.addAll(tuesdayExercises);
		}
		if(wednesdayExercises.size() > 0)
		{
			data.add(AppUtils.getString("miercoles"));
			data.addAll(wednesdayExercises);
		}
		if(thursdayExercises.size() > 0)
		{
			data.add(AppUtils.getString("jueves"));
			data.addAll(thursdayExercises);
		}
		if(fridayExercises.size() > 0)
		{
			data.add(AppUtils.getString("viernes"));
			data.addAll(fridayExercises);
		}
		if(saturdayExercises.size() > 0)
		{
			data.add(AppUtils.getString("sabado"));
			data.addAll(saturdayExercises);
		}
		if(sundayExercises.size() > 0)
		{
			data.add(AppUtils.getString("domingo"));
			data.addAll(sundayExercises);
		}
	}
	
	/**
	 * Reached by name through the AQuery click binding in onCreate.
	 */
	public void btnStopwatchClicked()
	{
		openIntent(StopWatchActivity.class);
	}
}

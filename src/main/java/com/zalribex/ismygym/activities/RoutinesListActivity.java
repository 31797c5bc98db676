package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.RoutineCategoryDto;
import com.zalribex.ismygym.dto.RoutineDto;
import com.zalribex.ismygym.dto.WeekDto;
import com.zalribex.ismygym.partials.RowRoutine;
import com.zalribex.ismygym.partials.RowRoutineCategoryHeader;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Lists the routines of one category. When the category has a description or guidelines, it is
 * shown first as a header row.
 */
public class RoutinesListActivity extends MenuNotificationsParentActivity
{
	private List<Object> data;
	private ZSListView listView;

	/**
	 * La categoría de rutinas
	 */
	private RoutineCategoryDto routineCategory;
	/**
	 * Indica si la categoría de rutinas tiene descripción o pautas para mostrar la información de cabecera
	 */
	private boolean categoryHasDescriptionOrGuidelines = false;
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routines_list);
		
		String routineCategoryString = getIntent().getStringExtra("extraRoutineCategoryString");
		// Obtenemos la categoría seleccionada de este extra
		if(!TextUtils.isEmpty(routineCategoryString))
		{
			routineCategory = new Gson().fromJson(routineCategoryString, RoutineCategoryDto.class);
			// This flag decides whether position 0 is the header. It must agree with
			// requestRoutines, bindDataList, onSelectedItem and getItemViewType.
			if(routineCategory != null && (!TextUtils.isEmpty(routineCategory.getDescription()) || !TextUtils.isEmpty(routineCategory.getGuidelines())))
			{
				categoryHasDescriptionOrGuidelines = true;
			}
		}
		
		RelativeLayout wrapperList = (RelativeLayout) findViewById(R.id.wrapperList);
		
		// Título de la categoría
		aq.id(R.id.textNombreCategoriaRutina).text(routineCategory.getTitle());
		
		// Lista
		setupRoutinesList(wrapperList);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Guardamos los objetos modelo del activity
		outState.putString("extraRoutineCategoryString", new Gson().toJson(routineCategory, RoutineCategoryDto.class));
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Recuperamos los objetos modelo del activity
		String routineCategoryString = savedInstanceState.getString("extraRoutineCategoryString");
		if(!TextUtils.isEmpty(routineCategoryString))
		{
			routineCategory = new Gson().fromJson(routineCategoryString, RoutineCategoryDto.class);
			if(routineCategory != null && (!TextUtils.isEmpty(routineCategory.getDescription()) || !TextUtils.isEmpty(routineCategory.getGuidelines())))
			{
				categoryHasDescriptionOrGuidelines = true;
			}
		}
	}

	@Override
	protected void onResume ()
	{
		// Routines are requested again when data is null, or when it holds no routines. At most one
		// item with a header category, or none without one, counts as no routines.
		super.onResume();
		ZSNotificationCenter.getInstance().addObserver("notificationNoInternetConnection", this);
		
		// Si ya tenemos las rutinas cargadas no volvemos a hacer el request
		if(data == null || (categoryHasDescriptionOrGuidelines && data.size() <= 1) || (!categoryHasDescriptionOrGuidelines && data.size() == 0))
		{
			// Obtenemos las rutinas de la categoría
			requestRoutines();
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
	
	private void setupRoutinesList(RelativeLayout wrapperList)
	{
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
				// Position 0 is the header only when the flag is set; every other row is a
				// RoutineDto.
				if(categoryHasDescriptionOrGuidelines && position == 0)
				{
					RoutineCategoryDto routineCategory = (RoutineCategoryDto) dto;
					((RowRoutineCategoryHeader)view).setRoutineCategory(routineCategory);
				}
				else
				{
					RoutineDto routine = (RoutineDto) dto;
					((RowRoutine)view).setRoutine(routine);
				}
			}
			
			@Override
			public void onSelectedItem (Object modeloLista, View view, int position, long id)
			{
				// Taps on the header are ignored.
				if(!categoryHasDescriptionOrGuidelines || position > 0)
				{
					// Según cuántas semanas trae la rutina decidimos a dónde ir después
					RoutineDto routine = (RoutineDto) modeloLista;
					List<WeekDto> weeksList = routine.getWeeksList();
					// A routine with a null or empty weeks list does nothing when tapped. With
					// exactly one week the week list is skipped and the detail opens directly;
					// with more, the week list is opened with the routine only.
					if(weeksList != null && weeksList.size() > 0)
					{
						if(weeksList.size() == 1)
						{
							// Vamos al detalle
							WeekDto week = weeksList.get(0);
							Gson gson = new Gson();
							String routineString = gson.toJson(routine, RoutineDto.class);
							String weekString = gson.toJson(week, WeekDto.class);
							
							Bundle bundle = new Bundle();
							bundle.putString("extraRoutineString", routineString);
							bundle.putString("extraWeekString", weekString);
							
							if(!TextUtils.isEmpty(mScreenName))
							{
								// Enviamos el nombre de la pantalla a la siguiente
								bundle.putString("extraScreenTitle", mScreenName);
							}

							openIntent(RoutineDetailActivity.class, bundle);
						}
						else
						{
							// Lista de semanas
							String routineString = new Gson().toJson(routine, RoutineDto.class);
							
							Bundle bundle = new Bundle();
							bundle.putString("extraRoutineString", routineString);

							if(!TextUtils.isEmpty(mScreenName))
							{
								// Enviamos el nombre de la pantalla a la siguiente
								bundle.putString("extraScreenTitle", mScreenName);
							}
							
							openIntent(RoutineWeeksListActivity.class, bundle);
						}
					}
				}
			}
			
			@Override
			public int[] getListViewItemLayoutIds ()
			{
				// The array index is the view type: 0 for the category header, 1 for a routine
				// row.
				return new int[] { R.layout._row_routine_category_header, R.layout._row_routine };
			}
			
			@Override
			public List<Object> getData ()
			{
				return data;
			}
			
			@Override
			public int getItemViewType (int position)
			{
				if(categoryHasDescriptionOrGuidelines && position == 0)
				{
					return 0;
				}
				else
				{
					return 1;
				}
			}
			
			@Override
			public RelativeLayout getRelativeLayoutWrapper ()
			{
				return wrapperList;
			}
		};
	}

	/**
	 * Obtiene la información de las rutinas
	 */
	private void requestRoutines()
	{
		showLoading();
		
		// %d needs getRoutineCategoryId() to return an integral type, or String.format throws.
		String urlService = String.format("rutina/list?id=%d", routineCategory.getRoutineCategoryId());
		
		new RoutineDto().getAndCache(urlService, RoutineDto.class, new ZSRemoteDto.RemoteDtoResponseListener()
		{
			@Override
			public void remoteDtoServerFinish (List<Object> objetos, int httpStatus, String msg, String total, JSONObject rawdata)
			{
				hideLoading();
				
				// cada vez que se vuelva a los contenidos de este menú, limpiamos el data de todas formas
				data = new ArrayList<Object>();
				// The header is added only when there are routines, so an empty response leaves
				// data empty.
				if(objetos != null && objetos.size() > 0)
				{
					if(categoryHasDescriptionOrGuidelines)
					{
						// Insertamos la categoría de rutinas en la primera posición antes de cargar las rutinas si y sólo si hay información que mostrar
						data.add(routineCategory);
					}
					// Routines follow the header, so with a header the routine at data index p
					// sits at list position p.
					data.addAll(objetos);
				}

				// Volvemos a cargar el listado
				listView.reloadContenidos();
			}
			
			@Override
			public void remoteDtoServerError (String status, int httpStatus, String mensaje)
			{
				hideLoading();
				showFinishingErrorDialog(mensaje);
			}
		});
	}
}

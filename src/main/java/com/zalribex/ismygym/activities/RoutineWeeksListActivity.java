/*
 * Lists the weeks of one routine that arrives as a Gson JSON extra, with no network request. The
 * rows come straight from the routine's week list, both in onCreate and after a state restore.
 * Tapping a week opens RoutineDetailActivity with the routine and that week as JSON extras, plus
 * the screen name when one is set.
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
import com.zalribex.ismygym.dto.RoutineDto;
import com.zalribex.ismygym.dto.WeekDto;
import com.zalribex.ismygym.partials.RowWeek;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;

import java.util.ArrayList;
import java.util.List;

public class RoutineWeeksListActivity extends MenuNotificationsParentActivity
{
	/**
	 * Holds the WeekDto items copied from routine.getWeeksList(). The list view reads this field
	 * through getData.
	 */
	private List<Object> data;
	private ZSListView listView;
	
	private RoutineDto routine;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routine_weeks_list);
		
		String routineString = getIntent().getStringExtra("extraRoutineString");
		// The extra must hold a routine with a week list, since both are dereferenced right away.
		routine = new Gson().fromJson(routineString, RoutineDto.class);
		
		data = new ArrayList<Object>();
		data.addAll(routine.getWeeksList());
		
		RelativeLayout wrapperList = (RelativeLayout) findViewById(R.id.wrapperList);
		
		// Título de la rutina
		aq.id(R.id.textNombreRutina).text(routine.getTitle());
		
		// Lista
		setupWeeksList(wrapperList);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString("extraRoutineString", new Gson().toJson(routine, RoutineDto.class));
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		String routineString = savedInstanceState.getString("extraRoutineString");
		if(!TextUtils.isEmpty(routineString))
		{
			routine = new Gson().fromJson(routineString, RoutineDto.class);
			// The rows are rebuilt from the restored routine. reloadContenidos runs only once the
			// list view has been created, and getData then returns the new list.
			data = new ArrayList<Object>();
			data.addAll(routine.getWeeksList());
			if(listView != null)
			{
				listView.reloadContenidos();
			}
		}
	}

	@Override
	protected void onResume ()
	{
		// Nothing is fetched here, because every row comes from the routine extra.
		super.onResume();
		
		// Aquí no se obtiene información del web service
	}

	@Override
	protected String getActionBarTitle ()
	{
		return AppUtils.getString("rutinas");
	}
	
	private void setupWeeksList(RelativeLayout wrapperList)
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
				// Every entry in data is a WeekDto, and only one row layout is used.
				WeekDto week = (WeekDto) dto;
				((RowWeek)view).setWeek(week);
			}
			
			@Override
			public void onSelectedItem (Object modeloLista, View view, int position, long id)
			{
				WeekDto week = (WeekDto) modeloLista;
				// Enviamos la rutina y la semana seleccionada
				Gson gson = new Gson();
				String routineString = gson.toJson(routine, RoutineDto.class);
				String weekString = gson.toJson(week, WeekDto.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("extraRoutineString", routineString);
				bundle.putString("extraWeekString", weekString);
				
				// The current screen name is forwarded as extraScreenTitle only when it is
				// non-empty.
				if(!TextUtils.isEmpty(mScreenName))
				{
					// Enviamos el nombre de la pantalla a la siguiente
					bundle.putString("extraScreenTitle", mScreenName);
				}

				openIntent(RoutineDetailActivity.class, bundle);
			}
			
			@Override
			public int[] getListViewItemLayoutIds ()
			{
				// Only one layout is listed and getItemViewType is not overridden, so every row
				// uses the week layout.
				return new int[] { R.layout._row_week };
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
		};
		// The divider height is the dimen1 resource converted to pixels. The list is loaded right
		// after setup because data is already filled in onCreate.
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dimen1));
		
		// Mostramos la vista de no hay resultados si la lista está vacía
		listView.setShowNoResultsCell(true);
		
		// Cargamos el listado
		listView.reloadContenidos();
	}
}

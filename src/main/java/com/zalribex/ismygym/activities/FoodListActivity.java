package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.adapter.FoodListAdapter;
import com.zalribex.ismygym.dto.FoodDto;
import com.zalribex.ismygym.dto.MacroDto;
import com.zalribex.ismygym.dto.MealDto;
import com.zalribex.ismygym.dto.UserMacrosDto;
import com.zalribex.ismygym.interfaces.FoodSelection;
import com.zalribex.ismygym.partials.RowInfoNutrition;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lets the user pick foods and quantities, totals their macros against the dish's targets, and
 * posts the totals to "socio/registrarMacro".
 */
public class FoodListActivity extends MenuNotificationsParentActivity implements FoodSelection {
	private RecyclerView mRecyclerView;
	private FoodListAdapter mAdapter;
	private NumberFormat mFormatter=NumberFormat.getInstance();
	private MealDto mDish;
	/**
	 * Static, so the food list outlives this activity. Later visits reuse it without a request.
	 * This file only ever adds to it.
	 */
	private static List<FoodDto> mData= new ArrayList<FoodDto>();
	private float currentProt=0, currentFat=0, currentHydr=0;

	
	/**
	 * The only place mDish is read from the intent. onCreate falls back to an empty MealDto if it
	 * is still null.
	 */
	@Override
	protected String getActionBarTitle() {
		String extraDishString = getIntent().getStringExtra("extraDishString");
		if (!TextUtils.isEmpty(extraDishString)) {
			mDish = new Gson().fromJson(extraDishString, MealDto.class);
			if(mDish!=null && !TextUtils.isEmpty(mDish.getName())){
				return mDish.getName();
			}
		}
		return AppUtils.getString("macros_manuales"); 
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_list);


		if (mDish == null) {
			mDish = new MealDto();
			// The empty MacroDto lets updateMacros call mDish.getMacro() without a null check.
			mDish.setMacro(new MacroDto());
		}
		
		// Always exactly one decimal, e.g. 12.34 is shown as "12.3".
		mFormatter.setMinimumFractionDigits(1);
		mFormatter.setMaximumFractionDigits(1);

		// Asigno el click de submit.
		aq.id(R.id.buttonSubmit).clicked(this, "sendMacros");

		setupTexts();
		// Must run before updateMacros, which reads mAdapter.
		setupRecyclerView();
		updateMacros();
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but requestFood goes to the server only while the static list is
		// empty.
		requestFood();
	}
	


	@Override
	public void onFoodQuantityChanged() {
		//Actualizo datos
		updateMacros();
	}
	

	@Override
	public void onFoodSelected(FoodListAdapter.FoodWrapper foodwr) {
		showToast(AppUtils.getString("comida_seleccionada_correctamente"));
		updateMacros();
	}
	
	

	@Override
	public void onFoodRemoved(FoodListAdapter.FoodWrapper foodwr) {
		showToast(AppUtils.getString("comida_eliminada_correctamente"));
		updateMacros();
	}
	
	

	@Override
	public void onRowBtnClicked(FoodListAdapter.FoodWrapperType foodwrtype) {
		if(foodwrtype == FoodListAdapter.FoodWrapperType.SEEK_BAR){
			//Pulsado el boton aqui
			openIntent(FoodSugestionActivity.class);
		}
		
	}
	
	@Override
	public void searchTextChanged(String text, int firstResultPosition) {
		// Mueve el recyclerView a la posición que le indicamos.
		mRecyclerView.scrollToPosition(firstResultPosition);
	}
	
	

	public void sendMacros() {
		//Si el usuario quiere registrar unos macros vacios le mando mensaje
		if(currentProt<=0 && currentFat<=0 && currentHydr<=0){
			showDismissableInfoDialog(AppUtils.getString("error_macros"));
		}else{
			showDialogConfirm(AppUtils.getString("confirmacion_registro_macro"),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showLoading();
					
					
					// Sends the totals last computed by updateMacros, under the keys the server
					// call expects.
					Map<String, Object> params = new HashMap<String, Object>();
					
					// Añadimos los macros al map de atributos para el parámetro del POST
					params.put("proteinas", currentProt);
					params.put("grasas", currentFat);
					params.put("hidratos", currentHydr);
					
					// Creo el post que hay que enviar al server
					new UserMacrosDto().post("socio/registrarMacro", params, null, new ZSRemoteDto.RemoteDtoResponseListener() {
						@Override
						public void remoteDtoServerError(String serverResponseString, int serverResponseCode, String serverResponseError) {
							hideLoading();
							showDismissableInfoDialog(serverResponseError);
						}
						
						@Override
						public void remoteDtoServerFinish(List<Object> dtoObjects, int serverResponseCode, String serverResponseString, String total, JSONObject serverJSONResponse) {
							hideLoading();
							showDialogMessage(AppUtils.getString("aviso"), AppUtils.getString("macro_registrada_correctamente"),
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Notifiquemos a quien sea que los macros han cambiado.
											ZSNotificationCenter.getInstance().postNotification("macrosUpdated", null);
											// Cierro la pantalla
											finish();
										}
									});
						}
					});
				}
			});
		}
	}
	
	/**
	 * Recomputes the totals from scratch on every change. For each selected food, factor = value /
	 * divider. For example, a value of 150 with a divider of 100 gives 1.5, so 20 protein adds 30.
	 * A zero divider makes the float division yield Infinity or NaN.
	 */
	private void updateMacros() {
		currentProt=0;
		currentFat=0;
		currentHydr=0;
		
		//Pillo la lista de seleccionados
		List<FoodListAdapter.FoodWrapper> selectedItems = new ArrayList<>(mAdapter.getSelectedItems());
		//Calculamos y actualizamos valores
		float factor=0;
		for (FoodListAdapter.FoodWrapper item : selectedItems) {
			factor=item.getValue()/item.getFood().getDivider();
			currentProt+=(item.getFood().getProteins()*factor);
			currentFat+=(item.getFood().getFat()*factor);
			currentHydr+=(item.getFood().getHydrates()*factor);
		}
		

		//Actualizo RowNutrition
		RowInfoNutrition nutritionInfo= (RowInfoNutrition)findViewById(R.id.nutritionInfo);
		// Shows the current totals next to the dish's target proteins, fat and hydrates.
		nutritionInfo.set(currentProt, currentFat, currentHydr, mDish.getMacro().getProteins(), mDish.getMacro().getFat(), mDish.getMacro().getHydrates());
		
	}



	private void setupTexts() {
		aq.id(R.id.buttonSubmit).text(AppUtils.getString("anyadir_registro_macros"));
		
		if (mDish != null) {
			aq.id(R.id.textViewLabelProt).text(AppUtils.getString("proteinas_sin_valor"));
			aq.id(R.id.textViewLabelFat).text(AppUtils.getString("grasas_sin_valor"));
			aq.id(R.id.textViewLabelHydr).text(AppUtils.getString("hidratos_sin_valor"));
			
		} 
	}

	
	private void setupRecyclerView() {
		// Obtengo
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// Crea un administrador de layout para el recyclerView.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Recibe esta partial como listener.
		mAdapter = new FoodListAdapter(this,this);
		// Setea el adaptador.
		mRecyclerView.setAdapter(mAdapter);

	}
	
	private void requestFood() {
		// Captured as final so the response callback can set data on it.
		final FoodListAdapter adapter = (FoodListAdapter) mRecyclerView.getAdapter();
		
		// Hacer llamada al server solo si se está navegando por primera vez. En
		// cualquier otro caso, usar una lista estática.
		if(mData.size()==0){
			// Muestro el diálogo de carga.
			showLoading();
			new FoodDto().getAndCache("alimento/list", FoodDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
				public void remoteDtoServerFinish(List<Object> dtoObjects, int serverResponseCode, String serverResponseString, String total,
						JSONObject serverJSONResponse) {

					// Quito el diálogo de carga.
					hideLoading();
					
					// A null or empty response leaves mData empty, so the next resume requests
					// again.
					if (dtoObjects != null && dtoObjects.size() > 0) {
						// The double cast is needed because List<Object> cannot be cast straight
						// to List<FoodDto>. It assumes every element is a FoodDto. The list is
						// cleared first, so a second request still pending adds no duplicates.
						mData.clear();
						mData.addAll((List<FoodDto>)(Object)dtoObjects);
						adapter.setData(mData);
					}
				}
				
				public void remoteDtoServerError(String serverResponseString, int serverResponseCode, String serverResponseError) {
					// Quito el diálogo de carga.
					hideLoading();
					
					// Muestro un error no recuperable, con cerrar y salir.
					showFinishingErrorDialog(serverResponseError);
				}
			});
		}else{
			adapter.setData(mData);
		}
	}


}

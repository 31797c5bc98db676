/*
 * Lets the user log protein, fat and carbohydrate amounts by hand against the macro budget passed
 * in the extras, and previews them on the nutrition rings while typing. onCreate computes the
 * remaining budget once, and both the hints and updateRings use it. A text watcher shared by all
 * three fields re-parses them on each edit and redraws the rings. On submit the values are
 * checked, confirmed in a dialog, posted to the server, and a "macrosUpdated" notification is
 * broadcast before finishing. This activity also listens for that notification and closes when it
 * arrives.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.UserMacrosDto;
import com.zalribex.ismygym.partials.RowInfoNutrition;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

public class ManualMacrosActivity extends MenuNotificationsParentActivity {

	private EditText etProt;
	private EditText etFat;
	private EditText etHydr;

	/**
	 * Last values parsed from the three fields, 0 while a field is empty; the rings draw from
	 * them.
	 */
	private float prot = 0f;
	private float fat = 0f;
	private float hydr = 0f;

	private RowInfoNutrition infoNutrition;
	private UserMacrosDto userMacros;

	/**
	 * Remaining budget (goal minus amount already eaten), computed once in onCreate; it can be
	 * negative when the goal is exceeded.
	 */
	private float availProt = 0f;
	private float availFat = 0f;
	private float availHydr = 0f;

	/**
	 * Default-locale formatter, fixed to exactly one decimal in onCreate, so 60 shows as "60.0" or
	 * "60,0" depending on locale.
	 */
	private NumberFormat mFormatter = NumberFormat.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_manual_macros);

		mFormatter.setMinimumFractionDigits(1);
		mFormatter.setMaximumFractionDigits(1);

		aq.id(R.id.btnContinuar).text(AppUtils.getString("anyadir_registro_macros")).clicked(view -> btnContinuarClicked());

		userMacros = getRemoteDtoFromExtras("extraMacrosDto", UserMacrosDto.class);

		// Example: getCountProteins 150 and getCurrentProteins 90 give availProt 60.
		availProt = userMacros.getCountProteins() - userMacros.getCurrentProteins();
		availFat = userMacros.getCountFat() - userMacros.getCurrentFat();
		availHydr = userMacros.getCountHydrates() - userMacros.getCurrentHydrates();

		infoNutrition = findViewById(R.id.nutritionInfo);

		// First draw, with prot, fat and hydr still 0, so the rings show only what is already
		// eaten against the budget.
		updateRings();

        ZSNotificationCenter.getInstance().addObserver("macrosUpdated", this);

		setupEditTexts();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the addObserver in onCreate.
        ZSNotificationCenter.getInstance().removeObserver("macrosUpdated", this);
    }

    @Override
    public void update(Observable _observable, Object _data) {
        super.update(_observable, _data);

        ZSNotification notification = (ZSNotification) _data;

        // Handle different notifications
        if("macrosUpdated".equals(notification.getNotification())) {
            // Another screen has registered macros, so the budget this screen was opened with no
            // longer holds.
            finish();
        }
    }

    @Override
	protected String getActionBarTitle() {
		return AppUtils.getString("nutricion");
	}

	private void setupEditTexts() {
		// EditTexts
		etProt = (EditText) findViewById(R.id.editTextProt);
		etFat = (EditText) findViewById(R.id.editTextFat);
		etHydr = (EditText) findViewById(R.id.editTextHydr);

		// Max values
		etProt.setHint(String.format(AppUtils.getString("maximo_actual"), mFormatter.format(availProt > 0 ? availProt : 0)));
		etFat.setHint(String.format(AppUtils.getString("maximo_actual"), mFormatter.format(availFat > 0 ? availFat : 0)));
		etHydr.setHint(String.format(AppUtils.getString("maximo_actual"), mFormatter.format(availHydr > 0 ? availHydr : 0)));

		// Labels
		aq.id(R.id.textViewFormLabelProt).text(AppUtils.getFormLabel("proteinas_sin_valor", true));
		aq.id(R.id.textViewFormLabelFat).text(AppUtils.getFormLabel("grasas_sin_valor", true));
		aq.id(R.id.textViewFormLabelHydr).text(AppUtils.getFormLabel("hidratos_sin_valor", true));

		// OnTextChanged
		TextWatcher mOnTextChangeListener = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence _s, int _start, int _count, int _after) {

			}

			@Override
			public void onTextChanged(CharSequence _s, int _start, int _before, int _count) {

			}

			@Override
			public void afterTextChanged(Editable _s) {
				try {
					String strProt = etProt.getText().toString();
					String strFat = etFat.getText().toString();
					String strHydr = etHydr.getText().toString();

					// Parsing goes in order; if fat fails (e.g. text "."), prot keeps its new
					// value, fat and hydr keep their old ones and the rings are not redrawn.
					prot = TextUtils.isEmpty(strProt) ? 0 : Float.parseFloat(strProt);
					fat = TextUtils.isEmpty(strFat) ? 0 : Float.parseFloat(strFat);
					hydr = TextUtils.isEmpty(strHydr) ? 0 : Float.parseFloat(strHydr);

					updateRings();
				} catch (NumberFormatException ex) {
					Log.e(tagDebug, ex.getMessage(), ex);
				}
			}
		};
		etProt.addTextChangedListener(mOnTextChangeListener);
		etFat.addTextChangedListener(mOnTextChangeListener);
		etHydr.addTextChangedListener(mOnTextChangeListener);

        AppUtils.addFontTextWatcher(this, etProt);
        AppUtils.addFontTextWatcher(this, etFat);
        AppUtils.addFontTextWatcher(this, etHydr);
	}

	private void btnContinuarClicked() {
		if (!AppUtils.validateEditTexts(Arrays.asList(etProt, etFat, etHydr), this, AppUtils.getString("campos_obligatorios"))) {
			return;
		}

		// Reached only after validateEditTexts returns true. Filled text that doesn't parse as a
		// float, such as a lone ".", counts as a field not filled in.
		final float currentProt, currentFat, currentHydr;
		try {
			currentProt = Float.parseFloat(etProt.getText().toString());
			currentFat = Float.parseFloat(etFat.getText().toString());
			currentHydr = Float.parseFloat(etHydr.getText().toString());
		} catch (NumberFormatException ex) {
			showDismissableInfoDialog(AppUtils.getString("campos_obligatorios"));
			return;
		}

		// Rejected only when no value is positive: 0, 0, 0 is refused, while 0, 25, 0 proceeds to
		// confirmation.
		if (currentProt <= 0 && currentFat <= 0 && currentHydr <= 0) {
			showDismissableInfoDialog(AppUtils.getString("error_macros"));
		}
		else {
			showDialogConfirm(AppUtils.getString("confirmacion_registro_macro"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface _dialog, int _which) {
					showLoading();

					// Keys are the names the "socio/registrarMacro" endpoint reads; the values are
					// the parsed floats captured as final locals.
					Map<String, Object> params = new HashMap<>();
					params.put("proteinas", currentProt);
					params.put("grasas", currentFat);
					params.put("hidratos", currentHydr);

					new UserMacrosDto().post("socio/registrarMacro", params, null, new ZSRemoteDto.RemoteDtoResponseListener() {

						@Override
						public void remoteDtoServerFinish(List<Object> _listFetched, int _statusCode, String _message, String _total, JSONObject _jsonFetched) {
							// The success path ignores the fetched list and status code; any finish
							// callback is treated as a saved record.
							hideLoading();

							showDialogMessage(AppUtils.getString("aviso"), AppUtils.getString("macro_registrada_correctamente"), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								    // Notify activities
                                    ZSNotificationCenter.getInstance().postNotification("macrosUpdated", null);

                                    // Finish activity
									finish();
								}
							});
						}

						@Override
						public void remoteDtoServerError(String _status, int _errorCode, String _description) {
							hideLoading();
							showDismissableInfoDialog(_description);
						}
					});
				}
			});
		}
	}

	/**
	 * The null checks let this run safely from the text watcher and from onCreate; both fields are
	 * set before its first call.
	 */
	private void updateRings() {
		if (userMacros != null && infoNutrition != null) {
			// Passes the typed amounts alongside the remaining budget, with an empty second text.
			infoNutrition.set(AppUtils.getString("introducir_macros_manuales"), "", prot, fat, hydr, availProt, availFat, availHydr);
		}
	}

}

/*
 * Lets a member review one agenda day and send a comment, plus a goal-completed flag when that day
 * has a goal. The day arrives as JSON in the intent and is parsed into mAgenda in onCreate.
 * setupTexts then fills the labels and the current values from it. Pressing send posts the date,
 * the comment and the optional flag. On success the screen sets RESULT_OK, shows a confirmation
 * and finishes when the dialog button is pressed. On error it only shows the server message and
 * stays open.
 */
package com.zalribex.ismygym.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.AgendaDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.dto.ZSRemoteDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AgendaDetailActivity extends MenuNotificationsParentActivity {

	/**
	 * Built on this activity in onCreate; every view lookup in this class goes through it.
	 */
	private AQuery aq;
	private AgendaDto mAgenda;

	@Override
	protected String getActionBarTitle() {
		return AppUtils.getString("objetivo_del_dia");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agenda_detail);

		aq = new AQuery(this);

		// Without the extra, mAgenda stays null and setupTexts skips all agenda values, leaving
		// only the generic labels.
		final String extraCalendarString = getIntent().getStringExtra("extraCalendarString");
		if (!TextUtils.isEmpty(extraCalendarString)) {
			mAgenda = new Gson().fromJson(extraCalendarString, AgendaDto.class);
		}

		// Comment box takes a third of the screen height, keeping its original margins
		final FrameLayout.LayoutParams params =
				(FrameLayout.LayoutParams) aq.id(R.id.editMemberComment).getView().getLayoutParams();
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// On a display 1920 pixels tall the box becomes 640 pixels high; integer division drops
		// any remainder, so 1000 pixels gives 333.
		FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				metrics.heightPixels / 3);
		// Fresh LayoutParams start without the layout's margins, so the old values are copied
		// across.
		newParams.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
		aq.id(R.id.editMemberComment).getView().setLayoutParams(newParams);

		setupTexts();

		aq.id(R.id.btnSend).clicked(sendData);
		// Tapping anywhere in the row flips the checkbox, not only the box itself.
		aq.id(R.id.viewCheckBox).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.id(R.id.checkCompleteGoal).checked(!aq.id(R.id.checkCompleteGoal).isChecked());
			}
		});
	}

	private View.OnClickListener sendData = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showLoading();
			Map<String, Object> params = new HashMap<>();
			params.put("fecha", AppUtils.getServerDateTimeFormatter().format(mAgenda.getDate()));
			params.put("comentario", aq.id(R.id.editMemberComment).getText().toString());
			// objetivo_cumplido is sent only when the day has a goal, which matches setupTexts
			// hiding the checkbox when there is none.
			if (!TextUtils.isEmpty(mAgenda.getGoal())) {
				params.put("objetivo_cumplido", aq.id(R.id.checkCompleteGoal).isChecked());
			}
			new AgendaDto().post("socio/registrarAgenda", params, null, new ZSRemoteDto.RemoteDtoResponseListener() {
				@Override
				public void remoteDtoServerFinish(List<Object> dtos, int resultCode, String msg, String total, JSONObject response) {
					hideLoading();
					// AgendaListActivity checks for RESULT_OK in onActivityResult before fetching
					// the agenda again.
					setResult(RESULT_OK);
					showDialogMessage("", AppUtils.getString("registro_weight_ok"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				}

				@Override
				public void remoteDtoServerError(String status, int errorCode, String msg) {
					hideLoading();
					showDialogMessage(msg);
				}
			});
		}
	};

	private void setupTexts() {
		aq.id(R.id.btnSend).text(AppUtils.getString("enviar"));
		aq.id(R.id.textLabelGoal).text(AppUtils.getString("objetivo"));
		aq.id(R.id.textLabelYourComment).text(AppUtils.getString("deja_tu_comentario"));
		aq.id(R.id.editMemberComment).getEditText().setHint(AppUtils.getString("deja_tu_comentario").toUpperCase());
		// The checkbox is cleared first, so it stays unchecked when there is no agenda or no goal.
		// With a goal, it then takes the stored completion state.
		aq.id(R.id.checkCompleteGoal).checked(false);
		aq.id(R.id.checkBoxText).text(AppUtils.getString("objetivo_cumplido"));

		if (mAgenda != null) {
			aq.id(R.id.textDate).text(mAgenda.getName());
			if (!TextUtils.isEmpty(mAgenda.getGoal())) {
				aq.id(R.id.textDescription).text(mAgenda.getGoal());
				aq.id(R.id.checkCompleteGoal).checked(mAgenda.isCompleteGoal());
			} else {
				aq.id(R.id.layoutGoal).gone();
				aq.id(R.id.viewCheckBox).gone();
			}
			// Prefills any comment already saved for the day, so sending again resubmits it unless
			// edited.
			aq.id(R.id.editMemberComment).text(mAgenda.getMemberComment());
		}
	}
}

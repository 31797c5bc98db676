/*
 * Shows a group's messages as a chat list, lets members send text or photos, and lets non-members
 * of a public group join it. onCreate loads the group, then setupView sets the header and controls
 * for the membership state, and setupListView builds the list. Messages come from the server a
 * page at a time, and each older page is put in front of the list when the user scrolls near the
 * top. A push for this group, joining, or leaving restarts loading from page 0. A photo goes
 * through GroupSendImage, and the message it returns is added as if it were sent here.
 */
package com.zalribex.ismygym.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.activities.base.GroupParentActivity;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.custom.GroupImageDialog;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.GroupDto;
import com.zalribex.ismygym.dto.GroupMessageDto;
import com.zalribex.ismygym.interfaces.GroupDetailListener;
import com.zalribex.ismygym.partials.RowGroupMessage;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

public class GroupDetailActivity extends GroupParentActivity implements GroupDetailListener {
	/**
	 * Ties the launch in onPhotoReturned to the check in onActivityResult.
	 */
	public static final int REQUEST_CODE_GROUP_IMAGE = 23844;

	/**
	 * Messages in list order: older pages are inserted at index 0 and sent messages are appended
	 * at the end.
	 */
	private List<GroupMessageDto> mData = new ArrayList<>();
	private ZSListView mListView;

	/**
	 * Next page to request: reset to 0 by reloadAllMessages and advanced only after a non-empty
	 * answer.
	 */
	private int currentPage = 0;
	/**
	 * Set once a page comes back empty, which stops further requests until reloadAllMessages
	 * clears it.
	 */
	private boolean endLoading = false;
	/**
	 * Keeps page requests from overlapping: it is set before a request and cleared on its answer
	 * or error.
	 */
	private boolean isLoading = false;
	/**
	 * First visible row and its pixel offset below the list padding, saved on every scroll so the
	 * view can stay put after older rows are prepended.
	 */
	private int lastListPosition = 0, lastListTopPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);

		// Without a group none of the setup below can run, so the screen closes.
		if (!loadGroupFromIntent()) {
			finish();
			return;
		}

		setupView();
		setupListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The observer exists only between onResume and onPause, so pushes reload the list only
		// while the screen is in front.
		ZSNotificationCenter.getInstance().addObserver("notificationPushReceived", this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ZSNotificationCenter.getInstance().removeObserver("notificationPushReceived", this);
	}

	// Callbacks
	@Override
	public void onAuthorClicked(GroupMessageDto item) {
		// Extras for the profile screen, filled from the clicked message's author.
		Bundle authorData = new Bundle();
		authorData.putString("extraScreenTitle", AppUtils.getString("grupos"));
		authorData.putInt("profileDataId", item.getUserId());
		authorData.putString("extraNickName", item.getNick());
		authorData.putString("extraAvatarUrl", item.getUserImage());
		authorData.putBoolean("invitedProfile", item.isGuest());
		authorData.putBoolean("publicProfile", item.isPublicProfile());

		openIntent(SeeUserDataActivity.class, authorData);
	}

	@Override
	public void onPhotoClicked(ImageView sender, GroupMessageDto item) {
		GroupImageDialog dialog = new GroupImageDialog(this);
		dialog.show();
		dialog.setAvatarUrl(item.getImageURL());
	}

	@Override
	protected void onPhotoReturned(File photo) {
		// Only an existing file is forwarded, and the group goes along so the next screen knows
		// where to send it.
		if (photo.exists()) {
			Bundle args = new Bundle();
			args.putString(GroupSendImage.EXTRA_IMAGE_URI_STRING, photo.getAbsolutePath());
			putRemoteDtoToExtras(args, "extraGroupString", group);
			openIntent(GroupSendImage.class, REQUEST_CODE_GROUP_IMAGE, args);
		}
	}

	@Override
	protected void onMessageSent(GroupMessageDto item) {
		// A new message goes at the end, the newest position; the input is then cleared and the
		// list scrolls down to it.
		mData.add(item);
		mListView.setShowNoResultsCell(true);
		mListView.reloadContenidos();
		aq.id(R.id.editNewMessage).getEditText().setText("");
		setListViewBottom();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A message comes back only on a successful return from GroupSendImage, under the key its
		// onMessageSent writes, and it is added the same way as one sent from here.
		if (requestCode == REQUEST_CODE_GROUP_IMAGE && resultCode == RESULT_OK) {
			GroupMessageDto nuevoMensaje = getRemoteDtoFromExtras(data,
					"extraGroupMessageString", GroupMessageDto.class);
			if (nuevoMensaje != null) {
				onMessageSent(nuevoMensaje);
			}
		}
	}

	// Setup
	private void setupView() {
		// Navigation bar
		setNavBarTitle(group.getName());
		// setupView runs again after a join or leave with the updated group, so each branch below
		// sets visibility both ways instead of relying on the layout defaults.
		getNavBar().showBtnLeft(R.drawable.ic_arrow_left, v -> finish());

		// Events
		aq.id(R.id.btnSendMessage).clicked(v -> onSendMessageClicked());
		((ImageButton) aq.id(R.id.btnSendMessage).getView()).setColorFilter(
				AppUtils.getSecondaryColor(this), android.graphics.PorterDuff.Mode.SRC_ATOP);

		aq.id(R.id.imageAttachPhoto).clicked(v -> onAttachPhoto())
				.getView().setVisibility(group.isAllowedSendImages() ? View.VISIBLE : View.GONE);

		// Without the attach button the editor gets its own padding, posted so it applies after
		// the current setup pass.
		if (!group.isAllowedSendImages()) {
			aq.id(R.id.editNewMessage).getEditText().post(new Runnable() {
				@Override
				public void run() {
					int dimenPadding = GroupDetailActivity.this.getResources()
							.getDimensionPixelOffset(R.dimen.dimen15);
					int dimenPaddingVertical = GroupDetailActivity.this.getResources()
							.getDimensionPixelOffset(R.dimen.dimen5);
					aq.id(R.id.editNewMessage).getEditText().setPadding(dimenPadding,
							dimenPaddingVertical, dimenPadding, dimenPaddingVertical);
				}
			});
		}

		((ImageButton) aq.id(R.id.imageAttachPhoto).getView()).setColorFilter(
				AppUtils.getSecondaryColor(this), android.graphics.PorterDuff.Mode.SRC_ATOP);

		// States
		if (group.isRegistered()) {
			// Members get the settings button and an editor, and only members trigger message
			// loading.
			getNavBar().showBtnRight(R.drawable.ic_settings_small, v -> showSettingsModeDialog());
			aq.id(R.id.containerJoinGroup).gone();

			aq.id(R.id.editNewMessage).getEditText().setHint(AppUtils.getString("escribe_mensaje"));

			// In admin-restricted groups a non-admin sees a notice in place of the editor.
			if (group.isAdminRestricted() && !group.isAdmin()) {
				aq.id(R.id.containerTextEditor).gone();
				aq.id(R.id.containerMessage).visible();
				aq.id(R.id.labelMessage).text(AppUtils.getString("solo_admins_envios_mensajes"));
			} else {
				aq.id(R.id.containerTextEditor).visible();
				aq.id(R.id.containerMessage).gone();
			}

			reloadAllMessages();
		} else if (group.isPublicRegistration()) {
			// A non-member of a public group sees the description and a join button, but no editor
			// and no messages.
			getNavBar().hideBtnRight();
			aq.id(R.id.containerJoinGroup).visible();
			aq.id(R.id.labelJoinGroup).text(group.getDescription());
			aq.id(R.id.btnJoinGroup).text(AppUtils.getString("inscribirse_en_grupo")).clicked(v -> onJoinGroupClicked());

			aq.id(R.id.containerTextEditor).gone();
			aq.id(R.id.containerMessage).gone();
		} else {
			// Any other case, a non-member of a non-public group, closes the screen.
			finish();
		}
	}

	// Callbacks
	private void onSendMessageClicked() {
		// Text-only send: the image path is null.
		sendMessage(aq.id(R.id.editNewMessage).getEditText().getText().toString(), null);
	}

	private void onAttachPhoto() {
		showDialogChooseImageSource();
	}

	private void onJoinGroupClicked() {
		showDialogConfirm(AppUtils.getString("confirme_inscripcion_grupo"),
				(dialog, which) -> joinGroup());
	}

	// Métodos
	private void joinGroup() {
		showLoading();
		// The answer's first element is the updated group, and setupView redraws for the new
		// state, which for a member starts loading messages; an empty answer only hides the
		// loading indicator.
		new EmptyDto().get(String.format("socio/inscribirseGrupo?id=%d", group.getId()), GroupDto.class,
				new ZSRemoteDto.RemoteDtoResponseListener() {
					@Override
					public void remoteDtoServerFinish(List<Object> listaRespuesta, int statusCode, String message,
					                                  String total, JSONObject json) {
						if (listaRespuesta != null && listaRespuesta.size() > 0) {
							group = (GroupDto) listaRespuesta.get(0);
							setupView();
						} else {
							hideLoading();
						}
					}

					@Override
					public void remoteDtoServerError(String status, int codigoError, String error) {
						hideLoading();
						showDialogMessage(error);
					}
				});
	}

	private void leaveGroup() {
		showLoading();
		// After leaving, the returned group makes setupView show the join panel for a public group
		// or close the screen otherwise.
		new EmptyDto().get(String.format("socio/dejarGrupo?id=%d", group.getId()), GroupDto.class,
				new ZSRemoteDto.RemoteDtoResponseListener() {
					@Override
					public void remoteDtoServerFinish(List<Object> listaRespuesta, int statusCode, String message,
					                                  String total, JSONObject json) {
						hideLoading();

						if (listaRespuesta != null && listaRespuesta.size() > 0) {
							group = (GroupDto) listaRespuesta.get(0);
							setupView();
						}
					}

					@Override
					public void remoteDtoServerError(String status, int codigoError, String error) {
						hideLoading();
						showDialogMessage(error);
					}
				});
	}

	private void changeConfigurationGroup() {
		Map<String, Object> params = new HashMap<>();
		// Sends the inverse of the user's current setting. The returned group replaces the local
		// copy, so the settings dialog offers the opposite action next time; nothing on screen is
		// redrawn.
		params.put("notificaciones_activas", !group.isActiveUserNotifications());

		showLoading();
		new EmptyDto().post(String.format("socio/configuracionGrupo?id=%d", group.getId()), params,
				GroupDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
					@Override
					public void remoteDtoServerFinish(List<Object> listaRespuesta, int statusCode, String message,
					                                  String total, JSONObject json) {
						hideLoading();

						if (listaRespuesta != null && listaRespuesta.size() > 0) {
							group = (GroupDto) listaRespuesta.get(0);
						}
					}

					@Override
					public void remoteDtoServerError(String status, int codigoError, String error) {
						hideLoading();
						showDialogMessage(error);
					}
				});
	}

	private void setupListView() {
		// getData reads the mData field on each call, so the list always sees the current object
		// even after this reassignment.
		mData = new ArrayList<>();
		final RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.wrapperList);
		// Each row is a RowGroupMessage bound with this activity as its listener, so author and
		// photo taps come back to onAuthorClicked and onPhotoClicked.
		mListView = new ZSListView(this) {
			@Override
			public void bindDataList(AQuery listAq, Object item, int position, View convertView, ViewGroup parent) {
				((RowGroupMessage) convertView).set((GroupMessageDto) item, GroupDetailActivity.this);
			}

			@Override
			public void onSelectedItem(Object objetoSeleccionado, View cell, int position, long id) {
				// Nadie se selecciona
			}

			@SuppressWarnings("unchecked")
			@Override
			public List<Object> getData() {
				return (List) mData;
			}

			@Override
			public RelativeLayout getRelativeLayoutWrapper() {
				return wrapper;
			}

			// Paging is driven by the scroll listener below, not by the list's own hooks.
			@Override
			public void loadNextPageList(Object lastObject, int currentPage) {
			}

			@Override
			public void onRefresh(ZSListView listView) {
			}

			@Override
			public int[] getListViewItemLayoutIds() {
				return new int[]{R.layout._row_group_message};
			}
		};

		// Keeps the list pinned to the bottom when rows are added at the end.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
			                     int totalItemCount) {
				// Infinite scroll: load older messages when reaching the top
				if (!isLoading && firstVisibleItem == 1 && totalItemCount > 0) {
					// requestNextPageMessages checks membership, endLoading and isLoading again,
					// so repeated scroll events at the top start at most one request.
					requestNextPageMessages();
				}

				View view = mListView.getChildAt(0);

				lastListPosition = firstVisibleItem;
				// Top offset is measured from the padding edge to match setSelectionFromTop; with
				// no child it is 0.
				lastListTopPosition = (view != null) ? view.getTop() - mListView.getPaddingTop() : 0;
			}
		});
	}

	/**
	 * The list is cleared before the request because pages are prepended, and keeping old rows
	 * would duplicate them.
	 */
	private void reloadAllMessages() {
		currentPage = 0;
		endLoading = false;
		mData.clear();
		requestNextPageMessages();
	}

	private void requestNextPageMessages() {
		// Requests only for members, only until an empty page, and never while one is outstanding.
		if (group.isRegistered() && !endLoading && !isLoading) {
			isLoading = true;
			showLoading();
			new EmptyDto().get(String.format("socio/mensajesGrupo?id=%d&pag=%d", group.getId(), currentPage),
					GroupMessageDto.class,
					new ZSRemoteDto.RemoteDtoResponseListener() {
						@Override
						public void remoteDtoServerFinish(List<Object> listaRespuesta, int statusCode, String message,
						                                  String total, JSONObject json) {
							hideLoading();

							if (listaRespuesta != null && listaRespuesta.size() > 0) {
								// Inserting backwards at index 0 keeps the answer's order ahead of
								// existing rows: answer [a,b,c] before [d] gives [c,d], then
								// [b,c,d], then [a,b,c,d].
								for (int i = listaRespuesta.size() - 1; i >= 0; i--) {
									mData.add(0, (GroupMessageDto) listaRespuesta.get(i));
								}
								++currentPage;
							} else {
								endLoading = true;
							}

							mListView.setShowNoResultsCell(true);
							mListView.reloadContenidos();

							// currentPage is at most 1 when this answer was the first page since
							// the last reload: the list then shows its newest message.
							if (currentPage <= 1) {
								setListViewBottom();
							} else {
								int loadedCount = listaRespuesta != null ? listaRespuesta.size() : 0;
								// After k rows are prepended, the row that was at position p is at
								// p+k: with lastListPosition 1 and 20 new messages the list
								// selects 21 with the same top offset, so the view does not jump.
								setListViewPosition(lastListPosition + loadedCount,
										lastListTopPosition);
							}

							// Cleared only after the list is reloaded, so any scroll callback
							// fired during the reload sees the flag still set.
							isLoading = false;
						}

						@Override
						public void remoteDtoServerError(String status, int codigoError, String error) {
							hideLoading();
							showDialogMessage(error);
							// currentPage is unchanged on error, so the next scroll to the top
							// retries the same page.
							isLoading = false;
						}
					});
		}
	}

	private void setListViewBottom() {
		// Selects the last row at offset 0; with an empty list the position is -1.
		setListViewPosition(mListView.getCount() - 1, 0);
	}

	private void setListViewPosition(final int position, final int offsetTop) {
		// Posted so the selection applies after the list lays out the reloaded rows.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.setSelectionFromTop(position, offsetTop);
			}
		});
	}

	private void showSettingsModeDialog() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.show();

		dialog.hasAdditionalButtons(true);
		dialog.setDialogTitle(AppUtils.getString("ajustes"));
		dialog.setDialogMessage(AppUtils.getString("actualiza_config_grupo"));

		// The toggle is offered only when the group has notifications enabled, and its label shows
		// the action opposite to the user's current setting.
		if (group.isActiveGroupNotifications()) {
			dialog.addButton(
					AppUtils.getString(group.isActiveUserNotifications() ? "silenciar_notificaciones" :
							"activar_notificaciones"),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							changeConfigurationGroup();
						}
					});
		}

		dialog.addButton(AppUtils.getString("dejar_grupo"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogConfirm(AppUtils.getString("confirme_dejar_grupo"),
						(dialog, which) -> leaveGroup());
			}
		});

		dialog.addButton(AppUtils.getString("cancelar"), null);
	}

	// Notificaciones
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		ZSNotification notification = (ZSNotification) data;
		if ("notificationPushReceived".equals(notification.getNotification())) {
			Bundle datosNotificacion = (Bundle) notification.getParams();
			// Missing keys fall back to "" for the type and "0" for the id. An empty id counts as
			// 0, and a non-numeric id makes Integer.parseInt throw.
			String tipo = datosNotificacion.getString("tipo", "");
			if (tipo != null) {
				if (tipo.equals("grupos")) {
					String idGrupo = datosNotificacion.getString("idgrupo", "0");

					int idGrupoNotificado = (idGrupo != null
							&& !idGrupo.equals("")) ? Integer.parseInt
							(idGrupo) : 0;
					// Only a push for the open group reloads it; for example, idgrupo "0" never
					// matches a group with a positive id.
					if (group.getId() == idGrupoNotificado) {
						reloadAllMessages();
					}
				}
			}
		}
	}
}

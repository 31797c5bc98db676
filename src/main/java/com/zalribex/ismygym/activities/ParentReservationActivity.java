package com.zalribex.ismygym.activities;

import android.os.Bundle;

import com.google.gson.Gson;
import com.zalribex.ismygym.dto.ActivityDto;
import com.zalribex.ismygym.dto.RoomDto;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.dto.WaitListDto;
import com.zalribex.ismygym.enums.MemberRequirementType;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the screens that book a slot: the room or activity they were opened for, the way to the
 * reservation form or the wait list, and the wait-list registration.
 */
public abstract class ParentReservationActivity extends MenuNotificationsParentActivity {

    protected RoomDto room;
    protected ActivityDto activity;

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("reservas");
    }

    /**
     * Reads the room and the activity the screen was opened with; either may be missing.
     */
    protected void setupExtras() {
        room = getRemoteDtoFromExtras("extraRoomString", RoomDto.class);
        activity = getRemoteDtoFromExtras("extraActivityString", ActivityDto.class);
    }

    /**
     * A free slot opens the reservation form, as a member when signed in unless the activity is for
     * non-members; a full slot with a wait list opens the wait list. Activities for members only
     * and wait lists ask a visitor for the member code first.
     */
    protected void reserveRoomIfAvailable(ScheduleActivityDto scheduleActivity, RoomDto room) {
        MemberRequirementType requirement = scheduleActivity.getActivity().getMemberRequirementType();

        if (scheduleActivity.isAvailable()) {
            if (requirement == MemberRequirementType.MEMBER && !isAuthenticated()) {
                showMemberRequiredDialog();
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("extraScheduleActivityString", new Gson().toJson(scheduleActivity, ScheduleActivityDto.class));
            bundle.putString("extraRoomName", room != null ? room.getRoomName() : null);
            bundle.putBoolean("extraReservationAsMember", isAuthenticated() && requirement != MemberRequirementType.NOT_MEMBER);
            openIntent(ReservationActivity.class, bundle);

        } else if (scheduleActivity.isWaitListAvailable()) {
            if (!isAuthenticated()) {
                showMemberRequiredDialog();
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("extraScheduleActivityString", new Gson().toJson(scheduleActivity, ScheduleActivityDto.class));
            bundle.putString("extraRoomString", new Gson().toJson(room != null ? room : scheduleActivity.getRoom(), RoomDto.class));
            openIntent(WaitListActivity.class, bundle);

        } else {
            showDialogMessage(AppUtils.getString("reserva_no_disponible_boton"));
        }
    }

    /**
     * Posts the signed-in member to the slot's wait list. Once in, the reservation screens refresh
     * and this one closes.
     */
    protected void performWaitListRegistration(long scheduleActivityId, String reservationDate, RoomDto room, int quantity) {
        showLoading();

        Map<String, Object> params = new HashMap<>();
        params.put("id_horario", scheduleActivityId);
        params.put("fecha_reserva", reservationDate);
        params.put("id_sala", room.getRoomId());
        params.put("cantidad", quantity);

        new WaitListDto().post("reserva/incribirseListaEspera", params, WaitListDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> data, int statusCode, String message, String total, JSONObject responseJson) {
                hideLoading();

                // Without the new wait-list entry the server's message tells why.
                if (data == null || data.isEmpty()) {
                    showDismissableInfoDialog(message);
                    return;
                }

                AppUtils.showDialogMessage(AppUtils.getString("lista_espera"), message, (dialog, which) -> {
                    ZSNotificationCenter.getInstance().postNotification("reservationDoneOk", null);
                    finish();
                }).setCancelable(false);
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
                hideLoading();
                showDismissableInfoDialog(message);
            }
        });
    }

    private void showMemberRequiredDialog() {
        AppUtils.showDialogConfirm(AppUtils.getString("hace_falta_registro_titulo"), AppUtils.getString("hace_falta_registro_mensaje"),
                AppUtils.getString("aceptar"), AppUtils.getString("cancelar"), (dialog, which) -> {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extraChangingNumber", true);
                    openIntent(WelcomeActivity.class, bundle);
                }, null);
    }
}

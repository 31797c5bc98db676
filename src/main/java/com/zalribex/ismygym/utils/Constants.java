/*
 * Central table of constants for the app. It holds relative API endpoint paths, some of which are
 * String.format templates with %d or %s slots, and string keys for broadcast notifications, stored
 * preferences and values passed between screens. It also holds numeric request and response codes,
 * image sizes and limits. There are no methods and no state; every member except TAG_DEBUG is a
 * static final field, so the values are fixed once the class is loaded. Because the class extends
 * ZSConstants, code can read its own fields and the inherited ones through the single name
 * Constants.
 */
package com.zalribex.ismygym.utils;

import com.zalribex.zs.utils.ZSConstants;

/**
 * Extending ZSConstants makes its inherited static fields reachable as Constants.X. A field
 * declared here with the same name as one in ZSConstants would hide the inherited one for every
 * caller that goes through Constants.
 */
public class Constants extends ZSConstants {
    /**
     * Endpoint paths have no leading slash and no host, so they only become a full URL once joined
     * to a base address. Paths without a % slot are used as they stand. Paths containing %d or %s
     * must first go through String.format, with arguments in the order the slots appear.
     */
    public static final String ENDPOINT_GET_USER_MACROS = "socio/macros";
    /**
     * The two %s slots are filled in order with version and then language, e.g.
     * String.format(ENDPOINT_GET_TRANSLATIONS, "3", "es") gives "config/lang?version=3&idioma=es".
     * A %s slot accepts any object through its toString, and a null argument prints as "null"
     * instead of failing.
     */
    public static final String ENDPOINT_GET_TRANSLATIONS = "config/lang?version=%s&idioma=%s";
    public static final String ENDPOINT_GET_MAIN_MENU_SECTIONS = "config/menu";
    /**
     * A %d slot takes only integral types such as Integer or Long. Passing a String or a double
     * throws IllegalFormatConversionException, and leaving the argument out throws
     * MissingFormatArgumentException. Example: id 42 yields
     * "reserva/codigoAccesoReservaOnline?id=42".
     */
    public static final String ENDPOINT_GET_ONLINE_ID_RESERVATION = "reserva/codigoAccesoReservaOnline?id=%d";
    public static final String ENDPOINT_GET_WEIGHT_DETAIL = "socio/detalleControlPeso?id=%d";
    public static final String ENDPOINT_GET_SAVE_NOTIFICATION_TOKEN = "notificacion/notificationToken";
    public static final String ENDPOINT_GET_VIDEOS = "video/list?id=%d";
    public static final String ENDPOINT_GET_VIDEOS_CATEGORIES = "video/categorias";
    public static final String ENDPOINT_GET_LOGOUT_USER = "socio/logout";
    public static final String ENDPOINT_POST_LOGIN_USER = "socio/login";
    public static final String ENDPOINT_POST_REGISTER = "socio/registro";
    public static final String ENDPOINT_POST_ACCEPT_CONDITIONS = "socio/aceptarLegalPrivacidad";
    public static final String ENDPOINT_POST_MAKE_RESERVATION = "reserva/reservar";
    public static final String ENDPOINT_GET_RESERVATIONS_LIST = "reserva/MisReservas";
    public static final String ENDPOINT_GET_CENTERS_LIST = "centro/list";
    public static final String ENDPOINT_GET_CENTER_CONFIGURATION = "config/config";
    public static final String ENDPOINT_POST_FIND_CENTER_BY_USER_CODE = "centro/login";
    public static final String ENDPOINT_GET_GROUPS = "socio/grupos";
    public static final String ENDPOINT_GET_BANNER_LIST = "banner/list";
    public static final String ENDPOINT_GET_ACTIVITIES_LIST = "actividad/list";
    /**
     * The two %d slots are activity id, then page, so (7, 1) gives
     * "reserva/list?idActividad=7&pagina=1". Swapping the arguments raises no error; it just
     * builds a path for the wrong activity and page.
     */
    public static final String ENDPOINT_GET_ACTIVITY_RESERVATIONS = "reserva/list?idActividad=%d&pagina=%d";
    /**
     * This shares its path with the activity variant above. Only the query key, idSala instead of
     * idActividad, tells the two apart, so each constant must keep its own key.
     */
    public static final String ENDPOINT_GET_ROOM_RESERVATIONS = "reserva/list?idSala=%d&pagina=%d";
    public static final String ENDPOINT_GET_ROOM_LIST = "sala/list";
    /**
     * Schedules follow the same pairing as reservations: this room form and the activity form
     * below both use "horario/list" and differ only in the first query key.
     */
    public static final String ENDPOINT_GET_ROOM_SCHEDULES = "horario/list?idSala=%d&pagina=%d";
    public static final String ENDPOINT_GET_ROOM_SCHEDULES_BY_ACTIVITY = "horario/list?idActividad=%d&pagina=%d";
    public static final String ENDPOINT_GET_NEWS_LIST = "noticia/list";
    public static final String ENDPOINT_GET_EVENTS_LIST = "evento/list";
    public static final String ENDPOINT_GET_CUOTA_LIST = "socio/cuotas";
    public static final String ENDPOINT_GET_MEALS = "socio/nutricion";
    public static final String ENDPOINT_GET_PROFILE_DATA = "socio/datosPerfil";
    public static final String ENDPOINT_GET_QR_CODE = "socio/codigoQR";
    public static final String ENDPOINT_GET_NOTIFICATIONS_LIST = "notificacion/list";
    public static final String ENDPOINT_GET_MUSCLE_LIST = "musculo/list";
    public static final String ENDPOINT_GET_ACTIVITIES_NOW = "actividad/ahora";
    public static final String ENDPOINT_GET_FEES_LIST = "tarifa/list";
    public static final String ENDPOINT_GET_DOWNLOADABLE_DOCUMENTS = "documento/list?id=%d";
    public static final String ENDPOINT_GET_DOWNLOADABLE_DOCUMENT_CATEGORIES = "documento/categorias";
    public static final String ENDPOINT_GET_DOWNLOAD_DOCUMENT = "documento/descargar?id=%d";
    public static final String ENDPOINT_GET_USER_DOCUMENTS = "socio/documentos";
    public static final String ENDPOINT_GET_EXERCISE_LIST = "ejercicio/list?id=%d";
    public static final String ENDPOINT_GET_ROUTINE_CATEGORIES_LIST = "rutina/categorias";
    public static final String ENDPOINT_GET_ROUTINES_LIST = "rutina/list?id=%d";
    public static final String ENDPOINT_GET_EXERCISES_ROUTINE_LIST = "rutina/ejercicios?id=%d";
    public static final String ENDPOINT_POST_UPDATE_PROFILE_DATA = "socio/actualizarDatosPerfil";
    public static final String ENDPOINT_GET_WEIGHT_LIST = "socio/controlPeso";
    public static final String ENDPOINT_GET_DETAIL_FORM = "formulario/ver?id=%d";
    public static final String ENDPOINT_GET_LIST_FORM = "formulario/listFormularios";
    public static final String ENDPOINT_POST_FORM = "formulario/envio?id=%d";
    public static final String ENDPOINT_GET_LIST_FOOD = "alimento/list";
    public static final String ENDPOINT_GET_FOOD_CONFIG = "alimento/config";
    public static final String ENDPOINT_POST_FOOD_SUGGESTION = "alimento/sugerir";
    public static final String ENDPOINT_POST_SUGGESTION = "centro/sugerencias";
    public static final String ENDPOINT_POST_USER_REGISTER_MACROS = "socio/registrarMacro";
    public static final String ENDPOINT_GET_CHECK_USER = "socio/check";
    public static final String ENDPOINT_POST_NOTIFICATIONS_SETTINGS = "notificacion/save";
    public static final String ENDPOINT_POST_REGISTER_AGENDA = "socio/registrarAgenda";
    public static final String ENDPOINT_GET_AGENDA = "socio/agenda";
    public static final String ENDPOINT_GET_PASSES_LIST = "socio/bonos";
    public static final String ENDPOINT_GET_LIST_POLL = "formulario/listEncuestas";
    public static final String ENDPOINT_POST_NEW_INCIDENCE = "incidencia/registrar";
    public static final String ENDPOINT_GET_WAIT_LISTS = "reserva/miListaEspera";
    public static final String ENDPOINT_POST_CONFIRM_WAIT_LIST = "reserva/confirmarListaEspera";
    /**
     * Cancel paths carry the record id in the query string, e.g. id 15 gives
     * "reserva/cancelarListaEspera?id=15". The wait-list and reservation cancel paths differ only
     * in their last path segment.
     */
    public static final String ENDPOINT_GET_CANCEL_WAIT_LIST = "reserva/cancelarListaEspera?id=%d";
    public static final String ENDPOINT_GET_CANCEL_RESERVATION = "reserva/cancelarReserva?id=%d";
    public static final String ENDPOINT_POST_MEMBER_PROFILE = "socio/perfil";
    public static final String ENDPOINT_GET_JOIN_GROUP = "socio/inscribirseGrupo?id=%d";
    public static final String ENDPOINT_GET_LEAVE_GROUP = "socio/dejarGrupo?id=%d";
    /**
     * Paging here uses the key "pag", not "pagina" as in the list endpoints above. The arguments
     * are group id, then page, so (3, 0) gives "socio/mensajesGrupo?id=3&pag=0".
     */
    public static final String ENDPOINT_GET_GROUP_MESSAGES = "socio/mensajesGrupo?id=%d&pag=%d";
    /**
     * The group id goes in the query string, so String.format must still be applied to this path
     * before it is used, whatever else is sent with it.
     */
    public static final String ENDPOINT_POST_SEND_MESSAGE_GROUP = "socio/enviarMensajeGrupo?id=%d";
    public static final String ENDPOINT_POST_CHANGE_CONFIGURATION_GROUP = "socio/configuracionGrupo?id=%d";
    public static final String ENDPOINT_GET_CHALLENGE = "reto/reto";
    public static final String ENDPOINT_POST_RECORD_CHALLENGE = "reto/participar?id=%d";
    public static final String ENDPOINT_GET_POINT_TRANSACTIONS_LIST = "socio/transaccionesPuntos";
    public static final String ENDPOINT_GET_PRIZE_LIST = "premio/list";
    public static final String ENDPOINT_GET_PROMOTIONS_LIST = "promocion/list";
    public static final String ENDPOINT_POST_MANAGER_LOGIN = "gestor/login";
    public static final String ENDPOINT_POST_CHECK_CONTROL_ACCESS = "gestor/controlAcceso";
    public static final String ENDPOINT_POST_CONTROL_ACCESS_USERS = "gestor/sociosControlAcceso";
    public static final String ENDPOINT_GET_CONFIG_CONTROL_ACCESS = "gestor/configControlAcceso";
    public static final String ENDPOINT_GET_PURCHASABLE_PRODUCT_LIST = "tienda/list";
    public static final String ENDPOINT_GET_PURCHASABLE_BOND_LIST = "bono/list";
    public static final String ENDPOINT_GET_SHOP_ZONES = "tienda/zonas";
    public static final String ENDPOINT_POST_ENTER_WAIT_LIST = "reserva/incribirseListaEspera";
    public static final String ENDPOINT_POST_DOCUMENT_SIGN = "socio/firmarDocumento?id=%d";
    public static final String ENDPOINT_POST_BUY_PRODUCT = "tienda/comprar";
    public static final String ENDPOINT_POST_REGISTER_WEIGHT = "socio/registrarControlPeso";
    public static final String ENDPOINT_POST_DELETE_REGISTER_WEIGHT = "socio/eliminarControlPeso?id=%d";

    /**
     * Notification names are plain string keys, and the sender and every listener must use the
     * same constant. The stored value does not always spell out the field name, so a hand-typed
     * literal based on the name may not match.
     */
    public static final String NOTIFICATION_OPEN_MENU_OPTION = "notificationOpenMenuOption";
    public static final String NOTIFICATION_PUSH_RECEIVED = "notificationPushReceived";
    public static final String NOTIFICATION_WEIGHTS_UPDATED = "wightsUpdated";
    public static final String NOTIFICATION_MACROS_UPDATED = "macrosUpdated";
    public static final String NOTIFICATION_RESERVATION_DONE_OK =  "reservationDoneOk";
    public static final String NOTIFICATION_FINISH_ACTIVITY =  "notificationFinishActivity";
    public static final String NOTIFICATION_PURCHASE_OK =  "notificationPurchaseOk";
    public static final String NOTIFICATION_PURCHASE_KO =  "notificationPurchaseKo";
    /**
     * These five MUST_* names share their suffixes with the five RESPONSE_CODE_MUST_* codes
     * further down: SIGN, ACCEPT_CONDITIONS, PAY, FILL_FORM and FILL_POLL.
     */
    public static final String NOTIFICATION_MUST_SIGN_DOCUMENTS =  "notificationMustSignDocuments";
    public static final String NOTIFICATION_MUST_ACCEPT_CONDITIONS =  "notificationMustAcceptConditions";
    public static final String NOTIFICATION_MUST_PAY =  "notificationMustPay";
    public static final String NOTIFICATION_MUST_FILL_FORM =  "notificationMustFillForm";
    public static final String NOTIFICATION_MUST_FILL_POLL =  "notificationMustFillPoll";

    /**
     * Preference keys name entries in a keyed store. Renaming only the Java field is harmless.
     * Changing a string value means entries saved under the old string are no longer found under
     * the new key.
     */
    public static final String PREF_NOTIFICATIONS =  "prefNotifications";
    public static final String PREF_NOTIF_CHANGES_SCHEDULE =  "prefNotifChangesSchedule";
    public static final String PREF_NOTIF_NEWS =  "prefNotifNews";
    public static final String PREF_NOTIF_PROMOTIONS =  "prefNotifPromotions";
    public static final String PREF_NOTIF_EVENTS =  "prefNotifEvents";
    public static final String PREF_READ_NOTIFICATIONS_IDS =  "prefReadNotificationsIds";
    public static final String PREF_SELECTED_CENTER =  "prefSelectedCenter";
    public static final String PREF_NOTIFICATION_TOKEN =  "prefNotificationToken";
    public static final String PREF_ASKED_WRITE_SETTINGS_PERMISSION = "prefAskedWriteSettingsPermission";
    public static final String PREF_MANAGER_PASSWORD = "prefManagerPassword";
    public static final String PREF_DEVICE_ID = "prefDeviceId";

    /**
     * Extra keys label values handed from one screen to the next, so sender and receiver must
     * write and read with the same constant. Several values differ from their field names:
     * EXTRA_FORM_ID is "extraFormString", EXTRA_AGENDA_STRING is "extraCalendarString" and
     * EXTRA_MEAL_STRING is "extraDishString". A literal built from the field name would therefore
     * miss. Every extra value in this list is distinct, so two extras put in one set never
     * overwrite each other.
     */
    public static final String EXTRA_ROUTINE_CATEGORY_STRING =  "extraRoutineCategoryString";
    public static final String EXTRA_ROUTINE_STRING =  "extraRoutineString";
    public static final String EXTRA_FORM_ID =  "extraFormString";
    public static final String EXTRA_ACTIVITY_STRING =  "extraActivityString";
    public static final String EXTRA_SCHEDULE_ACTIVITY_STRING =  "extraScheduleActivityString";
    public static final String EXTRA_AGENDA_STRING =  "extraCalendarString";
    public static final String EXTRA_PASS_STRING =  "extraPassString";
    public static final String EXTRA_PURCHASABLE_PRODUCT =  "extraPurchasableProduct";
    public static final String EXTRA_BOND_STRING =  "extraBondString";
    public static final String EXTRA_DOCUMENT_DTO =  "extraDocumentDto";
    public static final String EXTRA_WEB_LINK =  "extraWebLink";
    public static final String EXTRA_WEB_TITLE =  "extraWebTitle";
    public static final String EXTRA_SCREEN_TITLE =  "extraScreenTitle";
    public static final String EXTRA_ROOM_STRING =  "extraRoomString";
    public static final String EXTRA_ROOM_NAME =  "extraRoomName";
    public static final String EXTRA_EVENT_STRING =  "extraEventString";
    public static final String EXTRA_NEWS_STRING =  "extraNewsString";
    public static final String EXTRA_GROUP_STRING =  "extraGroupString";
    public static final String EXTRA_GROUP_MESSAGE_STRING =  "extraGroupMessageString";
    public static final String EXTRA_PRIZE_STRING =  "extraPrizeString";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_RESETTING_APP = "extraResettingApp";
    public static final String EXTRA_FULLSCREEN = "extraFullscreen";
    public static final String EXTRA_FORCE_LANDSCAPE = "extraForceLandscape";
    public static final String EXTRA_CHANGING_NUMBER = "extraChangingNumber";
    public static final String EXTRA_NOTIFICATION =  "extraNotification";
    public static final String EXTRA_CLOSE_ACTIVITY =  "extraCloseActivity";
    public static final String EXTRA_HAS_LOGGED_IN =  "extraHasLoggedIn";
    public static final String EXTRA_SELECTED_FOOD_LIST =  "extraSelectedFoodList";
    public static final String EXTRA_CROP_SIZE_X =  "extraCropSizeX";
    public static final String EXTRA_CROP_SIZE_Y =  "extraCropSizeY";
    public static final String EXTRA_CROP_FIXED_RATIO =  "extraCropFixedRatio";
    public static final String EXTRA_RESERVATION_AS_MEMBER =  "extraReservationAsMember";
    public static final String EXTRA_MUSCLE_STRING =  "extraMuscleString";
    public static final String EXTRA_PROMOTION_STRING =  "extraPromotionString";
    public static final String EXTRA_WEEK_STRING =  "extraWeekString";
    public static final String EXTRA_MEAL_STRING =  "extraDishString";
    /**
     * This key, and several below such as the profile-data ones, drop the "extra" prefix. Only the
     * exact string value matters for matching.
     */
    public static final String EXTRA_RESERVATION_INFO_ACTIVITY_ENABLE_RESERVATION_BUTTON =  "enableReservationButton";
    public static final String EXTRA_EXERCISE_STRING =  "extraExerciseString";
    public static final String EXTRA_WEIGHT_DETAIL_ID =  "extraWeight";
    public static final String EXTRA_MACROS_DTO =  "extraMacrosDto";
    public static final String EXTRA_SEE_PROFILE_DATA_ID = "profileDataId";
    public static final String EXTRA_SEE_PROFILE_DATA_PUBLIC = "publicProfile";
    public static final String EXTRA_SEE_PROFILE_DATA_NICK_NAME = "extraNickName";
    public static final String EXTRA_SEE_PROFILE_DATA_AVATAR_URL = "extraAvatarUrl";
    public static final String EXTRA_SEE_PROFILE_DATA_CHECK_OWN_PROFILE = "checkOwnProfile";
    public static final String EXTRA_SEE_PROFILE_DATA_GUEST = "invitedProfile";
    public static final String EXTRA_PAYMENT_URL = "extraPaymentUrl";
    public static final String EXTRA_PAYMENT_OK_MESSAGE = "extraPaymentOkMessage";
    public static final String EXTRA_PAYMENT_KO_MESSAGE = "extraPaymentKoMessage";
    public static final String EXTRA_PAYMENT_BLOCKED = "extraPaymentBlocked";
    public static final String EXTRA_PAYMENT_BLOCKED_MESSAGE = "extraPaymentBlockedMessage";
    public static final String EXTRA_EXERCISE_SERIES = "extraExerciseSeries";
    public static final String EXTRA_EXERCISE_REPETITIONS = "extraExerciseRepetitions";
    public static final String EXTRA_CONDITIONS_BLOCKED_MESSAGE = "extraConditionsBlockedMessage";
    public static final String EXTRA_FORM_BLOCKED_MESSAGE = "extraFormBlockedMessage";
    public static final String EXTRA_FORM_BLOCKED = "extraFormBlocked";
    public static final String EXTRA_STREAMING_VIDEO_ID = "streamingVideoId";
    public static final String EXTRA_CAMERA_ACTIVITY_BACKGROUND = "cameraActivityBackground";
    public static final String EXTRA_RESULT_IMAGE_PATH = "imagePath";
    public static final String EXTRA_IS_SELECTABLE_AMOUNT =  "extraIsSelectableAmount";
    public static final String EXTRA_SIGN_DOCUMENT_BLOCKED_MESSAGE = "extraSignDocumentBlockedMessage";
    public static final String EXTRA_SIGN_DOCUMENT_BLOCK_SCREEN = "extraSignDocumentBlockScreen";
    public static final String EXTRA_MANAGER_JSON_DATA = "extraManagerJsonData";
    /**
     * The access-control config keys share the "configSession" prefix, except
     * EXTRA_ACCESS_CONTROL_CONFIG_ACTIVITY, whose value starts with "accessControlConfig".
     */
    public static final String EXTRA_ACCESS_CONTROL_CONFIG_SESSION_ID = "configSessionId";
    public static final String EXTRA_ACCESS_CONTROL_CONFIG_VALIDATE_RESERVATION = "configSessionValidateReservation";
    public static final String EXTRA_ACCESS_CONTROL_CONFIG_VALIDATE_QUOTA = "configSessionValidateQuota";
    public static final String EXTRA_ACCESS_CONTROL_CONFIG_PREVIOUS_MINUTES = "configSessionPreviousMinutes";
    public static final String EXTRA_ACCESS_CONTROL_CONFIG_ACTIVITY = "accessControlConfigActivity";
    public static final String EXTRA_ACCESS_CONTROL_CONFIG_OPERATION_MODE = "configSessionOperationMode";
    public static final String EXTRA_IMAGE_URI_STRING = "extraImageUriString";
    public static final String EXTRA_IS_FORM = "extraIsForm";

    public static final int AVATAR_SIZE = 1024;
    public static final int CLICK_TIMES_TO_CLEAR_CENTER = 7;
    public static final int NUMBER_OF_AVATAR_COLUMNS = 8;
    /**
     * 1024 * 1024 * 10 is evaluated in int arithmetic as 10,485,760, well below Integer.MAX_VALUE
     * (2,147,483,647), and only then widened to long. A product large enough to pass that limit
     * would overflow before the widening unless one operand were written as a long literal such as
     * 1024L.
     */
    public static final long MAX_FORM_DOCUMENT_SIZE = 1024 * 1024 * 10;
    /**
     * Five consecutive codes, 402 through 406. Although 402, 403 and 404 are also standard HTTP
     * status numbers, the pairing here is its own: MUST_PAY is 404 and MUST_ACCEPT_CONDITIONS is
     * 403. Code must compare against these constants and not assume the standard HTTP meanings.
     */
    public static final int RESPONSE_CODE_MUST_SIGN = 402;
    public static final int RESPONSE_CODE_MUST_ACCEPT_CONDITIONS = 403;
    public static final int RESPONSE_CODE_MUST_PAY = 404;
    public static final int RESPONSE_CODE_MUST_FILL_FORM = 405;
    public static final int RESPONSE_CODE_MUST_FILL_POLL = 406;
    /**
     * Request codes are told apart only by their value. The seven values here, 333, 3831, 222,
     * 111, 34, 444 and 2382, are all distinct, and any new code must differ from all of them.
     */
    public static final int REQUEST_CODE_SIGN_DOCUMENT = 333;
    public static final int REQUEST_SELECT_DOCUMENT = 3831;
    public static final int REQUEST_CODE_ONLINE_PAYMENT = 222;
    public static final int REQUEST_CODE_RESERVATION = 111;
    public static final int REQUEST_CODE_AVATAR_IMAGE = 34;
    public static final int REQUEST_CODE_VIEW_VIDEO = 444;
    /**
     * The array has zero entries, so any loop over it runs no times. With length 0 it has no
     * element that could be changed, even though final fixes only the array reference.
     */
    public static final String[] REQUEST_PERMISSIONS = new String[]{};
    /**
     * Holds a single mode code. A membership test such as
     * Arrays.asList(OUT_OF_APP_PAYMENT_MODES).contains(mode) is true only for that exact,
     * case-sensitive string.
     */
    public static final String[] OUT_OF_APP_PAYMENT_MODES = new String[]{"L"};
    public static final int REQUEST_CODE_WRITE_SETTINGS_PERMISSION = 2382;
    public static final int GROUPS_IMAGE_COMPRESSION = 100;
    /**
     * 1280 is one bound for group images, while incident images below use separate width and
     * height values.
     */
    public static final int GROUP_IMAGE_MAX_SIZE = 1280;
    public static final int QR_CODE_SIZE = 512;
    /**
     * Width and height give a 16:9 landscape ratio (1920 / 1080 = 16 / 9). Swapping them would
     * request a portrait shape.
     */
    public static final int INCIDENT_IMAGE_WIDTH = 1920;
    public static final int INCIDENT_IMAGE_HEIGHT = 1080;
    /**
     * Both tokens are wrapped in '#' on each side. Replacing the whole token, e.g.
     * text.replace(PAY_METHOD_REPLACABLE_STRING, value), consumes the delimiters as well and
     * leaves the surrounding text untouched. The two tokens never match each other.
     */
    public static final String PAY_METHOD_REPLACABLE_STRING = "#formaPago#";
    public static final String PROMOTIONAL_CODE_REPLACABLE_STRING = "#codigoPromocional#";
    public static final String PRIVATE_KEY = "PRIVATE_KEY_PLACEHOLDER";
    /**
     * 4006 lies outside the 402–406 block above, so it cannot be mistaken for one of those
     * response codes when both sets are checked against the same number.
     */
    public static final int ERROR_CODE_UPDATE_NEEDED = 4006;

    //FONTS
    public static final String FONT_DEFAULT = "Roboto-Regular.ttf";
    /**
     * TAG_DEBUG is the only non-final field here. It can be reassigned at run time, and later
     * reads see the new value. The static final String literals above are compile-time constants
     * that javac copies into the classes using them, so changing one of them only takes effect
     * there after those classes are recompiled.
     */
    public static String TAG_DEBUG = "ismygym";
}

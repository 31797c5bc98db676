/*
 * Shows a member profile: the avatar, the name, social network icons and a list of typed data
 * fields loaded from the server. The signed-in user can also edit the fields and the avatar and
 * send them back. onCreate wires the views, then showUserInfo picks the own-profile path (the
 * authenticated user) or another member's path (intent extras). getUserData fills mData, and
 * fillPartialsSection inflates one partial view per UserDataDto into mPartials, with STRING fields
 * also kept in mLinks for the social icons. setViewMode and setEditMode flip the partials'
 * editability and rebind the send button, and sendDataInfo collects values and rebuilds the
 * partials from the reply.
 */
package com.zalribex.ismygym.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.custom.AvatarDialog;
import com.zalribex.ismygym.custom.colored.SecondaryBackgroundButton;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.UserDataDto;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.partials.UserDataDate;
import com.zalribex.ismygym.partials.UserDataLink;
import com.zalribex.ismygym.partials.UserDataParent;
import com.zalribex.ismygym.partials.UserDataSelect;
import com.zalribex.ismygym.partials.UserDataString;
import com.zalribex.ismygym.partials.UserDataSwitch;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.ZSImageUtils;
import com.zalribex.zs.utils.notifications.ZSNotification;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

public class SeeUserDataActivity extends MenuNotificationsParentActivity {

    private final long SHOW_HIDE_ANIMATION_DURATION = 500;

    private AppUtils.KeyboardUtil keyboardUtil;
    /**
     * Path of an avatar image picked on the device. While it is non-null, the next send
     * base64-encodes it into the request. removePhotoFile deletes the file and resets this to
     * null.
     */
    private String mPhotoPath;

    /**
     * Server reply holding the field descriptors. fillPartialsSection skips elements that are not
     * UserDataDto, and a null list makes it show an error and finish the screen.
     */
    private List<Object> mData;
    private TextView mNameTextView;
    private ImageView mAvatarImageView;

    private ImageView
            mInstagramButton,
            mFacebookButton,
            mTwitterButton,
            mYoutubeButton;

    private SecondaryBackgroundButton
            mSendButton,
            mCancelButton;

    /**
     * Read from the "checkOwnProfile" extra, defaulting to false. It chooses the own-profile path,
     * shows the send button after a load, and decides whether a send reply replaces mData.
     */
    private boolean mCheckOwnProfile;

    /**
     * mPartials holds every inflated field view in insertion order and drives edit toggling, value
     * collection and removal. mLinks holds only the STRING-type fields, because those are the only
     * ones checked for social network keys.
     */
    private List<View> mPartials;
    private List<UserDataString> mLinks;

    private ScrollView mScrollView;
    private LinearLayout mPartialsSection;

    private final String URL_INSTAGRAM = "https://www.instagram.com/";
    private final String URL_FACEBOOK = "https://www.facebook.com/";
    private final String URL_TWITTER = "https://www.twitter.com/";
    private final String URL_YOUTUBE = "https://www.youtube.com/";

    /**
     * Key under which the map of field values is nested in the update request.
     */
    public static final String KEY_USER_DATA = "datos";

    /**
     * Compared case-insensitively with field keys, both to bind the icons and to strip handle
     * characters before sending.
     */
    public static final String KEY_INSTAGRAM = "instagram";
    public static final String KEY_FACEBOOK = "facebook";
    public static final String KEY_TWITTER = "twitter";
    public static final String KEY_YOUTUBE = "youtube";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_see_user_data);

        mPartials = new ArrayList<>();
        mData = new ArrayList<>();
        mLinks = new ArrayList<>();

        mScrollView = findViewById(R.id.scrollView);
        mPartialsSection = findViewById(R.id.partials_section);
        mAvatarImageView = findViewById(R.id.imageAvatar);
        mNameTextView = findViewById(R.id.textName);

        mInstagramButton = findViewById(R.id.btnInstagram);
        mFacebookButton = findViewById(R.id.btnFacebook);
        mTwitterButton = findViewById(R.id.btnTwitter);
        mYoutubeButton = findViewById(R.id.btnYoutube);

        mSendButton = findViewById(R.id.btnSend);
        mCancelButton = findViewById(R.id.btnCancel);

        // The cancel button gets a red rounded background, and its click is bound by the method
        // name string "cancelEdit", so that public method must keep its name. The same holds for
        // the other string-bound handlers below.
        aq.id(R.id.btnCancel).text(AppUtils.getString("cancelar")).clicked(this, "cancelEdit").getButton().setBackground(AppUtils.generateRoundedBoxWithColor(
                SeeUserDataActivity.this,
                getResources().getColor(R.color.red_not_available),
                getResources().getDimension(R.dimen.dimen5)
        ));

        aq.id(R.id.btnCamera).clicked(this, "showDialogChooseImageSource");

        aq.id(R.id.btnRemovePhoto).clicked(this, "removeUserAvatar");

        // The order matters. Send and cancel start hidden, showUserInfo may show send again, and
        // setViewMode then labels send as "edit" and hides the camera and remove-photo buttons.
        hideElements();

        showUserInfo();

        setViewMode();
    }

    @Override
    protected  void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public void update(Observable observable, Object data) {

        super.update(observable, data);

        // Only the no-internet notification is handled here, and every other action is left to the
        // parent class.
        String notificationAction = ((ZSNotification) data).getNotification();

        boolean noInternetConnectionAction = "notificationNoInternetConnection".equals(notificationAction);

        if (noInternetConnectionAction){
            openNoInternetConnection();
        }

    }

    @Override
    protected void onImageSelected(String pathFile) {

        super.onImageSelected(pathFile);

        CenterDto center = PreferenceUtils.getSelectedCenter();

        // The picked path is kept so the next send uploads it, and the bitmap is decoded straight
        // from the file so it appears before anything is sent.
        mPhotoPath = pathFile;

        ImageView imageView = aq.id(R.id.imageAvatar).getImageView();

        imageView.setImageBitmap(BitmapFactory.decodeFile(pathFile));

        // The remove-photo button appears only when a center is selected and that center allows
        // avatar changes.
        if(center != null){
            if(center.isCanChangeAvatar()){
                aq.id(R.id.btnRemovePhoto).getView().setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    protected String getActionBarTitle(){
        return AppUtils.getString("perfil");
    }


    private void hideElements() {

        mSendButton.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.GONE);

    }

    private void showUserInfo() {

        Intent intent = getIntent();

        mCheckOwnProfile = intent.getBooleanExtra("checkOwnProfile", false);

        // Own profile: the data comes from the authenticated user. If there is no such user, the
        // screen shows an error and closes.
        if (mCheckOwnProfile) {
            UsuarioDto usuario = MainApplication.getInstance().getUsuarioAutenticado();

            if (usuario != null) {

                String photoUrl = usuario.getAvatarUrl();

                String nickName = usuario.getName();

                // The avatar click listener is attached only when there is a URL, so an avatar
                // without a URL opens no dialog.
                if ((photoUrl != null) && !TextUtils.isEmpty(photoUrl)) {
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.person_placeholder);

                    Glide.with(this).
                            load(photoUrl)
                            .apply(requestOptions)
                            .into(mAvatarImageView);
                    setAvatarClickListener(photoUrl, nickName);
                }



                mNameTextView.setText(nickName);

                aq.id(R.id.textSubtituloMiPerfil).text(AppUtils.getString("config"));

                aq.id(R.id.config_bar).visible();
                aq.id(R.id.layout_buttons_container).visible();

                // Guests see their reservation code and the send button. At this point mData is
                // still the empty list from onCreate, so this fill adds no fields and only
                // refreshes the social icons. The fields arrive through getUserData.
                if (usuario.isGuest()) {
                    aq.id(R.id.textCodReserva).text(String.format(AppUtils.getString("cod_reserva_invitado"), usuario.getReservationCode())).visible();

                    mSendButton.setVisibility(View.VISIBLE);

                    fillPartialsSection();

                } else {
                    aq.id(R.id.textCodReserva).text(String.format(AppUtils.getString("cod_reserva_usuario"), usuario.getReservationCode())).visible();
                }


                // A null id selects the editable request for the signed-in user's own data.
                getUserData(null);

            } else {
                showStandardFinishingErrorDialog();

                finish();
            }

        } else {
            showAnotherProfileInfo();
        }


    }

    /**
     * Another member's profile, built only from intent extras. Send is hidden here, so this path
     * never edits.
     */
    private void showAnotherProfileInfo() {

        aq.id(R.id.btnSend).gone();

        Intent intent = getIntent();

        String nickName = intent.getStringExtra("extraNickName");
        String photoUrl = intent.getStringExtra("extraAvatarUrl");

        boolean profilePublic = intent.getBooleanExtra("publicProfile", false);
        // invitedProfile defaults to true, so a missing extra shows the invited-profile message
        // and loads no data. Only a non-invited public profile fetches fields.
        boolean invitedProfile = intent.getBooleanExtra("invitedProfile", true);
        int profileDataId = intent.getIntExtra("profileDataId", -1);


        if (photoUrl != null && !TextUtils.isEmpty(photoUrl)) {

            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.person_placeholder);

            Glide.with(this).
                    load(photoUrl)
                    .apply(requestOptions)
                    .into(mAvatarImageView);

            setAvatarClickListener(photoUrl, nickName);
        }


        if(nickName != null) {
            mNameTextView.setText(nickName);
        }else{
           mNameTextView.setVisibility(View.GONE);
        }

        if (invitedProfile) {
            aq.id(R.id.textInvitedProfile).text(AppUtils.getString("perfil_usuario_invitado")).visible();
        }else{

            if(!profilePublic) {
                aq.id(R.id.textInvitedProfile).text(AppUtils.getString("perfil_usuario_no_publico")).visible();
            }else {

                getUserData(profileDataId);
                aq.id(R.id.textInvitedProfile).gone();
            }

        }

    }


    /**
     * Builds the service path from the id. For example, 42 gives
     * "socio/datosPerfil?editable=false&id=42", while null or -1 gives
     * "socio/datosPerfil?editable=true".
     */
    private void getUserData(Integer profileDataId) {

        showLoading();

        String service = "socio/datosPerfil";

        if ((profileDataId != null) && (profileDataId >= 0)) {
            service += "?editable=false&id=" + profileDataId;
        } else {
            service += "?editable=true";
        }

        new EmptyDto().getAndCache(service, UserDataDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> list, int statusCode, String message, String total, JSONObject jsonObjectResult) {

                hideLoading();

                if (mCheckOwnProfile) {
                    mSendButton.setVisibility(View.VISIBLE);
                }


                // On success the reply replaces mData and mLinks is emptied before the fill, so
                // social icons are rebuilt only from the new STRING fields.
                mData = list;

                mLinks.clear();


                fillPartialsSection();

            }

            @Override
            public void remoteDtoServerError(String status, int code, String messageError) {
                hideLoading();
                // On failure the message is shown and the screen closes, so no half-loaded profile
                // is left open.
                showDismissableInfoDialog(messageError);

                finish();
            }
        });
    }

    /**
     * Appends views and never removes any. A caller that rebuilds must call removePartials first,
     * or every field appears twice.
     */
    private void fillPartialsSection() {

        if (mData != null) {

            for (Object element : mData) {

                if (element instanceof UserDataDto) {
                    setupPartial((UserDataDto) element);
                }
            }

            setupSocialNetworksButtons();

        } else {
            showStandardFinishingErrorDialog();
            finish();
        }
    }

    /**
     * Inflates the view for the field's type, initialises it from the DTO, and registers it in
     * mPartials and in the section. Types with no case here get no view.
     */
    private void setupPartial(final UserDataDto data){
        switch (data.getType()) {

            case BOOLEAN:

                UserDataSwitch userDataSwitch = (UserDataSwitch)getLayoutInflater().inflate(R.layout._user_data_switch, mPartialsSection, false);

                userDataSwitch.init(data);

                mPartials.add(userDataSwitch);
                mPartialsSection.addView(userDataSwitch);

                break;

            case SELECT:

                // A SELECT with an empty options list is skipped entirely, so it is never
                // validated or sent either.
                if (data.getOptions().size() > 0){
                    UserDataSelect select = (UserDataSelect)getLayoutInflater().inflate(R.layout._user_data_select, mPartialsSection, false);
                    select.init(data);
                    mPartials.add(select);
                    mPartialsSection.addView(select);
                }
                break;

            case EXTERNAL_LINK:
                UserDataLink linkExternal = (UserDataLink)getLayoutInflater().inflate(R.layout._user_data_link, mPartialsSection, false);
                linkExternal.init(data);

                // An empty value passes a null listener to setLink, so the link has no target.
                View.OnClickListener externalLink = null;
                if(!data.getValue().isEmpty()) {
                    externalLink = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!AppUtils.openUrl(data.getValue())){
                                showDialogMessage(AppUtils.getString("error"), AppUtils.getString("error_generico"));
                            }
                        }
                    };
                }

                linkExternal.setLink(externalLink);

                mPartials.add(linkExternal);
                mPartialsSection.addView(linkExternal);

                break;

            case INTERNAL_LINK:
                UserDataLink linkInternal = (UserDataLink)getLayoutInflater().inflate(R.layout._user_data_link, mPartialsSection, false);

                linkInternal.init(data);

                View.OnClickListener internalLink = null;
                if(!data.getValue().isEmpty()) {
                    internalLink = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Internal links open WebLinkActivity in the app, with the field label
                            // as the page title.
                            Bundle parameters = new Bundle();
                            parameters.putString("extraWebLink", data.getValue());
                            parameters.putString("extraWebTitle", data.getLabel());

                            SeeUserDataActivity.this.openIntent(WebLinkActivity.class, parameters);
                        }
                    };
                }

                linkInternal.setLink(internalLink);

                mPartials.add(linkInternal);
                mPartialsSection.addView(linkInternal);

                break;

            case STRING:
                UserDataString userDataString = (UserDataString)getLayoutInflater().inflate(R.layout._user_data_string, mPartialsSection, false);

                userDataString.init(data);
                // The delegate lets an edited handle redraw the social icons right away. These are
                // the only partials added to mLinks.
                userDataString.setDelegate(new RefreshSocialNetworks() {
                    @Override
                    public void refreshSocialNetworks() {
                        setupSocialNetworksButtons();
                    }
                });

                mPartials.add(userDataString);
                mLinks.add(userDataString);
                mPartialsSection.addView(userDataString);

                break;

            case DATE:
                UserDataDate userDataDate = (UserDataDate)getLayoutInflater().inflate(R.layout._user_data_date, mPartialsSection, false);

                userDataDate.init(data);

                mPartials.add(userDataDate);
                mPartialsSection.addView(userDataDate);

                break;

            // These use the same string view as STRING but are left out of mLinks, so they can
            // never drive a social icon.
            case LONG_STRING:
            case NUMBER:
                UserDataString userDataString2 = (UserDataString)getLayoutInflater().inflate(R.layout._user_data_string, mPartialsSection, false);

                userDataString2.init(data);

                mPartials.add(userDataString2);
                mPartialsSection.addView(userDataString2);
                break;
            default:
                break;
        }
    }

    /**
     * Callback that UserDataString partials use to ask this activity to rebuild the social icons.
     */
    public interface RefreshSocialNetworks{
        void refreshSocialNetworks();
    }

    /**
     * Maps each STRING field whose key matches a network onto that network's icon. If two fields
     * share a key, the later one wins, because setOnClickListener replaces the earlier listener.
     * An icon with no matching field keeps its current visibility.
     */
    private void setupSocialNetworksButtons() {

        for (UserDataString link : mLinks) {

            final String key = link.getData().getKey();

            if (key != null) {
                if (key.equalsIgnoreCase(KEY_INSTAGRAM)) {
                    setSocialNetworkIconListener(mInstagramButton, URL_INSTAGRAM, link, false);
                } else if (key.equalsIgnoreCase(KEY_FACEBOOK)) {
                    setSocialNetworkIconListener(mFacebookButton, URL_FACEBOOK, link, false);
                } else if (key.equalsIgnoreCase(KEY_TWITTER)) {
                    setSocialNetworkIconListener(mTwitterButton, URL_TWITTER, link, false);
                } else if (key.equalsIgnoreCase(KEY_YOUTUBE)) {
                    setSocialNetworkIconListener(mYoutubeButton, URL_YOUTUBE, link, false);
                }
            }

        }

    }

    /**
     * Hides the icon when the field value is empty, and otherwise shows it. The listener reads
     * link.getValue() at click time, so later edits are used without rebinding. Every call here
     * passes false for showInternal, so the URL is opened outside the app and failure shows a
     * generic error.
     */
    private void setSocialNetworkIconListener(ImageView imageView, final String url, final UserDataString link, final Boolean showInternal) {

        if (!TextUtils.isEmpty(link.getValue())) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String completeUrl = url + link.getValue();

                    if (showInternal) {
                        Bundle parameters = new Bundle();
                        parameters.putString("extraWebLink", completeUrl);
                        parameters.putString("extraWebTitle", mNameTextView.getText().toString());

                        SeeUserDataActivity.this.openIntent(WebLinkActivity.class, parameters);
                    } else {
                        if (!AppUtils.openUrl(completeUrl)) {
                            SeeUserDataActivity.this.showDialogMessage(AppUtils.getString("error"), AppUtils.getString("error_generico"));
                        }
                    }
                }
            });

            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

    }

    /**
     * Read-only state: partials are locked, the send button reads "edit" and switches to edit
     * mode, and cancel, camera and remove-photo are hidden.
     */
    private void setViewMode() {
        setPartialsEditMode(false);

        aq.id(R.id.btnSend).text(AppUtils.getString("editar")).clicked(this, "setEditMode");

        hideCancel();

        aq.id(R.id.btnCamera).gone();
        aq.id(R.id.btnRemovePhoto).gone();

    }

    /**
     * The send button now reads "send" and posts the data. Camera needs a selected center that
     * allows avatar changes, and remove-photo also needs a locally picked photo.
     */
    public void setEditMode(){
        CenterDto center = PreferenceUtils.getSelectedCenter();
        setPartialsEditMode(true);

        aq.id(R.id.btnSend).text(AppUtils.getString("enviar")).clicked(this, "sendDataInfo");

        showCancel();

        if(center != null) {
            if(center.isCanChangeAvatar()){
                aq.id(R.id.btnCamera).visible();
            }
        }

        if(mPhotoPath != null && center != null) {
            if (center.isCanChangeAvatar()) {
                aq.id(R.id.btnRemovePhoto).visible();
            }
        }

        mScrollView.setSmoothScrollingEnabled(true);
        // The scroll is posted so that it runs after the views shown above have been laid out.
        mScrollView.post(new Runnable() {
            public void run() {
                mScrollView.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * Rebuilds the fields from mData, which throws away unsent edits. It also reloads the server
     * avatar in place of a locally picked photo, and drops that photo so no later send uploads it.
     */
    public void cancelEdit(){

        setViewMode();
        if(mPhotoPath != null){
            setImageAvatar();
            removePhotoFile();
        }

        removePartials();
        fillPartialsSection();

    }

    /**
     * The dialog is shown before its URL is set. The name is passed only when it is non-empty.
     */
    public void setAvatarClickListener(final String url, final String userName){
        mAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AvatarDialog avatarDialog = new AvatarDialog(SeeUserDataActivity.this);
                avatarDialog.show();
                avatarDialog.setAvatarUrl(url);

                if(userName != null && !TextUtils.isEmpty(userName)) {
                    avatarDialog.setUserName(userName);
                }

            }
        });
    }

    private void scrollToTop(){
        ObjectAnimator scrollXAnimator = ObjectAnimator.ofInt(mScrollView, "scrollX", 0);
        ObjectAnimator scrollYAnimator = ObjectAnimator.ofInt(mScrollView, "scrollY", 0);
        AnimatorSet scrollTopAnimatorSet = new AnimatorSet();
        scrollTopAnimatorSet.setDuration(1000);
        scrollTopAnimatorSet.playTogether(scrollXAnimator, scrollYAnimator);
        scrollTopAnimatorSet.start();
    }

    private void hideCancel(){
        mCancelButton.setVisibility(View.GONE);
    }

    private void showCancel(){
        mCancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Stops early when offline, or when addProfileData returns null, in which case it has already
     * shown its own dialog or found no user. The avatar is encoded inside the runnable given to
     * showLoading.
     */
    public void sendDataInfo(){
        if (AppUtils.testConnection(this)) {

            final Map params = addProfileData();

            if (params == null) {
                return;
            }

            showLoading(new Runnable() {
                @Override
                public void run() {

                    Map photo = addAvatar();

                    if(photo != null) {
                        params.put("avatar", photo);
                    }

                    String service = "socio/actualizarDatosPerfil";

                    new UsuarioDto().post(service, params, UserDataDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
                        @Override
                        public void remoteDtoServerFinish(List<Object> list, int statusCode, String message, String total, JSONObject jsonObjectResult) {
                            // On success the old views are removed before the fill, so the fields
                            // are not duplicated. mData is replaced only for the own profile, and
                            // the screen then returns to view mode.
                            removePartials();

                            if (mCheckOwnProfile) {
                                mData = list;
                            }

                            fillPartialsSection();

                            setViewMode();

                            hideLoading();
                        }

                        @Override
                        public void remoteDtoServerError(String status, int code, String messageError) {

                            // On error the edits and edit mode are kept, so the user can send
                            // again.
                            showDismissableInfoDialog(messageError);

                            hideLoading();
                        }
                    });

                }
            });


        } else {
            showDialogMessage(AppUtils.getString("sin_conexion_a_internet"), AppUtils.getString("conexion_a_internet_necesaria"));
        }
    }

    /**
     * Returns {"datos": {key: value}} or null. It checks the fields in order and stops at the
     * first required field whose value is null or renders as an empty string, focusing that view
     * after showing a dialog. Fields with an empty key are validated but not sent.
     */
    private Map<String, Object> addProfileData() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> profileData = new HashMap<>();

        if (MainApplication.getInstance().getUsuarioAutenticado() == null) {
            return null;
        }

        for (View view : mPartials) {

            if (view instanceof UserDataParent) {
                UserDataParent partial = (UserDataParent) view;

                UserDataDto data = partial.getData();

                if (data.isRequired()) {
                    Object value = partial.getValue();
                    if (value == null || TextUtils.isEmpty(String.valueOf(value))) {
                        showDialogMessage(AppUtils.getString("faltan_campos_reserva"));
                        view.requestFocus();
                        return null;
                    }
                }

                String key = data.getKey();

                if (!TextUtils.isEmpty(key)) {

                    if (data.getKey().equalsIgnoreCase(KEY_INSTAGRAM) ||
                            data.getKey().equalsIgnoreCase(KEY_FACEBOOK) ||
                            data.getKey().equalsIgnoreCase(KEY_TWITTER) ||
                            data.getKey().equalsIgnoreCase(KEY_YOUTUBE)) {

                        // Social network handles are sent without "@", "#" or spaces
                        String value = (String)partial.getValue();

                        // For example, "@my gym#" becomes "mygym", which matches the form that the
                        // icon URLs append.
                        String newValue = value.replace("@", "");
                        newValue = newValue.replace("#", "");
                        newValue = newValue.replace(" ", "");

                        profileData.put(key, newValue);

                    } else {
                        profileData.put(key, partial.getValue());
                    }
                }
            }
        }

        params.put(KEY_USER_DATA, profileData);

        return params;

    }

    /**
     * Returns null when no photo was picked, so the request then carries no "avatar" entry.
     * Otherwise it returns a fixed file name plus the base64 content of the picked file.
     */
    private Map<String, String> addAvatar(){
        Map<String, String> photo = null;

        if(mPhotoPath != null) {

            photo = new HashMap<>();
            String image = ZSImageUtils.encodeToBase64(mPhotoPath, 75);

            photo.put("name", "a-avatar.jpeg");
            photo.put("base64", image);
        }

        return photo;
    }

    /**
     * Only children that implement UserDataParent are toggled. Any other view in mPartials is left
     * as it is.
     */
    private void setPartialsEditMode(boolean enabled) {
        for (View view : mPartials) {
            if (view instanceof UserDataParent) {
                ((UserDataParent) view).setEditable(enabled);
            }
        }
    }

    /**
     * Only views tracked in mPartials are removed. Other children of the section stay. The social
     * links built from them go with them.
     */
    private void removePartials() {
        for (View view : mPartials) {
            mPartialsSection.removeView(view);
        }

        mPartials.clear();
        mLinks.clear();
    }

    /**
     * After the user confirms, it deletes the local photo, restores the server avatar or the
     * placeholder, and hides the button. Declining does nothing, because no listener is given.
     */
    public void removeUserAvatar(){

        AppUtils.showDialogConfirm(AppUtils.getString("eliminar_avatar_titulo"), AppUtils.getString("eliminar_avatar_mensaje"), AppUtils.getString("si"), AppUtils.getString("no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removePhotoFile();
                mPhotoPath = null;
                setImageAvatar();
                aq.id(R.id.btnRemovePhoto).getView().setVisibility(View.GONE);
            }
        },null);

    }

    /**
     * Deletes the file at the picked path, ignoring whether the delete succeeds, and always clears
     * the path so later sends carry no avatar.
     */
    private void removePhotoFile(){

        if(mPhotoPath != null){
            File file = new File(mPhotoPath);

            if(file.exists()){
                file.delete();
            }

            mPhotoPath = null;

        }

    }
    /**
     * Shows the authenticated user's avatar URL, or the placeholder when the URL is empty. With no
     * user the image is left unchanged.
     */
    private void setImageAvatar(){

        UsuarioDto usuario =  MainApplication.getInstance().getUsuarioAutenticado();

        if(usuario != null) {
            String photoUrl = usuario.getAvatarUrl();

            if ((photoUrl != null) && !TextUtils.isEmpty(photoUrl)) {
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.person_placeholder);

                Glide.with(this).
                        load(photoUrl)
                        .apply(requestOptions)
                        .into(mAvatarImageView);
            }else{
                aq.id(R.id.imageAvatar).image(R.drawable.person_placeholder);
            }
        }
    }

}

package com.zalribex.ismygym.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ScrollView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.custom.ZSFragmentMap;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.partials.TextField;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.ZSImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity to report an incident
 * 
 */
public class NewIncidentActivity extends MenuNotificationsParentActivity implements OnMapReadyCallback, LocationSource
{
    /* Constants */
    private final int LOCATION_REQUEST_INTERVAL = 100;

    /* Location data */
    private Location mLocation = null;

    /* Maps data */
    private GoogleMap mMap = null;

    /**
     * Set by the map through activate and cleared through deactivate. It stays null while the map
     * is not using this activity as its location source.
     */
    private OnLocationChangedListener mOnLocationChangedListener;

    /* Location services data */
    private FusedLocationProviderClient mFusedLocationClient;

    private LocationRequest mLocationRequest;

    private LocationCallback mCallback;

    /* Marker data */
    private Marker mIncidentMarker;

    /* Data */

    // Path of the selected image
    private String mImageTakenPath = null;

    /**
     * @see com.zalribex.ismygym.activities.MenuParentActivity#getActionBarTitle()
     */
    @Override
    protected String getActionBarTitle()
    {
        return AppUtils.getString("notificar_incidencia");
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_incident);

        /* Setup map fragment */
        ZSFragmentMap mapFragment = (ZSFragmentMap) getSupportFragmentManager()
                .findFragmentById(R.id.mapIncident);

        if (mapFragment != null)
        {
            // Map subscribes next call to gesture events !
            final ScrollView mainScrollView = (ScrollView) findViewById(R.id.scrollView);
            mapFragment.setListener(new ZSFragmentMap.OnTouchListener()
            {
                @Override
                public void onTouch()
                {
                    // Stops the ScrollView from intercepting touches, so a drag on the map pans
                    // the map instead of scrolling the page.
                    mainScrollView.requestDisallowInterceptTouchEvent(true);
                }
            });

            // Actually register the map
            mapFragment.getMapAsync(this);
        }

        aq.id(R.id.imagePhoto).getView().setOnClickListener(v -> onPhotoClicked());
        aq.id(R.id.btnSend).text(AppUtils.getString("enviar")).getView().setOnClickListener(v -> onSend());

        // Text for texts
        aq.id(R.id.textNewIncident).text(AppUtils.getString("nueva_incidencia_descripcion"));
        aq.id(R.id.textTitleUbication).text(AppUtils.getString("selecciona_ubicacion"));
        aq.id(R.id.textTitleImage).text(AppUtils.getString("selecciona_imagen"));
        aq.id(R.id.textTitleInsertData).text(AppUtils.getString("informacion_adicional"));

        // Fields
        // - Ubication
        TextField fieldUbication = (TextField) aq.id(R.id.fieldUbication).getView();
        fieldUbication.setLabel(AppUtils.getString("ubicacion_incidencia"));
        fieldUbication.setHint(AppUtils.getString("ubicacion_incidencia_hint"));
        fieldUbication.setInput(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);

        // - Description
        TextField descField = (TextField) aq.id(R.id.fieldDescription).getView();
        descField.setLabel(AppUtils.getString("descripcion_incidencia"));
        descField.setInput(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_CLASS_TEXT);

        // Change min height to enable the view to always reach the sides of the edittext
        EditText edittext = (EditText) descField.findViewById(R.id.editText);
        // Keeps the description field at least dimen80 tall.
        edittext.setMinHeight(getResources().getDimensionPixelOffset(R.dimen.dimen80));
    }

    @Override
    protected void onResume()
    {
        // Before location permission is granted, mFusedLocationClient is null and this restart
        // does nothing.
        super.onResume();

        // Start listening for location changes, until the marker is placed: from then on its
        // position is the user's to drag.
        if (mIncidentMarker == null)
        {
            startRequestingLocation();
        }
    }

    @Override
    protected void onStop()
    {
        // Updates stop in onStop, not onPause, so a paused but still visible screen keeps
        // receiving fixes.
        super.onStop();

        // Stop listening for location changes
        stopRequestingLocation();
    }

    /* EVENT LISTENERS ************************************************************************************************************************** */

    /* LocationSource implementation */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener)
    {
        // The map supplies this listener once setLocationSource(this) is called. Fixes from
        // mCallback are forwarded to it.
        mOnLocationChangedListener = listener;
    }

    @Override
    public void deactivate()
    {
        mOnLocationChangedListener = null;
    }
    /* End LocationSource implementation */

    /* OnMapReadyCallback implementation */
    @Override
    public void onMapReady(GoogleMap map)
    {
        // Store map reference
        mMap = map;

        // Setup map
        setupMap(map);

        // Initial position from the selected center
        setupInitialPosition(map);

        // Check permissions -> onUbicationPermissionsOk method when granted by user
        handlePermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, AppUtils.getString("justificacion_permiso_ubicacion"),
                "onUbicationPermissionsOk");
    }
    /* End OnMapReadyCallback implementation */

    /**
     * @see com.zalribex.ismygym.activities.ParentActivity#onPhotoReturned(java.io.File)
     */
    @Override
    protected void onPhotoReturned(File photoFile)
    {
        // The photo is not shown directly. It goes through the crop screen first, and the cropped
        // result comes back through onImageSelected.
        String imageUriString = Uri.fromFile(photoFile).toString();

        // Need to crop the image
        if (!TextUtils.isEmpty(imageUriString))
        {
            Intent intent = new Intent(NewIncidentActivity.this,
                    CropAvatarImageActivity.class);
            intent.putExtra("extraImageUriString", imageUriString);
            // Crop target is 1920 by 1080. The result is delivered with request code 34.
            intent.putExtra("extraCropSizeX", Constants.INCIDENT_IMAGE_WIDTH);
            intent.putExtra("extraCropSizeY", Constants.INCIDENT_IMAGE_HEIGHT);
            startActivityForResult(intent, Constants.REQUEST_CODE_AVATAR_IMAGE);
        }
    }

    /**
     * @see com.zalribex.ismygym.activities.ParentActivity#onImageSelected(java.lang.String)
     */
    @Override
    protected void onImageSelected(String imagePath)
    {
        // Call parent
        super.onImageSelected(imagePath);

        // This path is what onSend encodes and uploads.
        mImageTakenPath = imagePath;

        // Display normal size
        aq.id(R.id.imagePhoto).image(BitmapFactory.decodeFile(mImageTakenPath));
    }

    /**
     * The user has accepted the location permissions (or have already
     * accepted them before !
     */
    public void onUbicationPermissionsOk()
    {
        // Invoked by name from handlePermissions in onMapReady, so the method name must match that
        // string. It runs after mMap has been set, which the calls below rely on.
        showLoading();

        // Makes the map draw its location dot from fixes this activity forwards, rather than from
        // its own provider.
        mMap.setLocationSource(this);

        // The permission has been granted, the exception is not expected
        try
        {
            // Requires ACCESS_FINE_LOCATION. A SecurityException here is swallowed.
            mMap.setMyLocationEnabled(true);
        }
        catch (SecurityException e)
        {
        } // Never actually reached

        // create FusedLocationProviderClient
        initLocationService();

        // Start listening for location changes
        startRequestingLocation();
    }

    /* LOCATION SERVICE ************************************************************************************************************************ */

    /**
     * Configures the location service
     */
    private void initLocationService()
    {
        // Initialize the fused location provider
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // create a location request to specify desired update intervals
        mLocationRequest = LocationRequest.create();

        // Setup request parameters
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for a high-accuracy fix every 100 ms.
        mLocationRequest.setInterval(LOCATION_REQUEST_INTERVAL);

        // Location callback, hearing for location updates
        mCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                // Extract location
                if (locationResult == null)
                {
                    return;
                }

                Location lastLocation = locationResult.getLastLocation();
                if (lastLocation == null)
                {
                    return;
                }

                // Use location on map
                if (mLocation == null)
                {
                    // The first fix is only stored as the reference point. It is neither forwarded
                    // to the map nor marked. Each later fix is compared against the one before it.
                    mLocation = lastLocation;
                }
                else
                {
                    // Notify location change at first
                    if (mOnLocationChangedListener != null)
                    {
                        mOnLocationChangedListener.onLocationChanged(lastLocation);
                    }

                    // If the new location is less than 2% different from the last location, means
                    // we have the exact location and we can dismiss the loading
                    double differenceLat = Math.abs(mLocation.getLatitude() - lastLocation.getLatitude()) / Math.max(Math.abs(mLocation.getLatitude()), 1);
                    // Relative change per axis against the previous fix, on at least one degree so
                    // that fixes near latitude or longitude zero settle too. From 40.0000, -3.7000
                    // to 40.0004, -3.7010 gives 0.00001 + 0.00027 = 0.00028, below 0.02, so
                    // updates stop and the marker is placed.
                    double differenceLong = Math.abs(mLocation.getLongitude() - lastLocation.getLongitude()) / Math.max(Math.abs(mLocation.getLongitude()), 1);
                    mLocation = lastLocation;

                    // Stop listening and place the marker when we're in this margin
                    if (differenceLat + differenceLong < 0.02)
                    {
                        // Removes this callback, so the marker is placed once. A later onResume
                        // leaves it removed.
                        mFusedLocationClient.removeLocationUpdates(this);
                        // The marker goes at mLocation, the latest fix.
                        setupMark(mMap);
                    }
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability)
            {
                super.onLocationAvailability(locationAvailability);

                // Only the loading indicator is dismissed; location updates keep running.
                if (!locationAvailability.isLocationAvailable())
                {
                    // The location couldn't be found at all, disable loading
                    hideLoading();
                }
            }
        };
    }

    /**
     * Configura los elementos del mapa necesarios
     *
     * @param map {@link GoogleMap} objeto del mapa sobre el que actuamos
     */
    private void setupMap(GoogleMap map)
    {
        // Modo
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        // Controles de zoom
        map.getUiSettings().setZoomControlsEnabled(true);
        // Gestures
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        // Limites zoom
        map.setMinZoomPreference(2);
        // Zoom is bounded to 2 through 21. moveCamera's zoom of 18 falls inside this range.
        map.setMaxZoomPreference(21);
        // Show indoor plan information
        map.setIndoorEnabled(true);

        /* Escuchadores del mapa */
        // Change position event
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener()
        {
            @Override
            public void onMarkerDragStart(Marker marker)
            {
            }

            @Override
            public void onMarkerDrag(Marker marker)
            {
            }

            @Override
            public void onMarkerDragEnd(Marker marker)
            {
            }
        });
    }

    /**
     * Setup the initial camera position based on the
     * selected center saved in the preferences
     *
     * @param map The map
     */
    private void setupInitialPosition(GoogleMap map)
    {
        // Selected center saved on the preferences
        CenterDto selectedCenter = PreferenceUtils.getSelectedCenter();

        // Extract the latitude and longitude from the center
        Double latitude = selectedCenter.getLatitude();
        // Expects a selected center in preferences. Only its coordinates may be null, and then the
        // camera is left where it is.
        Double longitude = selectedCenter.getLongitude();

        if (latitude != null && longitude != null)
        {
            moveCamera(map, new LatLng(latitude, longitude));
        }
    }

    /**
     * Setup the marker on the map to allow the user to change the position
     * of the incidents
     * 
     * @param map The map
     */
    private void setupMark(GoogleMap map)
    {
        hideLoading();

        if (mIncidentMarker != null)
        {
            // At most one incident marker exists at a time.
            mIncidentMarker.remove();
        }

        // Our position in the map
        LatLng mark = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());

        // The marker is draggable. onSend reads its current position, so a drag changes the
        // coordinates sent.
        mIncidentMarker = map.addMarker(new MarkerOptions()
                .position(mark)
                .title(AppUtils.getString("ubicacion_incidencia"))
                .draggable(true)
        );

        moveCamera(map, mark);
    }

    /**
     * Move the camera to the specified location
     * 
     * @param map The map
     * @param position Desired position
     */
    private void moveCamera(GoogleMap map, LatLng position)
    {
        final float zoom = 18f;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, zoom);
        // Jumps to the target at the current zoom, then animates to zoom 18 at the same point, so
        // only the zoom is animated.
        map.moveCamera(CameraUpdateFactory.newLatLng(position));
        map.animateCamera(cameraUpdate);
    }

    /* LISTENERS ******************************************************************************************************************************* */

    /**
     * Starts listening for GPS / Network location changes
     */
    private void startRequestingLocation()
    {
        // Null until the location permission has been granted; earlier calls do nothing.
        if (mFusedLocationClient != null)
        {
            try
            {
                // Start listening for location changes
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mCallback, Looper.getMainLooper());
            }
            catch (SecurityException e)
            {
            } // Should never be reached
        }
    }

    /**
     * Stops listening for GPS / Network location changes
     */
    private void stopRequestingLocation()
    {
        // Also a no-op before permission is granted.
        if (mFusedLocationClient != null)
        {
            mFusedLocationClient.removeLocationUpdates(mCallback);
        }
    }

    /**
     * Photo button clicked
     */
    private void onPhotoClicked()
    {
        // Dialog to select source of the image
        showDialogChooseImageSource();
    }

    /**
     * "Send" button clicked
     */
    private void onSend()
    {
        // Only the ubication text is required. Coordinates, image and description are optional.
        String ubicationString = ((TextField) aq.id(R.id.fieldUbication).getView()).getText();

        // Ubication required
        if (TextUtils.isEmpty(ubicationString))
        {
            showDialogMessage(AppUtils.getString("error_form_incompleto"));
            return;
        }

        // Internet connection required
        if (!AppUtils.testConnection(this))
        {
            showDialogMessage(AppUtils.getString("sin_conexion_a_internet"),
                    AppUtils.getString("conexion_a_internet_necesaria"));
            return;
        }

        showLoading();

        // Prepare data for POST
        Map<String, Object> params = new HashMap<>();

        // Location
        if (mIncidentMarker != null)
        {
            // Coordinates are sent only after a marker has been placed; otherwise the request
            // carries no latitud or longitud.
            params.put("latitud", mIncidentMarker.getPosition().latitude);
            params.put("longitud", mIncidentMarker.getPosition().longitude);
        }

        // Image
        if (mImageTakenPath != null)
        {
            Map<String, Object> imageMap = new HashMap<>();
            imageMap.put("name", "imagen_incidencia.png");
            // The image is sent as base64 at quality 75 under a fixed file name.
            imageMap.put("base64", ZSImageUtils.encodeToBase64(mImageTakenPath, 75));

            params.put("imagen", imageMap);
        }

        // Ubication
        params.put("ubicacion", ubicationString);

        // Description
        String description = ((TextField) aq.id(R.id.fieldDescription).getView()).getText();
        // The description is sent even when empty.
        params.put("descripcion", description);

        new EmptyDto().post("incidencia/registrar", params, null, new ZSRemoteDto.RemoteDtoResponseListener()
        {
            @Override
            public void remoteDtoServerFinish(List<Object> objects, int statusCode, String message, String total,
                    JSONObject jsonObject)
            {
                hideLoading();
                // Empty title. The activity finishes only after the user dismisses the dialog.
                showDialogMessage("",
                        AppUtils.getString("incidencia_enviada_correctamente"),
                        new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Finish activity
                        finish();
                    }
                });
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String errorMessage)
            {
                hideLoading();
                // On error the activity stays open with its form intact, so the user can send
                // again.
                showDialogMessage(errorMessage);
            }
        });
    }
}

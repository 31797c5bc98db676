/*
 * Shows the centre stored as selected in preferences: its image when it has a URL, its name,
 * description and contact fields, and a map marker at its coordinates. Without a stored centre it
 * shows the finishing error dialog and skips the rest, so mapView stays null. Each lifecycle
 * method therefore forwards to the MapView only when it exists, as the Maps SDK expects of a
 * MapView.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.utils.PreferenceUtils;

/**
 * The selected centre: its image, description and contact details, and where it is on the map.
 */
public class CenterActivity extends MenuNotificationsParentActivity implements OnMapReadyCallback {

    private CenterDto center;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the parent's onCreate, which asks for the title.
        center = PreferenceUtils.getSelectedCenter();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);

        if (center == null) {
            showStandardFinishingErrorDialog();
            return;
        }

        // With no URL the image view is left as the layout has it; with one it is made visible and
        // filled.
        if (!TextUtils.isEmpty(center.getImageUrl())) {
            Glide.with(this).load(center.getImageUrl()).into(aq.id(R.id.imageCentro).visible().getImageView());
        }
        aq.id(R.id.textNombreCentro).text(center.getName());
        setupText(R.id.textDescripcionCentro, center.getDescription());
        setupText(R.id.textDireccion, center.getAddress());
        setupText(R.id.textTelefono, center.getPhone());
        setupText(R.id.textEmail, center.getEmail());
        setupText(R.id.textWeb, center.getWeb());

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // getMapAsync is reached only after the null check above, so onMapReady can read center
        // without a guard.
        mapView.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity's own pause, the reverse of the order in onResume.
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    @Override
    protected String getActionBarTitle() {
        // center can be null here when no centre is stored, so the title is null in that case.
        return center != null ? center.getName() : null;
    }

    /**
     * The centre's marker, with the camera on it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng position = new LatLng(center.getLatitude(), center.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(position).title(center.getName()));
        // The camera jumps to the marker at zoom 15, without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }

    private void setupText(int viewId, String text) {
        // Null or empty text hides the view with GONE, so the layout closes up around missing
        // contact details; non-empty text shows it.
        aq.id(viewId).text(text).visibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}

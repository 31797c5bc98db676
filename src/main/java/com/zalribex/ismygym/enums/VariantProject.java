/*
 * Holds each app variant's branding: two colors as packed ARGB ints, plus drawable ids for the
 * logo, the text logo and the push-notification icon. Each constant's constructor picks these by
 * switching on its own id string. getVariantProjectFromId maps an id back to a constant, falling
 * back to ISMYGYM. The values are fixed when the enum loads, and the getters only read them.
 */
package com.zalribex.ismygym.enums;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalribex.ismygym.R;

public enum VariantProject {
    ISMYGYM("ISMYGYM"),
    PIDETUCITA("PIDETUCITA"),
    GESTIONATUBOX("GESTIONATUBOX"),
    TUAYUNTAMIENTO("TUAYUNTAMIENTO"),
    TUCENTRODEESTETICA("TUCENTRODEESTETICA"),
    GESTIONATUCOMUNIDAD("GESTIONATUCOMUNIDAD");

    private String id;
    /**
     * The two color fields hold ints from Color.parseColor. The other three int fields are
     * R.drawable resource ids, not colors.
     */
    private int mainColor;
    private int secondaryColor;
    private int logo;
    private int logoText;
    private int iconPushNotifications;

    VariantProject(String id) {
        this.id = id;
        // Each id equals its constant's name, so the case labels must match these strings exactly.
        // A constant whose id matches no case falls through to the default branding.
        switch (id) {
            case "TUCENTRODEESTETICA": {
                // Color.parseColor throws IllegalArgumentException on a malformed string. In an
                // enum constructor that fails class initialization, so a bad literal here breaks
                // every use of VariantProject.
                mainColor = Color.parseColor("#cc5caa");
                secondaryColor = Color.parseColor("#4b7898");
                logo = R.drawable.logo_center_tu_centro_de_estetica;
                logoText = R.drawable.logo_center_text_tu_centro_de_estetica;
                iconPushNotifications = R.drawable.ic_push_notification_tu_centro_de_estetica;
                break;
            }
            case "TUAYUNTAMIENTO": {
                mainColor = Color.parseColor("#434E52");
                secondaryColor = Color.parseColor("#B0A160");
                logo = R.drawable.logo_center_tu_ayuntamiento;
                logoText = R.drawable.logo_center_text_tu_ayuntamiento;
                iconPushNotifications = R.drawable.ic_push_notification_tu_ayuntamiento;
                break;
            }
            case "GESTIONATUBOX": {
                mainColor = Color.parseColor("#006CAF");
                secondaryColor = Color.parseColor("#F5A017");
                logo = R.drawable.logo_center_gestiona_tu_box;
                logoText = R.drawable.logo_center_text_gestiona_tu_box;
                iconPushNotifications = R.drawable.ic_push_notification_gestiona_tu_box;
                break;
            }
            case "PIDETUCITA": {
                mainColor = Color.parseColor("#C62F33");
                secondaryColor = Color.parseColor("#EE763B");
                logo = R.drawable.logo_center_pide_tu_cita;
                logoText = R.drawable.logo_center_text_pide_tu_cita;
                iconPushNotifications = R.drawable.ic_push_notification_pide_tu_cita;
                break;
            }
            case "GESTIONATUCOMUNIDAD": {
                mainColor = Color.parseColor("#214e7f");
                secondaryColor = Color.parseColor("#8acc36");
                logo = R.drawable.logo_center_gestiona_tu_comunidad;
                logoText = R.drawable.logo_center_text_gestiona_tu_comunidad;
                iconPushNotifications = R.drawable.ic_push_notification_gestiona_tu_comunidad;
                break;
            }
            // ISMYGYM has no case label of its own and gets its branding here.
            default: {
                mainColor = Color.parseColor("#00D2FF");
                secondaryColor = Color.parseColor("#48D2A0");
                logo = R.drawable.logo_center_is_my_gym;
                logoText = R.drawable.logo_center_text_is_my_gym;
                iconPushNotifications = R.drawable.ic_push_notification_is_my_gym;
                break;
            }
        }
    }

    /**
     * Case-insensitive, so "pidetucita" yields PIDETUCITA. Null, empty or unknown ids give ISMYGYM
     * rather than null.
     */
    public static VariantProject getVariantProjectFromId(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (VariantProject variantProject : VariantProject.values()) {
                if (variantProject.getId().equalsIgnoreCase(id)) {
                    return variantProject;
                }
            }
        }
        return ISMYGYM;
    }

    public String getId() {
        return id;
    }

    public int getMainColor() {
        return mainColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getLogo() {
        return logo;
    }

    public int getLogoText() {
        return logoText;
    }

    public int getIconPushNotifications() {
        return iconPushNotifications;
    }
}

package com.zalribex.ismygym.partials;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.FeeDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;

/**
 * Row for one fee on sale: header, entry price and total price.
 */
public class RowFee extends LinearLayout {

    //Clase para mostrar la fila de una tarifa para la venta

    private FeeDto fee;
    private AQuery aq;
    private Context context;

    public RowFee(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        aq = new AQuery(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Labels are filled only at runtime. In the layout editor the XML text stays.
        if (!isInEditMode()) {
            setupTextLabels();
        }
    }

    public FeeDto getFee() {
        return fee;
    }

    public void setFee(FeeDto fee) {
        this.fee = fee;

        int visibility = View.VISIBLE;
        //Comprobamos que almenos ese campo tiene la información mínima
        String title = fee.getTitle();
        String scheduleString = fee.getScheduleString();

        boolean hasTitle = !TextUtils.isEmpty(fee.getTitle());
        boolean hasScheduleString = !TextUtils.isEmpty(fee.getScheduleString());
        // The header is hidden only when both title and schedule are missing.
        if (!hasTitle && !hasScheduleString) {
            //Si no tiene ni titulo ni horario ocultamos todo el cabecero
            visibility = View.GONE;
        }

        //Formateamos el texto de titulo y horario si está disponible
        String text = String.format("%s%s", hasTitle ? title : "", hasScheduleString ? " (" + scheduleString + ")" : "");

        // "Spinning" with schedule "L-V" gives "Spinning (L-V)". Schedule alone gives " (L-V)"
        // with a leading space.
        aq.id(R.id.textNombreTarifa).text(text).visibility(visibility);

        CenterDto center = PreferenceUtils.getSelectedCenter();
        String currencySymbol = "";
        if (center != null) {
            currencySymbol = center.getCurrencySymbol();
        }

        //Mostrar el precio de la entrada del miembro (Si tiene decimales o no).
        double price = fee.getEntry();
        // A whole amount uses the integer format, so 30.0 shows "30" and 30.5 uses the decimal
        // format.
        if (price % 1 == 0) {
            aq.id(R.id.textTarifaInscripcion).text(context.getString(R.string.precio_euros, (int) price) + currencySymbol);
        } else {
            aq.id(R.id.textTarifaInscripcion).text(context.getString(R.string.precio_euros_decimales, price) + currencySymbol);
        }

        //Mostrar el precio de la tarifa del miembro (Si tiene decimales o no).
        double total = fee.getTotal();
        // The total uses the same whole-number rule as the entry price.
        if (total % 1 == 0) {
            aq.id(R.id.textTarifaTotal).text(context.getString(R.string.precio_euros, (int) total) + currencySymbol);
        } else {
            aq.id(R.id.textTarifaTotal).text(context.getString(R.string.precio_euros_decimales, total) +  currencySymbol);
        }
    }

    private void setupTextLabels() {
        aq.id(R.id.labelTarifainscripcion).text(AppUtils.getString("inscripcion"));
        aq.id(R.id.labelTarifaTotal).text(AppUtils.getString("cuota"));
    }
}

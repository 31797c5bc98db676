/*
 * Shows one membership fee entry in a list row: the amount with the selected center's currency
 * symbol, its date range, the payment method, and a paid or pending status. All view access goes
 * through an AQuery scoped to this layout and created in the constructor. setCuota fills each
 * field, then colours the row red with an arrow icon when the fee is pending, or dark with a green
 * check otherwise.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.CuotaDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;

public class RowCuota extends LinearLayout {

    //Clase para mostrar en la ListView de las cuotas de un Miembro y su correspondiente estado

    private CuotaDto cuota;
    /**
     * aq.id selects a child view by id before each text, colour or image call made on it.
     */
    private AQuery aq;
    private Context context;

    public RowCuota(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        aq = new AQuery(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {

        }
    }

    public CuotaDto getCuota() {
        return cuota;
    }

    public void setCuota(CuotaDto cuota) {

        // A missing center leaves the amount without a symbol.
        CenterDto center = PreferenceUtils.getSelectedCenter();
        String currencySymbol = "";
        if (center != null) {
            currencySymbol = center.getCurrencySymbol();
        }
        this.cuota = cuota;

        // The fee is joined to the symbol by string concatenation, with none of the
        // whole-or-decimal formatting used for prices elsewhere.
        aq.id(R.id.textImporte).text(cuota.getFee() + currencySymbol);

        // The fechas_cuota template receives the start and end dates, each formatted by the
        // AppUtils date formatter.
        aq.id(R.id.textFechas).text(String.format(AppUtils.getString("fechas_cuota"), AppUtils.getSpanishDateFormatter().format(cuota.getDateFrom()), AppUtils.getSpanishDateFormatter().format(cuota.getDateTo())));
        // The label is looked up through a built key: a payment mode of "CARD" becomes the key
        // "forma_pago_card".
        aq.id(R.id.textFormaPago).text(AppUtils.getString(String.format("forma_pago_%s", cuota.getPaymentMode().toLowerCase())));
        int redColor = ContextCompat.getColor(context,R.color.red_not_available);
        int greenColor = ContextCompat.getColor(context,R.color.green_is_my_gym);
        int darkTextColor = ContextCompat.getColor(context, R.color.dark_text);

        //Check if the quota is paid or not and shows the correct text and ui
        if (cuota.isPending()) {
            //Cuota no pagada
            aq.id(R.id.btnRealizarPago).image(R.drawable.ic_triangle_right_white);
            // Pending: a red-tinted arrow, the uppercased pago_cuota_ko title, and all four texts
            // in red.
            aq.id(R.id.btnRealizarPago).getImageView().setColorFilter(redColor);
            aq.id(R.id.textTitulo).text(AppUtils.getString("pago_cuota_ko").toUpperCase());
            aq.id(R.id.textImporte).textColor(redColor);
            aq.id(R.id.textFechas).textColor(redColor);
            aq.id(R.id.textFormaPago).textColor(redColor);
            aq.id(R.id.textTitulo).textColor(redColor);
        } else {
            //Cuota pagada
            aq.id(R.id.btnRealizarPago).image(R.drawable.ic_check);
            // Paid: a green check and the four texts back to dark. Both branches set the same
            // views, so a reused row does not keep the other state.
            aq.id(R.id.btnRealizarPago).getImageView().setColorFilter(greenColor);
            aq.id(R.id.textTitulo).text(AppUtils.getString("pago_cuota_ok").toUpperCase());
            aq.id(R.id.textImporte).textColor(darkTextColor);
            aq.id(R.id.textFechas).textColor(darkTextColor);
            aq.id(R.id.textFormaPago).textColor(darkTextColor);
            aq.id(R.id.textTitulo).textColor(darkTextColor);
        }
    }
}

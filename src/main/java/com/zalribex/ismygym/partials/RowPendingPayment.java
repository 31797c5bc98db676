/*
 * Shows one pending payment's title, in red when the payment must block and in the dark text
 * colour otherwise. It keeps the payment so that a click handler can read it back through
 * getPayment.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.PendingPaymentDto;

/**
 * Row for one payment the user still owes: its title, in red when it blocks the app.
 */
public class RowPendingPayment extends LinearLayout {

    private PendingPaymentDto payment;
    private AQuery aq;
    private Context context;

    public RowPendingPayment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        aq = new AQuery(this);
    }

    public PendingPaymentDto getPayment() {
        return payment;
    }

    public void set(PendingPaymentDto payment) {
        this.payment = payment;
        // The colour is resolved against the context stored at construction, so it follows that
        // context's resources.
        int color = ContextCompat.getColor(context, payment.isMustBlock() ? R.color.red_not_available : R.color.dark_text);
        aq.id(R.id.textTitulo).text(payment.getTitle()).textColor(color);
    }
}

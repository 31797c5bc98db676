/*
 * Fills a document list row with the document's name. Documents that need a signature also get an
 * arrow and a signed or pending label, while the others show a download icon and no state. All
 * three constructors run init, so the AQuery helper exists before setup is called.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.DocumentDto;
import com.zalribex.ismygym.utils.AppUtils;

public class RowDocument extends LinearLayout {


    private AQuery aq;

    public RowDocument(Context context) {
        super(context);
        init();
    }

    public RowDocument(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RowDocument(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        aq = new AQuery(this);
    }

    public void setup(DocumentDto document) {

        aq.id(R.id.textTitle).text(document.getName());
        // Signature-required documents hide the download icon, and the OTHER state hides the state
        // label altogether.
        if(document.isSignRequired()){
            aq.id(R.id.imageArrow).visible();
            aq.id(R.id.imageDownload).gone();
            switch (document.getState()) {
                case SIGNED:
                    aq.id(R.id.textDocumentState).text(AppUtils.getString("estado_documento_firmado")).textColor(getResources().getColor(R.color.green_is_my_gym)).visible();
                    break;
                case PENDING:
                    aq.id(R.id.textDocumentState).text(AppUtils.getString("estado_documento_pendiente")).textColor(getResources().getColor(R.color.red_not_available)).visible();
                    break;
                case OTHER:
                    aq.id(R.id.textDocumentState).gone();
                    break;
            }
        }else{
            // Each toggled view is set here as well, so a reused row that showed a signed document
            // loses its arrow and label.
            aq.id(R.id.imageArrow).gone();
            aq.id(R.id.imageDownload).visible();
            aq.id(R.id.textDocumentState).gone();
        }

    }
}

/*
 * Shows a downloadable document's name and description in a list row. When the description is
 * missing, the documento_sin_descripcion string is shown instead. Each constructor calls init, so
 * the AQuery helper exists before set is called.
 */
package com.zalribex.ismygym.partials;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.DownloadableDocumentDto;
import com.zalribex.ismygym.utils.AppUtils;

//Clase para mostrar un documento descargable en el listView de Documentos descargables

public class RowDownloadableDocument extends LinearLayout {


    private AQuery aq;

    public RowDownloadableDocument(Context context) {
        super(context);
        init();
    }

    public RowDownloadableDocument(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RowDownloadableDocument(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        aq = new AQuery(this);
    }

    public void set(DownloadableDocumentDto downloadableDocument) {
        aq.id(R.id.textName).text(downloadableDocument.getName());
        // TextUtils.isEmpty treats null and "" alike, so both get the fallback text.
        aq.id(R.id.textDescription).text(TextUtils.isEmpty(downloadableDocument.getDescription()) ? AppUtils.getString("documento_sin_descripcion") : downloadableDocument.getDescription());
    }


}

/*
 * Shows a shop screen listing purchasable products fetched from the "tienda/list" endpoint and
 * narrowed live by a search field. requestPurchasableProducts fills mData. updateFilteredList
 * copies the matching entries into filteredData, which the ZSListView reads through getData and
 * redraws with reloadContenidos. Typing reruns the filter over mData, and a
 * "notificationPurchaseOk" notification fetches the list again. Tapping a row passes the product
 * as JSON to ShopProductDetailsActivity.
 */
package com.zalribex.ismygym.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.activities.base.ShopParentActivity;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.PurchasableProductDto;
import com.zalribex.ismygym.partials.RowPurchasableProduct;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class ShopActivity extends ShopParentActivity {

    /**
     * mData holds every product from the last non-empty response; filteredData is the subset the
     * list currently shows.
     */
    private List<PurchasableProductDto> mData = new ArrayList<>();
    private List<PurchasableProductDto> filteredData = new ArrayList<>();
    private ZSListView mListView;
    private NumberFormat formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);

        // Must run before the search watcher or the request can call updateFilteredList, because
        // that method uses mListView.
        setupListView();

        // Configurar el campo de búsqueda
        EditText editText = aq.id(R.id.edit_search_product).getEditText();
        editText.addTextChangedListener(searchWatcher);
        editText.setHint(AppUtils.getString("buscar"));
        Drawable searchIcon = ContextCompat.getDrawable(this, R.drawable.ic_search);
        // getDrawable can return null, so the icon is tinted and set only when one is found.
        if (searchIcon != null) {
            // The drawable is wrapped so the tint also applies on older platforms; SRC_ATOP
            // recolors the icon's pixels and keeps its transparency.
            Drawable wrappedDrawable = DrawableCompat.wrap(searchIcon);
            DrawableCompat.setTint(wrappedDrawable, AppUtils.getSecondaryColor(ShopActivity.this));
            DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_ATOP);

            editText.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null);
        }

        requestPurchasableProducts();
        // After a purchase the list is fetched again, so stock or availability changes appear;
        // onDestroy removes this observer.
        ZSNotificationCenter.getInstance().addObserver("notificationPurchaseOk", this);
    }

    @Override
    protected void onDestroy() {
        ZSNotificationCenter.getInstance().removeObserver("notificationPurchaseOk", this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        // The cast expects every notification this activity observes to carry a ZSNotification.
        ZSNotification zsn = (ZSNotification) arg;
        if (zsn.getNotification().equals("notificationPurchaseOk")) {
            requestPurchasableProducts();
        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // No se necesita implementar
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // No se necesita implementar
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Actualizar la lista en función del texto introducido en el campo de búsqueda
            updateFilteredList(editable.toString());
        }
    };

    /**
     * Rebuilds filteredData from mData. An empty query shows everything. Otherwise the query is
     * split on single spaces, and a product stays only if its lowercased text contains every
     * lowercased term. For example, "Bar pro" against "Protein Bar" gives "protein bar", which
     * contains both "bar" and "pro", so it matches.
     */
    private void updateFilteredList(String query) {
        // Limpiar la lista filtrada existente
        filteredData.clear();

        // Verificar si la consulta está vacía
        if (TextUtils.isEmpty(query)) {
            // Si la consulta está vacía, mostrar todos los elementos en la lista filtrada
            filteredData.addAll(mData);
        } else {
            // Iterar a través de los datos originales y agregar los elementos que coincidan con la consulta a la lista filtrada
            for (PurchasableProductDto product : mData) {
                String productText = product.getText().toLowerCase();
                // Repeated or leading spaces produce empty terms. contains("") is true, so those
                // terms never exclude a product.
                String[] searchTerms = query.split(" ");

                // Verificar si todos los términos de búsqueda están contenidos en el texto
                boolean matchesAllTerms = true;
                for (String term : searchTerms) {
                    // Once a term is missing the flag stays false; the remaining terms are still
                    // checked but cannot restore it.
                    matchesAllTerms &= productText.contains(term.toLowerCase());
                }

                if (matchesAllTerms) {
                    filteredData.add(product);
                }
            }
        }

        // Actualizar la vista de la lista
        mListView.reloadContenidos();
    }
    private void setupListView() {
        mListView = new ZSListView(this) {
            @Override
            public void onSelectedItem(Object o, View v, int position, long id) {
                Bundle bundle = new Bundle();
                // o is an element of filteredData. It is serialized under
                // "extraPurchasableProduct", the key the details screen reads.
                String json = new Gson().toJson(o, PurchasableProductDto.class);
                bundle.putString("extraPurchasableProduct", json);
                openIntent(ShopProductDetailsActivity.class, bundle);
            }

            @Override
            public List<Object> getData() {
                // The double cast reuses the product list as List<Object> without copying, so each
                // reload sees the current contents of filteredData.
                return (List<Object>) (Object) filteredData;
            }

            @Override
            public void bindDataList(AQuery aq, Object o, int position, View v, ViewGroup parentLayout) {
                // A row is bound only when both the view and the item have the expected types;
                // otherwise it is left unchanged.
                if (v instanceof RowPurchasableProduct && o instanceof PurchasableProductDto) {
                    ((RowPurchasableProduct) v).set((PurchasableProductDto) o);
                }
            }

            @Override
            public RelativeLayout getRelativeLayoutWrapper() {
                return ShopActivity.this.findViewById(R.id.wrapperList);
            }

            @Override
            public int[] getListViewItemLayoutIds() {
                // One row layout serves every item.
                return new int[]{R.layout._row_purchasable_product};
            }

            @Override
            public void loadNextPageList(Object lastObject, int currentPage) {
                // Paginación no implementada
            }

            @Override
            public void onRefresh(ZSListView zsListView) {
                // Actualización no implementada
            }
        };
    }


    private void requestPurchasableProducts() {
        showLoading();
        // The callback's first argument holds the response parsed as PurchasableProductDto items.
        new EmptyDto().getAndCache("tienda/list", PurchasableProductDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {
            @Override
            public void remoteDtoServerFinish(List<Object> lista, int statusCode, String statusMsg, String total, JSONObject response) {
                hideLoading();
                // A null or empty response keeps the previous mData, so a refetch that returns
                // nothing still leaves the old products listed.
                if (lista != null && lista.size() > 0) {
                    mData.clear();
                    for (Object item : lista) {
                        // Items of any other type are dropped silently.
                        if (item instanceof PurchasableProductDto) {
                            mData.add((PurchasableProductDto) item);
                        }
                    }
                }
                // The no-results cell is enabled only after a response has arrived.
                mListView.setShowNoResultsCell(true);
                // The filter runs again with the text already typed, so fresh data still respects
                // the current search.
                updateFilteredList(aq.id(R.id.edit_search_product).getText().toString());
            }

            @Override
            public void remoteDtoServerError(String status, int statusCode, String message) {
                hideLoading();
                // Only the loading indicator is cleared here; mData and the list keep whatever
                // they held before.
                showFinishingErrorDialog(AppUtils.getString("error"), message);
            }
        });
    }


}

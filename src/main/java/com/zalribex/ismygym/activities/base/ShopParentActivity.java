/*
 * Cart state plus a shop frame for shop activities. The cart is a static LiveData list created on
 * first use; addProduct merges by id and adds quantities, removeProduct drops a matching element,
 * and each change sets the same list again so that observers fire. onCreate installs the
 * activity_shop_parent layout, a cart button and an observer that totals quantities into the
 * navigation bar badge. The setContentView overrides put a subclass's view inside the inner
 * container, so a subclass must call super.onCreate before its own setContentView.
 */
package com.zalribex.ismygym.activities.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.zalribex.ismygym.R;
import com.zalribex.ismygym.activities.ParentActivity;
import com.zalribex.ismygym.activities.ShopCartActivity;
import com.zalribex.ismygym.dto.PurchasableProductDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.partials.ZSNavigationBar;

import java.util.ArrayList;
import java.util.List;

public abstract class ShopParentActivity extends ParentActivity
{
    /**
     * Static, so one cart is shared by every ShopParentActivity instance for the life of the
     * process.
     */
    private static MutableLiveData<List<PurchasableProductDto>> cartProducts;

    /**
     * Lazily created with an empty list, so getValue is not null afterwards; LiveData.setValue
     * must run on the main thread, which also binds addProduct and removeProduct.
     */
    public static MutableLiveData<List<PurchasableProductDto>> getCartProducts()
    {
        if(cartProducts == null)
        {
            cartProducts = new MutableLiveData<>();
            cartProducts.setValue(new ArrayList<>());
        }

        return cartProducts;

    }

    /**
     * Example: if the cart holds id 5 with quantity 2 and a product with id 5 and quantity 3 is
     * added, the stored item becomes 5 and the passed object is not stored.
     */
    public static void addProduct(PurchasableProductDto product)
    {
        List<PurchasableProductDto> listProducts = getCartProducts().getValue();

        for(PurchasableProductDto p : listProducts)
        {
            if(product.getId() == p.getId())
            {
                p.setQuantity(p.getQuantity() + product.getQuantity());
                // The same list instance is set again; LiveData still notifies observers because
                // setValue does not compare values.
                getCartProducts().setValue(listProducts);
                return;
            }
        }

        listProducts.add(product);
        getCartProducts().setValue(listProducts);

    }

    /**
     * List.remove matches with equals; when nothing matches the list is unchanged but observers
     * are still notified.
     */
    public static void removeProduct(PurchasableProductDto product)
    {
        List<PurchasableProductDto> listProducts = getCartProducts().getValue();

        listProducts.remove(product);
        getCartProducts().setValue(listProducts);

    }

    /**
     * Inner FrameLayout that holds the subclass content; it is null until onCreate assigns it, so
     * the setContentView overrides need onCreate to have run.
     */
    private FrameLayout mViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Always call the super implementation
        super.setContentView(R.layout.activity_shop_parent);

        mViewContainer = findViewById(R.id.viewContainer);

        final  ZSNavigationBar bar = getNavBar();

        showBackButton();

        // The cart button goes through onShopClicked, so subclasses can change where it leads.
        bar.showBtnRight(R.drawable.ic_shopping_cart_small, v -> onShopClicked());
        bar.setTitle(getActionBarTitle());

        // Create the observer which updates the UI.
        final Observer<List<PurchasableProductDto>> productsCartObserver = (newProductsList) -> {
            // The badge counts units, not distinct products: quantities 2 and 3 show 5.
            int totalItems = 0;

            for(PurchasableProductDto product : newProductsList)
                totalItems += product.getQuantity();


            bar.setNumNotifications(totalItems);
        };

        // Observe the LiveData, passing in this activity as the LifecycleOwner and the observer.
        getCartProducts().observe(this, productsCartObserver);

    }


    @Override
    public void setContentView(int layoutResID)
    {
        // The inflated layout takes its layout params from the container, and each call adds
        // another child instead of replacing the previous one.
        mViewContainer.addView(getLayoutInflater().inflate(layoutResID, mViewContainer, false));
    }

    @Override
    public void setContentView(View view)
    {
        mViewContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams)
    {
        mViewContainer.addView(view, layoutParams);
    }

    /**
     * Hook for the navigation bar title, read once in onCreate.
     */
    protected String getActionBarTitle()
    {
        return AppUtils.getString("tienda");
    }


    /**
     * Default cart action, opening ShopCartActivity.
     */
    protected void onShopClicked()
    {
        openIntent(ShopCartActivity.class);
    }


}
